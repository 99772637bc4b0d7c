// Stand-in for the maker's ad and cross-promotion module: its exit screen, a plain page.
package com.prankcallads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ExitHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Thanks for using the app. More apps by Example Studio are in the store.");
		setContentView(text);
	}
}
