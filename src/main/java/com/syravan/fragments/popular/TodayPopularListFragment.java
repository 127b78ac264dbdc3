/*
 * Points the shared DataListFragment at the popular-today events URL with the file name
 * popular_today, and sends a Google Analytics screen view on every resume.
 */
package com.syravan.fragments.popular;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.syravan.api.Api;
import com.syravan.fragments.DataListFragment;

public class TodayPopularListFragment extends DataListFragment {

	// Tracking variables
	private Tracker tracker;
	private String fragmentId;
	private String activityId;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		url = Api.URL_EVENTS_POPULAR_TODAY;
		fileName = "popular_today";

		// Google Analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		// The tracker is fetched only after setContext has given EasyTracker the application
		// context, so these two lines must stay in this order.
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
