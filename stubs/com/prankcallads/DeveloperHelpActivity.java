// Stand-in for the maker's ad and cross-promotion module: its help page, a plain screen.
package com.prankcallads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DeveloperHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Help: pick a photo, give it a shape, add emoji, text and a background, then Done and Save.");
		setContentView(text);
	}
}
