/*
 * Builds a ViewPager whose page count comes from getTitles and whose pages come from getPage, then
 * binds a PagerSlidingTabStrip to it so each title becomes a tab.
 */
package com.syravan.fragments.all;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.syravan.app.R;

/**
 * Tabs over lists, kept in the child fragment manager. This one shows all events: popular,
 * nearby, recent; the other tab screens override getTitles and getPage.
 */
public class TabFragment extends Fragment {

	protected String[] getTitles() {
		return new String[] { "Populaire", "Proximit\u00e9", "R\u00e9cent" };
	}

	protected Fragment getPage(int position) {
		switch (position) {
		case 0:
			return new PopularListFragment();
		case 1:
			return new ProximityListFragment();
		default:
			// Every position past 1 gets the recent list, so getPage must cover each index below
			// the title count.
			return new RecentListFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tabs, container, false);
		final String[] titles = getTitles();
		ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
		// The child fragment manager keeps the pages nested in this fragment; FragmentPagerAdapter
		// calls getItem only when a position has no fragment yet.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Fragment getItem(int position) {
				return getPage(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((PagerSlidingTabStrip) root.findViewById(R.id.tabs)).setViewPager(pager);
		return root;
	}
}
