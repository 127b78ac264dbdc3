/*
 * Shows one event's details from the intent extras and lets a logged-in user add it to or remove
 * it from the favourites. onCreate fills the text views and links the organizer line to
 * OrganizerActivity. onCreateOptionsMenu captures the toggle item, which updateFavouriteItem
 * retitles from the current favourite state. A toggle writes the local favourites file first, then
 * notifies the server, and analytics tracking follows onStart and onStop.
 */
package com.syravan.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.syravan.api.Api;
import com.syravan.fragments.favourites.FavListFragment;
import com.syravan.utils.Helper;

import org.json.JSONObject;

/**
 * One event, from the extras that Helper.itemToIntent writes. Its action adds the event to the
 * favourites or removes it, for a logged-in user.
 */
public class EventActivity extends ActionBarActivity {

	private Bundle extras;
	private MenuItem favouriteItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Every view below reads these extras, and their string keys mirror ListViewItem's field
		// names.
		extras = getIntent().getExtras();

		((TextView) findViewById(R.id.name)).setText(extras.getString("Name"));
		((TextView) findViewById(R.id.place)).setText(extras.getString("Place"));
		((TextView) findViewById(R.id.price)).setText(extras.getString("Price"));
		((TextView) findViewById(R.id.description)).setText(extras.getString("Description"));
		((TextView) findViewById(R.id.date)).setText("Du " + extras.getString("DayStart") + "/"
				+ extras.getString("MonthStart") + "/" + extras.getString("YearStart") + " \u00e0 "
				+ time(extras.getString("HourStart"), extras.getString("MinuteStart")) + "\nau "
				+ extras.getString("DayEnd") + "/" + extras.getString("MonthEnd") + "/"
				+ extras.getString("YearEnd") + " \u00e0 "
				+ time(extras.getString("HourEnd"), extras.getString("MinuteEnd")));

		StringBuilder contact = new StringBuilder();
		// Contact details come in this fixed order, one per line; null or empty values are
		// skipped, and trim drops the trailing newline, so an event with only a phone number shows
		// just that number.
		for (String key : new String[] { "WebSite", "Mail", "Phone", "Twitter", "Facebook" }) {
			String value = extras.getString(key);
			if (value != null && !value.equals(""))
				contact.append(value).append('\n');
		}
		((TextView) findViewById(R.id.contact)).setText(contact.toString().trim());

		TextView organizer = (TextView) findViewById(R.id.organizer);
		organizer.setText("Organis\u00e9 par " + extras.getString("OrganizerName"));
		organizer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EventActivity.this, OrganizerActivity.class);
				// The organizer's id and name go out as "id" and "name", the extras that
				// OrganizerActivity reads.
				intent.putExtra("id", extras.getInt("OrganizerId"));
				intent.putExtra("name", extras.getString("OrganizerName"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the hour, then "h", then a two-digit minute: ("9", "5") gives "9h05" and ("14", "30")
	 * gives "14h30". The hour itself is not padded.
	 */
	private static String time(String hour, String minute) {
		return hour + "h" + (minute.length() < 2 ? "0" : "") + minute;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toggle, menu);
		// favouriteItem exists only once the menu is built, so updateFavouriteItem must not run
		// before this point.
		favouriteItem = menu.findItem(R.id.toggle);
		updateFavouriteItem();
		return true;
	}

	private void updateFavouriteItem() {
		favouriteItem.setTitle(Helper.isInFavourites(this, "" + extras.getInt("id")) ? "Retirer des favoris"
				: "Ajouter aux favoris");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.toggle) {
			toggleFavourite();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void toggleFavourite() {
		// An empty or absent api_key means no user is logged in, so the login prompt is shown and
		// the favourites stay unchanged.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("api_key", "").equals("")) {
			MainActivity.showLoginAlert(this);
			return;
		}
		int id = extras.getInt("id");
		if (Helper.isInFavourites(this, "" + id)) {
			// A null entry removes this event's id from the favourites file; the add branch stores
			// the extras as JSON under the same id.
			Helper.updateAppFile(this, FavListFragment.fileName, id, null);
			Helper.postId(this, Api.URL_FAVOURITES_DELETE, id);
			Toast.makeText(this, "Retir\u00e9 des favoris", Toast.LENGTH_SHORT).show();
		} else {
			Helper.updateAppFile(this, FavListFragment.fileName, id, Helper.extrasToJSON(new JSONObject(), extras));
			Helper.postId(this, Api.URL_FAVOURITES_ADD, id);
			Toast.makeText(this, "Ajout\u00e9 aux favoris", Toast.LENGTH_SHORT).show();
		}
		// The toggle is retitled after the change, so it offers the opposite action.
		updateFavouriteItem();
		EasyTracker.getTracker().sendEvent("Event", "Menu", "Favourite", null);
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
