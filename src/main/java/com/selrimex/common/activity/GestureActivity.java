package com.selrimex.common.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An Activity that goes back on a fling to the right. Every touch still reaches the views.
 */
public abstract class GestureActivity extends Activity {

	private GestureDetector detector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detector == null) {
			detector = new GestureDetector(this, new BackFlingListener(this));
		}
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
