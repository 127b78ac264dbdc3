/*
 * Supplies followed organizers to rows of the drawer_list_item layout, each row showing a
 * placeholder icon and the organizer's name.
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
import com.syravan.model.OrganizerListViewItem;

import java.util.List;

/** Rows of the followed organizers: their names. */
public class FavOrganizerListAdapter extends BaseAdapter {

	private Context context;
	private List<OrganizerListViewItem> items;

	public FavOrganizerListAdapter(Context context, List<OrganizerListViewItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the organizer's own Id, not the position, so item listeners receive the
		// organizer id directly.
		return items.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets the placeholder icon, and a recycled convertView keeps
		// it; the name is rebound on every call because a reused row still holds the previous
		// organizer's name.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.placeholder);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(items.get(position).Name);
		return convertView;
	}
}
