/*
 * Points the inherited data list at Api.URL_EVENTS_ALL_RECENT with the file name "all_recent", and
 * sends a Google Analytics screen view each time the fragment resumes.
 */
package com.syravan.fragments.all;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.syravan.api.Api;
import com.syravan.fragments.DataListFragment;

public class RecentListFragment extends DataListFragment {
    private Tracker tracker;
    private String fragmentId, activityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = Api.URL_EVENTS_ALL_RECENT;
        fileName = "all_recent";
        // The context is given to EasyTracker before the tracker is fetched, and both class names
        // are captured once here for the view path.
        EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
        tracker = EasyTracker.getTracker();
        fragmentId = getClass().getSimpleName();
        activityId = getActivity().getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends "/" + activity class name + "/RecentListFragment" after super.onResume(), so every
        // return to the screen counts as a view.
        tracker.sendView("/" + activityId + "/" + fragmentId);
    }

}
