/*
 * A vertical layout with a row of equal-width ToggleButtons on top and a FrameLayout below that
 * holds every panel. setValue makes one toggle per title and adds the panel at the same index,
 * hidden. The field open holds the index of the panel being shown. Panels are shown and hidden
 * through a cast to ViewBaseAction, so each one must implement it.
 */
package com.selrimex.raynews.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A bar of toggle buttons, one per title; a toggle opens its panel below the bar and closes any other.
 */
public class ExpandTabView extends LinearLayout {
	private LinearLayout bar;
	private FrameLayout drop;
	private ArrayList<ToggleButton> toggles = new ArrayList<ToggleButton>();
	private ArrayList<View> panels;
	/**
	 * -1 means no panel is open.
	 */
	private int open = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		bar = new LinearLayout(context);
		addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		drop = new FrameLayout(context);
		addView(drop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * panels must have at least as many entries as titles. Each call appends further toggles and
	 * panels rather than replacing the ones already there.
	 */
	public void setValue(ArrayList<String> titles, ArrayList<View> panels) {
		this.panels = panels;
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			ToggleButton toggle = new ToggleButton(getContext());
			// With null on and off texts, changing the checked state keeps the label set through
			// setText or setTitle.
			toggle.setTextOn(null);
			toggle.setTextOff(null);
			toggle.setText(titles.get(i));
			toggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, with open at 0, tapping tab 2 hides panel 0 and shows panel 2.
					// Tapping tab 2 again finds last equal to position, so the panel is only
					// closed.
					int last = open;
					onPressBack();
					if (last != position) {
						open = position;
						toggles.get(position).setChecked(true);
						((ViewBaseAction) ExpandTabView.this.panels.get(position)).show();
					}
				}
			});
			// Width 0 with weight 1 gives every toggle an equal share of the bar.
			bar.addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			toggles.add(toggle);
			drop.addView(panels.get(i), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			((ViewBaseAction) panels.get(i)).hide();
		}
	}

	public void setTitle(String title, int position) {
		toggles.get(position).setText(title);
	}

	public String getTitle(int position) {
		return toggles.get(position).getText().toString();
	}

	/**
	 * Closes the open panel, if any; returns whether one was open.
	 */
	public boolean onPressBack() {
		// Returning false tells the caller that there was nothing to close.
		if (open < 0) {
			return false;
		}
		toggles.get(open).setChecked(false);
		((ViewBaseAction) panels.get(open)).hide();
		open = -1;
		return true;
	}
}
