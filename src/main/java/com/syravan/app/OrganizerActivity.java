/*
 * Lists one organizer's events and lets a logged-in user follow or unfollow that organizer.
 * onCreate reads the organizer's id and name from the intent and binds the items list to the
 * ListView. It then starts GetEvents, which fetches the events off the UI thread and appends them
 * to that list. Following is recorded in the organizer_follows file and on the server, and the
 * menu toggle is retitled from the follow state.
 */
package com.syravan.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.syravan.adapter.CustomListViewAdapter;
import com.syravan.api.Api;
import com.syravan.model.ListViewItem;
import com.syravan.utils.Helper;
import com.syravan.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An organizer's events, from the extras "id" and "name". Its action follows the organizer or
 * stops following it, for a logged-in user.
 */
public class OrganizerActivity extends ActionBarActivity {

	/**
	 * Private file holding one JSON entry per followed organizer, with its id and name, keyed by
	 * organizer id.
	 */
	public static final String fileName = "organizer_follows";

	private int id;
	private String name;
	private ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();
	private MenuItem followItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list);
		// A missing "id" extra falls back to 0.
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		getSupportActionBar().setTitle(name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView list = (ListView) findViewById(android.R.id.list);
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(new CustomListViewAdapter(this, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(OrganizerActivity.this, EventActivity.class);
				// No header row is added here, so the click position indexes items directly.
				startActivity(Helper.itemToIntent(items.get(position), intent));
			}
		});
		((TextView) findViewById(R.id.pullto)).setText("");
		// The events are loaded once, when the activity is created.
		new GetEvents().execute();
	}

	/** Loads the organizer's events; null when the server can't be reached. */
	private class GetEvents extends AsyncTask<Void, Void, ArrayList<ListViewItem>> {

		@Override
		protected ArrayList<ListViewItem> doInBackground(Void... unused) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "" + id));
			// POSTs the organizer id. A null reply makes new JSONObject throw a
			// NullPointerException, which is caught below along with the JSON errors.
			String jsonStr = new ServiceHandler(OrganizerActivity.this).makeServiceCall(Api.URL_ORGANIZERS_EVENTS,
					ServiceHandler.POST, params);
			ArrayList<ListViewItem> list = new ArrayList<ListViewItem>();
			try {
				JSONArray results = new JSONObject(jsonStr).getJSONArray("results");
				// Helper.addItemWithCalendar returns the list to keep using, so it is reassigned
				// after each event.
				for (int i = 0; i < results.length(); i++)
					list = Helper.addItemWithCalendar(list, results.getJSONObject(i));
			} catch (JSONException | NullPointerException e) {
				// Returning null rather than an empty list lets onPostExecute tell a failed load
				// apart from an organizer with no events.
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ListViewItem> list) {
			TextView nodata = (TextView) findViewById(R.id.nodata);
			if (list == null) {
				nodata.setText("La connexion au serveur est impossible.");
				return;
			}
			// The results are appended to the same list the adapter holds, so notifying the
			// adapter is enough to show them.
			items.addAll(list);
			((CustomListViewAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
			// If the list is still empty, the empty view shows a no-events message instead.
			if (items.size() == 0)
				nodata.setText("Il n'y a aucun \u00e9v\u00e9nement pour le moment.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toggle, menu);
		followItem = menu.findItem(R.id.toggle);
		updateFollowItem();
		return true;
	}

	private void updateFollowItem() {
		// The title offers the opposite of the current follow state.
		followItem.setTitle(Helper.isInOrganizerFavourites(this, id) ? "Ne plus suivre" : "Suivre");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.toggle) {
			toggleFollow();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void toggleFollow() {
		// An empty api_key means no user is logged in, so the login prompt appears instead of a
		// toggle.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("api_key", "").equals("")) {
			MainActivity.showLoginAlert(this);
			return;
		}
		if (Helper.isInOrganizerFavourites(this, id)) {
			Helper.updateAppFile(this, fileName, id, null);
			Helper.postId(this, Api.URL_ORGANIZERS_UNFOLLOW, id);
			Toast.makeText(this, "Vous ne suivez plus " + name, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject entry = new JSONObject();
			try {
				// The stored entry carries the organizer's id and name.
				entry.put("id", id).put("name", name);
			} catch (JSONException e) {
			}
			Helper.updateAppFile(this, fileName, id, entry);
			Helper.postId(this, Api.URL_ORGANIZERS_FOLLOW, id);
			Toast.makeText(this, "Vous suivez " + name, Toast.LENGTH_SHORT).show();
		}
		updateFollowItem();
		EasyTracker.getTracker().sendEvent("Organizer", "Menu", "Follow", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
