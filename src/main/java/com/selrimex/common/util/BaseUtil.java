package com.selrimex.common.util;

import android.app.Activity;

public class BaseUtil {

	public static int getWindowsWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
