package com.syravan.adapter;

import android.content.Context;

import com.syravan.model.SpinnerNavItem;

import java.util.List;

/** The action-bar spinner's rows: an icon and a title, as in the drawer. */
public class TitleNavigationAdapter extends NavDrawerListAdapter {

	public TitleNavigationAdapter(Context context, List<SpinnerNavItem> spinnerNavItems) {
		super(context, spinnerNavItems);
	}
}
