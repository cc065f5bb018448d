package com.selrimex.common.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * A SherlockActivity that goes back on a fling to the right. Every touch still reaches the views.
 */
public abstract class GestureSherlockActivity extends SherlockActivity {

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
