/*
 * Binds a list of NavDrawerItem, or of any subclass, to drawer_list_item rows showing each item's
 * icon resource and title. The wildcard list type lets TitleNavigationAdapter pass its
 * SpinnerNavItem list straight through for the action-bar spinner.
 */
package com.syravan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.app.R;
import com.syravan.model.NavDrawerItem;

import java.util.List;

/** Rows of an icon and a title, for the drawer entries. */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private List<? extends NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, List<? extends NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items carry no id of their own, so the position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation; the icon and title are still rebound below on every call,
		// because a reused row shows its previous item.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(navDrawerItems.get(position).getIcon());
		((TextView) convertView.findViewById(R.id.name)).setText(navDrawerItems.get(position).getTitle());
		return convertView;
	}
}
