/*
 * A HorizontalScrollView that shows or hides two shade images based on the scroll offset. setParam
 * stores the content row, the two shades and the screen width, then updates the shades.
 * updateShades runs again after every scroll change and every layout pass. Until setParam is
 * called, content is null and updateShades returns without doing anything.
 */
package com.selrimex.raynews.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The channel tab strip: shows the left shade while tabs are hidden on the left, and the right
 * shade while tabs are hidden on the right.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView leftShade;
	private ImageView rightShade;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
			ImageView rightShade, LinearLayout moreColumns, RelativeLayout column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		if (content == null) {
			return;
		}
		// Before the first layout getWidth is 0, so the screen width is used as the visible width.
		int visible = getWidth() > 0 ? getWidth() : screenWidth;
		// For example, with content 1000 px wide and the view 480 px wide: at scrollX 0 only the
		// right shade shows (0+480 < 1000). At scrollX 520 only the left shade shows (1000 is not
		// below 1000).
		leftShade.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
		rightShade.setVisibility(getScrollX() + visible < content.getWidth() ? View.VISIBLE : View.GONE);
	}
}
