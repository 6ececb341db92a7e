/*
 * Shows the activity_recent layout and nothing more; it keeps no state and handles no input.
 */
package com.garranor.newyorkbustracker;

import android.app.Activity;
import android.os.Bundle;

public class RecentSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent);

	}

}
