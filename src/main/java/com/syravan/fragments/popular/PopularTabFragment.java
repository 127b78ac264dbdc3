/*
 * Supplies three day-range tabs for popular events; ProximityTabFragment inherits these titles and
 * swaps only the pages.
 */
package com.syravan.fragments.popular;

import android.support.v4.app.Fragment;

import com.syravan.fragments.all.TabFragment;

/** Popular events of today, tomorrow and the coming days, in tabs. */
public class PopularTabFragment extends TabFragment {

	@Override
	protected String[] getTitles() {
		return new String[] { "Aujourd'hui", "Demain", "Bient\u00f4t" };
	}

	@Override
	protected Fragment getPage(int position) {
		switch (position) {
		case 0:
			return new TodayPopularListFragment();
		case 1:
			return new TomorrowPopularListFragment();
		// Position 2, and any position beyond it, maps to the coming-days list.
		default:
			return new SoonPopularListFragment();
		}
	}
}
