package com.selrimex.common.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Calls onBackPressed on a clear fling to the right from the left edge (the first fifth of the
 * screen, so pagers and seek bars keep their own drags): mostly horizontal, over 100 pixels.
 */
class BackFlingListener extends GestureDetector.SimpleOnGestureListener {

	private Activity activity;

	BackFlingListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (e1.getX() < activity.getWindow().getDecorView().getWidth() / 5
				&& dx > 100 && Math.abs(dx) > 2 * Math.abs(dy) && velocityX > 200) {
			activity.onBackPressed();
			return true;
		}
		return false;
	}
}
