package com.syravan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syravan.app.R;
import com.syravan.model.SpinnerNavItem;

import java.util.List;

/** The action-bar spinner's rows: an icon and a title, as in the drawer. */
public class TitleNavigationAdapter extends NavDrawerListAdapter {

	public TitleNavigationAdapter(Context context, List<SpinnerNavItem> spinnerNavItems) {
		// A SpinnerNavItem list is accepted here because the parent takes any list of
		// NavDrawerItem subtypes.
		super(context, spinnerNavItems);
	}

	/** The drawer's row, its title light: the action bar and its drop-down are dark. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.name)).setTextColor(Color.WHITE);
		return view;
	}
}
