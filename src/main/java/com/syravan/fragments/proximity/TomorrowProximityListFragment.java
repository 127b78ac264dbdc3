/*
 * Points the shared LocatedDataListFragment at the proximity-tomorrow events URL with the file
 * name proximity_tomorrow, and sends a Google Analytics screen view on every resume.
 */
package com.syravan.fragments.proximity;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.syravan.api.Api;
import com.syravan.fragments.LocatedDataListFragment;

public class TomorrowProximityListFragment extends LocatedDataListFragment {

	// Tracking variables
	private Tracker tracker;
	private String fragmentId;
	private String activityId;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		url = Api.URL_EVENTS_PROXIMITY_TOMORROW;
		fileName = "proximity_tomorrow";

		// Google Analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		tracker = EasyTracker.getTracker();
		fragmentId = this.getClass().getSimpleName();
		activityId = getActivity().getClass().getSimpleName();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The view path joins the simple class names, for example
		// "/HostActivity/TomorrowProximityListFragment" when the host activity class is named
		// HostActivity.
		tracker.sendView("/" + activityId + "/" + fragmentId); // Google Analytics
	}
}
