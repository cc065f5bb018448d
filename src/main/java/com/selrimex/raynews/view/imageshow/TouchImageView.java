package com.selrimex.raynews.view.imageshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that pinch zooms (1x to 3x) and, zoomed in, drags; onLeftSide and onRightSide tell
 * ImageShowViewPager that the zoomed picture has been dragged to that edge.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	public boolean onLeftSide;
	public boolean onRightSide;

	private Matrix matrix = new Matrix();
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				if (scale == 1f) {
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	/** True while the picture is not zoomed in, so the pager may page. */
	public boolean pagerCanScroll() {
		return scale <= 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pagerCanScroll() && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInside();
			}
			last.set(event.getX(), event.getY());
			break;
		}
		return true;
	}

	/** Keeps the zoomed picture over the view and notes the edges it touches. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] v = new float[9];
		matrix.getValues(v);
		float width = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
		float height = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		float x = clamp(v[Matrix.MTRANS_X], getWidth() - width);
		float y = clamp(v[Matrix.MTRANS_Y], getHeight() - height);
		matrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
		onLeftSide = x >= 0 || width <= getWidth();
		onRightSide = x <= getWidth() - width || width <= getWidth();
		if (pagerCanScroll()) {
			scale = 1f;
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			setImageMatrix(matrix);
		}
	}

	/** The offset pos kept so the picture covers the view, or centred when it is smaller. */
	private float clamp(float pos, float min) {
		return min >= 0 ? min / 2 : Math.max(min, Math.min(0, pos));
	}
}
