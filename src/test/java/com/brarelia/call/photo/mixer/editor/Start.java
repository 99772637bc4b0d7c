/*
 * Prints a text picture of the launcher screen under Robolectric: it launches MainActivity through
 * MainActivityTest's helper, then writes the title, the Ads line or an offline note, one line per
 * app-grid cell and a closing button row.
 */
package com.brarelia.call.photo.mixer.editor;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: opens the launcher screen and prints what it shows. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity main = MainActivityTest.launch();
		System.out.println("== " + main.getTitle() + ": main screen ==");
		TextView adby = (TextView) main.findViewById(R.id.Adby);
		System.out.println(adby.isShown() ? adby.getText() : "(offline: no Ads line)");
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// A layout without the grid ends the printout before any app lines.
		if (grid == null) {
			System.out.println("(no app grid)");
			return;
		}
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("  app: " + MainActivityTest.cellName(grid, i));
		}
		System.out.println("[Next] [ad icon]");
	}
}
