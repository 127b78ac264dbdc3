/*
 * Converts event records between the forms the app passes around: Bundle extras, Intent extras,
 * org.json objects and ListViewItem objects, all using one set of field names such as Name,
 * DayStart and Starting. The calendar variants turn server JSON, which has lowercase keys and
 * second timestamps, into list items. addItemWithoutCalendar and JsonToIntent read back JSON that
 * uses the capitalised intent keys written by extrasToJSON. The remaining methods read the user's
 * category switches from default preferences, check and rewrite JSON arrays kept in app-private
 * files, and POST an id through ServiceHandler on a background task.
 */
package com.syravan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.syravan.fragments.favourites.FavListFragment;
import com.syravan.model.ListViewItem;
import com.syravan.model.OrganizerListViewItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

	/**
	 * Copies the fixed set of event keys from extras onto the given intent and returns that same
	 * intent. Bundle getters fill absent keys with defaults (0 for id and OrganizerId, null for
	 * strings, false for Starting), so every key is present on the result.
	 */
	public static Intent extrasToIntent(Intent resultIntent, Bundle extras) {

		resultIntent.putExtra("id", extras.getInt("id"));
		resultIntent.putExtra("Name", extras.getString("Name"));
		resultIntent.putExtra("Description", extras.getString("Description"));
		resultIntent.putExtra("OrganizerName",
				extras.getString("OrganizerName"));
		resultIntent.putExtra("OrganizerId", extras.getInt("OrganizerId"));
		resultIntent.putExtra("Place", extras.getString("Place"));
		resultIntent.putExtra("Price", extras.getString("Price"));
		resultIntent.putExtra("WebSite", extras.getString("WebSite"));
		resultIntent.putExtra("Mail", extras.getString("Mail"));
		resultIntent.putExtra("Phone", extras.getString("Phone"));
		resultIntent.putExtra("Twitter", extras.getString("Twitter"));
		resultIntent.putExtra("Facebook", extras.getString("Facebook"));

		resultIntent.putExtra("DayStart", extras.getString("DayStart"));
		resultIntent.putExtra("MonthStart", extras.getString("MonthStart"));

		resultIntent.putExtra("DayEnd", extras.getString("DayEnd"));
		resultIntent.putExtra("MonthEnd", extras.getString("MonthEnd"));

		resultIntent.putExtra("YearStart", extras.getString("YearStart"));
		resultIntent.putExtra("YearEnd", extras.getString("YearEnd"));

		resultIntent.putExtra("HourStart", extras.getString("HourStart"));
		resultIntent.putExtra("MinuteStart", extras.getString("MinuteStart"));

		resultIntent.putExtra("HourEnd", extras.getString("HourEnd"));
		resultIntent.putExtra("MinuteEnd", extras.getString("MinuteEnd"));

		resultIntent.putExtra("Starting", extras.getBoolean("Starting"));

		return resultIntent;
	}

	/**
	 * Writes the same key set into obj and returns that same object. org.json's put drops a key
	 * whose value is null, so a string missing from extras leaves no key in obj. A later getString
	 * on that key, as in addItemWithoutCalendar or JsonToIntent, then throws JSONException.
	 */
	public static JSONObject extrasToJSON(JSONObject obj, Bundle extras) {

		try {
			obj.put("id", extras.getInt("id"));
			obj.put("Name", extras.getString("Name"));
			obj.put("Description", extras.getString("Description"));
			obj.put("OrganizerName", extras.getString("OrganizerName"));
			obj.put("OrganizerId", extras.getInt("OrganizerId"));
			obj.put("Place", extras.getString("Place"));
			obj.put("Price", extras.getString("Price"));
			obj.put("WebSite", extras.getString("WebSite"));
			obj.put("Mail", extras.getString("Mail"));
			obj.put("Phone", extras.getString("Phone"));
			obj.put("Twitter", extras.getString("Twitter"));
			obj.put("Facebook", extras.getString("Facebook"));
			obj.put("DayStart", extras.getString("DayStart"));
			obj.put("MonthStart", extras.getString("MonthStart"));
			obj.put("DayEnd", extras.getString("DayEnd"));
			obj.put("MonthEnd", extras.getString("MonthEnd"));
			obj.put("YearStart", extras.getString("YearStart"));
			obj.put("YearEnd", extras.getString("YearEnd"));
			obj.put("HourStart", extras.getString("HourStart"));
			obj.put("MinuteStart", extras.getString("MinuteStart"));
			obj.put("HourEnd", extras.getString("HourEnd"));
			obj.put("MinuteEnd", extras.getString("MinuteEnd"));
			obj.put("Starting", extras.getBoolean("Starting"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Puts every ListViewItem field on the intent under the key names that extrasToIntent and
	 * extrasToJSON copy, so an intent built here carries their full key set.
	 */
	public static Intent itemToIntent(ListViewItem item, Intent intent) {
		intent.putExtra("id", item.id);
		intent.putExtra("Name", item.Name);
		intent.putExtra("Description", item.Description);
		intent.putExtra("OrganizerName", item.OrganizerName);
		intent.putExtra("OrganizerId", item.OrganizerId);
		intent.putExtra("Place", item.Place);
		intent.putExtra("Price", item.Price);
		intent.putExtra("WebSite", item.WebSite);
		intent.putExtra("Mail", item.Mail);
		intent.putExtra("Phone", item.Phone);
		intent.putExtra("Facebook", item.Facebook);
		intent.putExtra("Twitter", item.Twitter);

		intent.putExtra("DayStart", item.DayStart);
		intent.putExtra("MonthStart", item.MonthStart);

		intent.putExtra("DayEnd", item.DayEnd);
		intent.putExtra("MonthEnd", item.MonthEnd);

		intent.putExtra("YearStart", item.YearStart);
		intent.putExtra("YearEnd", item.YearEnd);

		intent.putExtra("HourStart", item.HourStart);
		intent.putExtra("MinuteStart", item.MinuteStart);

		intent.putExtra("HourEnd", item.HourEnd);
		intent.putExtra("MinuteEnd", item.MinuteEnd);

		intent.putExtra("Starting", item.Starting);
		return intent;
	}

	/**
	 * Builds one ListViewItem from a server event object with lowercase keys, appends it to
	 * eventList and returns the same list. A missing or mistyped key throws JSONException out of
	 * the item's initializer, so nothing is appended and the list comes back unchanged.
	 */
	public static ArrayList<ListViewItem> addItemWithCalendar(
			ArrayList<ListViewItem> eventList, final JSONObject c) {

		try {
			// timestamps are in seconds
			Calendar startTime = new GregorianCalendar();
			// The int seconds are widened to long before multiplying, so the product can't
			// overflow: 1400000000 s becomes 1400000000000 ms, far past the int range.
			startTime.setTime(new Date(c.getInt("timestart") * 1000L));

			Calendar endTime = new GregorianCalendar();
			endTime.setTime(new Date(c.getInt("timeend") * 1000L));
			eventList.add(new ListViewItem() {
				{
					id = c.getInt("id");
					Name = c.getString("name");
					Description = c.getString("description");
					OrganizerName = c.getString("organizername");
					OrganizerId = c.getInt("organizerid");
					Place = c.getString("place");
					// Price text: "-" becomes empty, "0" becomes GRATUIT, and any other value gets
					// DA appended, so "150" is shown as "150DA".
					Price = c.getString("price").equals("-") ? "" : c
							.getString("price").equals("0") ? "GRATUIT" : c
							.getString("price") + "DA";
					WebSite = c.getString("website");
					Phone = c.getString("phone");
					Mail = c.getString("mail");
					Twitter = c.getString("twitter");
					Facebook = c.getString("facebook");
					// Date parts are taken in the device's default time zone, since a
					// GregorianCalendar built with no arguments uses it.
					DayStart = startTime.get(Calendar.DAY_OF_MONTH) + "";
					// Calendar.MONTH counts from 0, so 1 is added to get the usual month number: a
					// March date yields 2 and is stored as "3". The addition happens before the
					// string concatenation because + is evaluated left to right.
					MonthStart = startTime.get(Calendar.MONTH) + 1 + "";
					DayEnd = endTime.get(Calendar.DAY_OF_MONTH) + "";
					MonthEnd = endTime.get(Calendar.MONTH) + 1 + "";
					YearStart = startTime.get(Calendar.YEAR) + "";
					YearEnd = endTime.get(Calendar.YEAR) + "";
					HourStart = startTime.get(Calendar.HOUR_OF_DAY) + "";
					HourEnd = endTime.get(Calendar.HOUR_OF_DAY) + "";
					MinuteStart = startTime.get(Calendar.MINUTE) + "";
					MinuteEnd = endTime.get(Calendar.MINUTE) + "";
					Starting = c.getBoolean("starting");
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventList;
	}

	/**
	 * Rebuilds a ListViewItem from JSON with the capitalised keys written by extrasToJSON, copying
	 * the stored date parts instead of deriving them from timestamps. As with addItemWithCalendar,
	 * a missing key leaves eventList unchanged.
	 */
	public static ArrayList<ListViewItem> addItemWithoutCalendar(
			ArrayList<ListViewItem> eventList, final JSONObject o) {
		try {
			eventList.add(new ListViewItem() {
				{
					id = o.getInt("id");
					Name = o.getString("Name");
					Description = o.getString("Description");
					OrganizerName = o.getString("OrganizerName");
					OrganizerId = o.getInt("OrganizerId");
					Place = o.getString("Place");
					// Only "0" is rewritten, to GRATUIT. Any other stored price is kept as it is,
					// with no DA added here.
					Price = o.getString("Price").equals("0") ? "GRATUIT" : o
							.getString("Price");
					WebSite = o.getString("WebSite");
					Phone = o.getString("Phone");
					Mail = o.getString("Mail");
					Twitter = o.getString("Twitter");
					Facebook = o.getString("Facebook");

					DayStart = o.getString("DayStart");
					MonthStart = o.getString("MonthStart");

					DayEnd = o.getString("DayEnd");
					MonthEnd = o.getString("MonthEnd");

					YearStart = o.getString("YearStart");
					YearEnd = o.getString("YearEnd");

					HourStart = o.getString("HourStart");
					HourEnd = o.getString("HourEnd");

					MinuteStart = o.getString("MinuteStart");
					MinuteEnd = o.getString("MinuteEnd");

					Starting = o.getBoolean("Starting");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventList;
	}

	/**
	 * Copies the capitalised-key JSON form onto the intent, mirroring extrasToIntent. A missing
	 * key stops the copy there, so the intent keeps only the extras put before it. The intent is
	 * returned either way.
	 */
	public static Intent JsonToIntent(JSONObject x, Intent resultIntent) {
		try {
			resultIntent.putExtra("id", x.getInt("id"));
			resultIntent.putExtra("Name", x.getString("Name"));
			resultIntent.putExtra("Description", x.getString("Description"));
			resultIntent.putExtra("OrganizerName", x.getString("OrganizerName"));
			resultIntent.putExtra("OrganizerId", x.getInt("OrganizerId"));
			resultIntent.putExtra("Place", x.getString("Place"));
			resultIntent.putExtra("Price", x.getString("Price"));
			resultIntent.putExtra("WebSite", x.getString("WebSite"));
			resultIntent.putExtra("Mail", x.getString("Mail"));
			resultIntent.putExtra("Phone", x.getString("Phone"));
			resultIntent.putExtra("Twitter", x.getString("Twitter"));
			resultIntent.putExtra("Facebook", x.getString("Facebook"));

			resultIntent.putExtra("DayStart", x.getString("DayStart"));
			resultIntent.putExtra("MonthStart", x.getString("MonthStart"));

			resultIntent.putExtra("DayEnd", x.getString("DayEnd"));
			resultIntent.putExtra("MonthEnd", x.getString("MonthEnd"));

			resultIntent.putExtra("YearStart", x.getString("YearStart"));
			resultIntent.putExtra("YearEnd", x.getString("YearEnd"));

			resultIntent.putExtra("HourStart", x.getString("HourStart"));
			resultIntent.putExtra("MinuteStart", x.getString("MinuteStart"));

			resultIntent.putExtra("HourEnd", x.getString("HourEnd"));
			resultIntent.putExtra("MinuteEnd", x.getString("MinuteEnd"));

			resultIntent.putExtra("Starting", x.getBoolean("Starting"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultIntent;
	}

	/**
	 * Does the same parsing as addItemWithCalendar but for a single event and returns a new
	 * ListViewItem. The parameter is only a fallback result; the caller's object is never filled
	 * in.
	 */
	public static ListViewItem addSingleItemWithCalendar(ListViewItem item,
			final JSONObject c) {
		try {
			// timestamps are in seconds
			Calendar startTime = new GregorianCalendar();
			startTime.setTime(new Date(c.getInt("timestart") * 1000L));

			Calendar endTime = new GregorianCalendar();
			endTime.setTime(new Date(c.getInt("timeend") * 1000L));

			item = new ListViewItem() {
				{
					id = c.getInt("id");
					Name = c.getString("name");
					Description = c.getString("description");
					OrganizerName = c.getString("organizername");
					OrganizerId = c.getInt("organizerid");
					Place = c.getString("place");
					Price = c.getString("price").equals("-") ? "" : c
							.getString("price").equals("0") ? "GRATUIT" : c
							.getString("price") + "DA";
					WebSite = c.getString("website");
					Phone = c.getString("phone");
					Mail = c.getString("mail");
					Twitter = c.getString("twitter");
					Facebook = c.getString("facebook");
					DayStart = startTime.get(Calendar.DAY_OF_MONTH) + "";
					MonthStart = startTime.get(Calendar.MONTH) + 1 + "";
					DayEnd = endTime.get(Calendar.DAY_OF_MONTH) + "";
					MonthEnd = endTime.get(Calendar.MONTH) + 1 + "";
					YearStart = startTime.get(Calendar.YEAR) + "";
					YearEnd = endTime.get(Calendar.YEAR) + "";
					HourStart = startTime.get(Calendar.HOUR_OF_DAY) + "";
					HourEnd = endTime.get(Calendar.HOUR_OF_DAY) + "";
					MinuteStart = startTime.get(Calendar.MINUTE) + "";
					MinuteEnd = endTime.get(Calendar.MINUTE) + "";
					Starting = c.getBoolean("starting");
				}
			};

		} catch (JSONException e) {
			// On a missing or mistyped key, the caller's fallback item is returned untouched and
			// the error is not printed.
			return item;
		}
		return item;
	}

	/**
	 * Appends an organizer built from the lowercase id and name keys. If either key is missing,
	 * the list is returned without it.
	 */
	public static ArrayList<OrganizerListViewItem> addOrganizerItem(
			ArrayList<OrganizerListViewItem> organizerList, final JSONObject o) {

		try {
			organizerList.add(new OrganizerListViewItem() {
				{
					Id = o.getInt("id");
					Name = o.getString("name");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return organizerList;
	}

	/**
	 * Encodes the ten switches cat1 to cat10, in that order, as a ten-character string of 1s and
	 * 0s. Unset switches count as on, so a fresh install gives "1111111111", and turning only cat3
	 * off gives "1101111111".
	 */
	public static String getCategories(Context c) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		return (prefs.getBoolean("cat1", true) ? "1" : "0")
				+ (prefs.getBoolean("cat2", true) ? "1" : "0")
				+ (prefs.getBoolean("cat3", true) ? "1" : "0")
				+ (prefs.getBoolean("cat4", true) ? "1" : "0")
				+ (prefs.getBoolean("cat5", true) ? "1" : "0")
				+ (prefs.getBoolean("cat6", true) ? "1" : "0")
				+ (prefs.getBoolean("cat7", true) ? "1" : "0")
				+ (prefs.getBoolean("cat8", true) ? "1" : "0")
				+ (prefs.getBoolean("cat9", true) ? "1" : "0")
				+ (prefs.getBoolean("cat10", true) ? "1" : "0");
	}

	/**
	 * Scans the saved favourites array for an entry whose id, as text, equals id. A missing file or
	 * unparsable content is treated as not included.
	 */
	public static Boolean isInFavourites(Context c, String id) {

		Boolean included = false;
		try {
			FileInputStream in = c.openFileInput(FavListFragment.fileName);
			InputStreamReader isr = new InputStreamReader(in);
			char[] inputBuffer = new char[100];
			String dataToRead = "";
			int charRead;

			// Reads the whole file in chunks of up to 100 chars. Only the first charRead chars of
			// each chunk are appended.
			while ((charRead = isr.read(inputBuffer)) > 0) {
				// char to string conversion
				String readString = String.copyValueOf(inputBuffer, 0,
						charRead);
				dataToRead += readString;
				inputBuffer = new char[100];
			}
			isr.close();
			JSONArray favs = new JSONArray(dataToRead);
			// Walks the array from the end and returns on the first match. The stored int id is
			// turned into text before comparing, so id "7" matches but "07" does not.
			for (int i = favs.length() - 1; i >= 0; i--) {
				JSONObject o = favs.getJSONObject(i);
				if (id.equals(o.getInt("id") + "")) {
					included = true;
					return included;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return included;
	}

	/**
	 * Uses the same file scan as isInFavourites, but over the private file organizer_follows and
	 * comparing ids as ints. A missing file, or content that isn't a JSON array of objects with
	 * int ids, gives false.
	 */
	public static Boolean isInOrganizerFavourites(Context c, int id) {

		Boolean included = false;
		try {
			FileInputStream in = c.openFileInput("organizer_follows");

			InputStreamReader isr = new InputStreamReader(in);
			char[] inputBuffer = new char[100];
			String dataToRead = "";
			int charRead;

			while ((charRead = isr.read(inputBuffer)) > 0) {
				// char to string conversion
				String readString = String.copyValueOf(inputBuffer, 0,
						charRead);
				dataToRead += readString;
				inputBuffer = new char[100];
			}
			isr.close();
			JSONArray favs = new JSONArray(dataToRead);
			for (int i = favs.length() - 1; i >= 0; i--) {
				JSONObject o = favs.getJSONObject(i);
				if (id == o.getInt("id")) {
					included = true;
					return included;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return included;
	}

	/** The whole text of a private file, or "" when it can't be read. */
	public static String readAppFile(Context c, String fileName) {
		StringBuilder data = new StringBuilder();
		try {
			InputStreamReader isr = new InputStreamReader(c.openFileInput(fileName));
			char[] inputBuffer = new char[1024];
			int charRead;
			// Appends chunks of up to 1024 chars until read reports no more. A missing file throws
			// FileNotFoundException, which is an IOException, before any read, so the result is
			// empty.
			while ((charRead = isr.read(inputBuffer)) > 0)
				data.append(inputBuffer, 0, charRead);
			isr.close();
		} catch (IOException e) {
		}
		return data.toString();
	}

	/**
	 * Rewrites the JSON array file without the entries of this id, then appends the entry unless
	 * it is null.
	 */
	public static void updateAppFile(Context c, String fileName, int id, JSONObject entry) {
		JSONArray kept = new JSONArray();
		try {
			// If the stored text can't be parsed as a JSON array, kept starts empty. The file then
			// holds only entry, or an empty array when entry is null. Example: [{id:1},{id:2}]
			// with id 2 and a new entry gives [{id:1},{new id:2}], with the replacement moved to
			// the end.
			JSONArray old = new JSONArray(readAppFile(c, fileName));
			for (int i = 0; i < old.length(); i++)
				if (old.getJSONObject(i).getInt("id") != id)
					kept.put(old.getJSONObject(i));
		} catch (JSONException e) {
		}
		if (entry != null)
			kept.put(entry);
		try {
			// MODE_PRIVATE replaces the file's contents instead of appending, so the written array
			// is the complete new state.
			FileOutputStream fos = c.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(kept.toString().getBytes());
			fos.close();
		} catch (IOException e) {
		}
	}

	/** POSTs the id to the url through ServiceHandler, off the UI thread. */
	public static void postId(final Context c, final String url, int id) {
		// The parameter list is built on the calling thread and only read afterwards by the
		// background task. The server's response is discarded.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "" + id));
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... unused) {
				new ServiceHandler(c).makeServiceCall(url, ServiceHandler.POST, params);
				return null;
			}
		}.execute();
	}

}
