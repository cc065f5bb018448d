/*
 * Prints a start message, then finishes inside onCreate, so the activity closes as soon as it
 * opens and never sets a layout.
 */
package com.selrimex.raynews.activities;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	private static final int Request = 64000;
	private static final int SCAN = 64001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("TestActivity begin");
		super.onCreate(savedInstanceState);
		finish();
	}

}
