package com.syravan.fragments.proximity;

import android.support.v4.app.Fragment;

import com.syravan.fragments.popular.PopularTabFragment;

/** Nearby events of today, tomorrow and the coming days, in the same tabs as the popular ones. */
public class ProximityTabFragment extends PopularTabFragment {

	@Override
	protected Fragment getPage(int position) {
		switch (position) {
		case 0:
			return new TodayProximityListFragment();
		case 1:
			return new TomorrowProximityListFragment();
		default:
			return new SoonProximityListFragment();
		}
	}
}
