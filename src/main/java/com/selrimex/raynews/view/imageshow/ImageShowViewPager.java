/*
 * Decides for each touch event whether the pager may page or the zoomed image keeps the gesture.
 * handleMotionEvent records the finger's down point in last and reports the offset from it on move
 * and up. onInterceptTouchEvent and onTouchEvent apply the same rule using mCurrentView's zoom and
 * edge flags, so mCurrentView must be set before any touch arrives.
 */
package com.selrimex.raynews.view.imageshow;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that only pages when the current image is not zoomed in
 * or has been dragged to one of its edges.
 */
public class ImageShowViewPager extends ViewPager {
	public TouchImageView mCurrentView;
	PointF last;

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageShowViewPager(Context context) {
		super(context);
	}
	
	/**
	 * Returns {dx, dy} from the first pointer's down position, or null for down and other actions;
	 * for example, down at x=100 then a move to x=80 gives dx=-20, a leftward swipe.
	 */
	private float[] handleMotionEvent(MotionEvent ev) {
		int actionCode = ev.getAction() & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN: {
			last = new PointF(ev.getX(0), ev.getY(0));
			return null;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE: {
			PointF curr = new PointF(ev.getX(0), ev.getY(0));
			return new float[] { curr.x - last.x, curr.y - last.y };
		}
		}
		return null;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every release reaches the ViewPager, even when the branches below would withhold it, so
		// the pager always sees the end of a gesture.
		if((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(ev);
		}
		boolean returnValue = false;
		float[] distance = handleMotionEvent(ev);
		if (mCurrentView.pagerCanScroll()) {
			//pagerCanScroll==true，说明目前处于未放大的状态
			 //调用super.onTouchEvent来启用基础功能,让Viewpager能够滑动开
			returnValue = super.onTouchEvent(ev);
		} else if (distance != null) {
			//处于放大状态，用手指位移移动看到的放大图片
			if (mCurrentView.onRightSide && distance[0] < 0)
				returnValue = super.onTouchEvent(ev);
			else if (mCurrentView.onLeftSide && distance[0] > 0)
				returnValue = super.onTouchEvent(ev);
			// 如果手指移动到了图片边际,都调用super.onTouchEvent()让Viewpager能够滑动开
		} else if (distance == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) //手指单击
			returnValue = super.onTouchEvent(ev);
		return returnValue;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if((ev.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(ev);
		}
	boolean returnValue = false;
	float[] distance = handleMotionEvent(ev);
	if (mCurrentView.pagerCanScroll())
		returnValue = super.onInterceptTouchEvent(ev);
	else if (distance != null) {
		// Paging is allowed only toward the edge the image is pinned to: dx<0 at the right edge
		// moves to the next page, and dx>0 at the left edge moves to the previous one.
		if (mCurrentView.onRightSide && distance[0] < 0)
			returnValue = super.onInterceptTouchEvent(ev);
		else if (mCurrentView.onLeftSide && distance[0] > 0)
			returnValue = super.onInterceptTouchEvent(ev);
	} else if (distance == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
		returnValue = super.onInterceptTouchEvent(ev);
	return returnValue;
}
}
