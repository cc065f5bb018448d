/*
 * Draws a line along the bottom of the text view, beneath the text, with width and colour taken
 * from XML attributes or set later through the setters. onDraw reads the stored width and the
 * current Paint each time it draws.
 */
package com.selrimex.raynews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

// 带底部边框线的文本视图。
@SuppressLint("DrawAllocation")
public class BorderTextView extends TextView {
	private Paint borderPaint = new Paint();
	private boolean isDrawBorder = true;
	private int borderWidth;
	private Context mContext;
	private String borderColor;

	/**
	 * Views built in code skip the attribute reading, so the border keeps width 0 and the Paint's
	 * default colour until the setters are called.
	 */
	public BorderTextView(Context context) {
		super(context);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 获取xml属性
		TypedArray attributes = mContext.obtainStyledAttributes(attrs,
				R.styleable.BorderTextView);
		// Read as a plain integer, so it is used directly as a stroke width in pixels.
		int width = attributes.getInteger(R.styleable.BorderTextView_btv1_borderWidth, 0);
		// A missing colour falls back to white. Color.parseColor throws IllegalArgumentException
		// for a string it cannot parse.
		borderColor = attributes.getString(R.styleable.BorderTextView_btv2_borderColor)==null ? "#ffffff":attributes.getString(R.styleable.BorderTextView_btv2_borderColor);
		// 设置宽度颜色
		setBorderWidth(width);
		setBorderColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isDrawBorder) {
			// The line sits borderWidth above the bottom and stops borderWidth short of the right
			// edge: with height 40 and width 3 it runs at y = 37. Drawing before super.onDraw
			// keeps the text on top of it.
			canvas.drawLine(0, getHeight() - getBorderWidth(), getWidth()
					- getBorderWidth(), getHeight() - getBorderWidth(),
					getBorderPaint());
		}
		super.onDraw(canvas);
	}

	public void setBorderWidth(int border_width) {
		getBorderPaint().setStrokeWidth(border_width);
		borderWidth = border_width;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public boolean isDrawBorder() {
		return isDrawBorder;
	}

	public void setDrawBorder(boolean isDrawBorder) {
		// Takes effect on the next redraw, since this setter does not call invalidate.
		this.isDrawBorder = isDrawBorder;
	}

	public void setBorderColor(String color) {
		getBorderPaint().setColor(Color.parseColor(color));
	}

	public void setBorderColor(int color) {
		getBorderPaint().setColor(color);
	}

	public int getBorderColor() {
		return getBorderPaint().getColor();
	}

	public Paint getBorderPaint() {
		return borderPaint;
	}

	public void setBorderPaint(Paint paint) {
		// Replaces the Paint but leaves borderWidth alone, so onDraw keeps the old offset.
		this.borderPaint = paint;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

}
