package com.selrimex.raynews.tabview;

import android.content.Context;

/**
 * The second "距离" panel of the bar; it lists what ViewLeft lists.
 */
public class ViewRight extends ViewLeft {

	public ViewRight(Context context) {
		super(context);
	}
}
