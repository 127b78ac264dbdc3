/*
 * Points the shared LocatedDataListFragment at the proximity-today events URL with the file name
 * proximity_today, and sends a Google Analytics screen view on every resume.
 */
package com.syravan.fragments.proximity;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.syravan.api.Api;
import com.syravan.fragments.LocatedDataListFragment;

public class TodayProximityListFragment extends LocatedDataListFragment {

	// Tracking variables
	private Tracker tracker;
	private String fragmentId;
	private String activityId;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		url = Api.URL_EVENTS_PROXIMITY_TODAY;
		fileName = "proximity_today";

		// Google Analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		// The tracker is fetched only after setContext has given EasyTracker the application
		// context, so these two lines must keep this order.
		tracker = EasyTracker.getTracker();
		fragmentId = this.getClass().getSimpleName();
		activityId = getActivity().getClass().getSimpleName();
	}

	@Override
	public void onResume(){
		super.onResume();
		tracker.sendView("/" + activityId + "/" + fragmentId); // Google Analytics
	}
}
