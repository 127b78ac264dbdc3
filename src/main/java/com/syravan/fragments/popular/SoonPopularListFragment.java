/*
 * Points the shared DataListFragment at the popular-soon events URL with the file name
 * popular_soon, and sends a Google Analytics screen view on every resume.
 */
package com.syravan.fragments.popular;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.syravan.api.Api;
import com.syravan.fragments.DataListFragment;

public class SoonPopularListFragment extends DataListFragment {

	// Tracking variables
	private Tracker tracker;
	private String fragmentId;
	private String activityId;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		url = Api.URL_EVENTS_POPULAR_SOON;
		fileName = "popular_soon";

		// Google Analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		tracker = EasyTracker.getTracker();
		fragmentId = this.getClass().getSimpleName();
		activityId = getActivity().getClass().getSimpleName();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The view path is built from simple class names, for example
		// "/HostActivity/SoonPopularListFragment" when the host activity class is named
		// HostActivity.
		tracker.sendView("/" + activityId + "/" + fragmentId); // Google Analytics
	}
}
