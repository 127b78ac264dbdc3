package com.syravan.fragments;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.syravan.adapter.CustomListViewAdapter;
import com.syravan.app.EventActivity;
import com.syravan.model.ListViewItem;
import com.syravan.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the event lists: the items shown under a header row, and EventActivity opened on a
 * click.
 */
public class EventListFragment extends ListFragment {

	protected ArrayList<ListViewItem> items;
	protected CustomListViewAdapter adapter;
	protected boolean loading = false;
	/**
	 * Holds the last object parsed by readData.
	 */
	protected JSONObject c;

	/** The events of a server reply cached in the private file; an empty list when absent. */
	protected ArrayList<ListViewItem> readData(String fileName) {
		ArrayList<ListViewItem> list = new ArrayList<ListViewItem>();
		try {
			// A malformed file stops the loop, keeping the events parsed before the error.
			JSONArray results = new JSONObject(Helper.readAppFile(getActivity(), fileName)).getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				c = results.getJSONObject(i);
				list = Helper.addItemWithCalendar(list, c);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header row.
		Intent intent = new Intent(getActivity(), EventActivity.class);
		// Subtracting 1 only holds while the header is present and items is the adapter's list.
		startActivity(Helper.itemToIntent(items.get(position - 1), intent));
	}
}
