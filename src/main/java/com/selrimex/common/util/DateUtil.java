package com.selrimex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * "刚刚", "N分钟前", "N小时前", "N天前" for the last 30 days, else the date.
	 */
	public static String formatTimeAgo(long millis) {
		long ago = System.currentTimeMillis() - millis;
		if (ago < MINUTE) {
			return "刚刚";
		} else if (ago < HOUR) {
			return ago / MINUTE + "分钟前";
		} else if (ago < DAY) {
			return ago / HOUR + "小时前";
		} else if (ago < 30 * DAY) {
			return ago / DAY + "天前";
		}
		return date2Str(millis, "yyyy-MM-dd");
	}

	public static String date2Str(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
