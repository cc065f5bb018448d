/*
 * Keeps the running Application in a static field for global access and lazily creates one
 * SQLHelper, which later calls reuse. It also reports the root activity of the most recent running
 * task.
 */
package com.selrimex.raynews.app;

import java.util.List;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.selrimex.raynews.db.SQLHelper;

public class AppApplication extends Application {

	private static AppApplication app;

	private SQLHelper sqlHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so getApp returns this
		// instance from then on.
		app = this;
	}

	public static AppApplication getApp() {
		return app;
	}

	public SQLHelper getSQLHelper() {
		// Created on the first call; later calls return the same instance.
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(this);
		}
		return sqlHelper;
	}

	/**
	 * The base (root) activity of the current task, as ComponentName.toString(); "" when unknown.
	 */
	public static String getBaseActivityComponentName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task only, the most recent running one.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks.isEmpty() ? "" : tasks.get(0).baseActivity.toString();
	}
}
