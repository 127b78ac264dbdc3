package com.syravan.fragments.favourites;

import android.support.v4.app.Fragment;

import com.syravan.fragments.all.TabFragment;

/** The favourite events and the followed organizers, in tabs. */
public class FavouvritesTabFragment extends TabFragment {

	@Override
	protected String[] getTitles() {
		return new String[] { "\u00c9v\u00e9nements", "Organisateurs" };
	}

	@Override
	protected Fragment getPage(int position) {
		return position == 0 ? new FavListFragment() : new OrganizersListFragment();
	}

	/**
	 * MainActivity resumes this screen to reload it, so the lists reload too. On the system's own
	 * resume the lists are not resumed yet, and their own resume follows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// getFragments is null before any page is added, and its entries can be null after a page
		// is removed.
		if (getChildFragmentManager().getFragments() != null)
			for (Fragment list : getChildFragmentManager().getFragments())
				if (list != null && list.isResumed())
					list.onResume();
	}
}
