/*
 * Stand-in for the Google Analytics v2 client (EasyTracker), which can't be had here: it hands
 * out one Tracker and reports each started screen to it, so that the app's tracking calls run.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * Ignores the context the library reads settings through.
	 */
	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		tracker.sendView("/" + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
	}
}
