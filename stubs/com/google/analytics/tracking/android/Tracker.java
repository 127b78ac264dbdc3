/*
 * Stand-in for the Google Analytics v2 Tracker, which can't be had here: hits are written to the
 * log instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	/**
	 * value is not logged; the library sends it.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d("Tracker", "event " + category + "/" + action + "/" + label);
	}

	public void sendView(String screen) {
		Log.d("Tracker", "view " + screen);
	}
}
