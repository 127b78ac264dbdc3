/*
 * Robolectric tests of favourite events and followed organizers, driven through the screens as a
 * user would. Each test stores an api_key first, and some seed the favourites file directly. The
 * tests then open MainActivity, EventActivity or OrganizerActivity, use the menu key and clicks,
 * and check both the screen text and the id sets kept by the test events server. Helpers build
 * favourite entries whose end date is relative to now and reach the Favoris screen from the menu.
 */
package com.syravan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.syravan.AppTestSupport;
import com.syravan.fragments.favourites.FavListFragment;
import com.syravan.utils.Helper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.Calendar;

public class FavouritesTest extends AppTestSupport {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test. One test removes the key again to check the login prompt shown
	 * without it.
	 */
	@Before
	public void logIn() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("api_key", "bientot").commit();
	}

	/** A favourites file entry, as EventActivity saves it, ending that many days from now. */
	private static JSONObject favourite(int id, String name, int endInDays) throws Exception {
		// The text fields are empty strings rather than absent, and the start date is a fixed past
		// day. Only the end depends on endInDays.
		JSONObject entry = new JSONObject().put("id", id).put("Name", name).put("OrganizerId", 1).put("Starting", false);
		for (String key : new String[] { "Description", "OrganizerName", "Place", "Price", "WebSite", "Mail",
				"Phone", "Twitter", "Facebook" })
			entry.put(key, "");
		// The end is computed from now with the calendar, so month and year roll over: 30 January
		// plus 2 days gives DayEnd 1 and MonthEnd 2, since MONTH is 0-based and gets the +1 below.
		// The hour and minute are the current ones, so -1 ends exactly a day ago.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, endInDays);
		return entry.put("DayStart", "1").put("MonthStart", "1").put("YearStart", "2020").put("HourStart", "10")
				.put("MinuteStart", "0").put("DayEnd", "" + end.get(Calendar.DAY_OF_MONTH))
				.put("MonthEnd", "" + (end.get(Calendar.MONTH) + 1)).put("YearEnd", "" + end.get(Calendar.YEAR))
				.put("HourEnd", "" + end.get(Calendar.HOUR_OF_DAY)).put("MinuteEnd", "" + end.get(Calendar.MINUTE));
	}

	private void saveFavourites(JSONObject... entries) throws Exception {
		// Writes under FavListFragment.fileName one JSON array in the given order, before any
		// activity is launched. MODE_PRIVATE replaces any earlier content.
		FileOutputStream out = context.openFileOutput(FavListFragment.fileName, Context.MODE_PRIVATE);
		out.write(new JSONArray(java.util.Arrays.asList(entries)).toString().getBytes());
		out.close();
	}

	/**
	 * The favourites list is reached through the menu key, whose menu shows a Favoris entry.
	 * Returns the same activity, now showing that list.
	 */
	private MainActivity openFavoris() {
		MainActivity main = launch(MainActivity.class);
		key(main, KeyEvent.KEYCODE_MENU);
		click(top(main), "Favoris");
		return main;
	}

	@Test
	public void favouriteAddedFromTheEventScreenShowsUnderFavorisAndOpensAgain() throws Exception {
		MainActivity main = launch(MainActivity.class);
		click(top(main), "Concert de ra\u00ef");
		// follow starts the EventActivity that the click asked for and stops MainActivity beneath
		// it.
		Activity event = follow(main);
		click(top(event), "Ajouter aux favoris");
		assertTrue(server.favourites.contains(10));
		assertNotNull(find(top(event), "Retirer des favoris"));

		// back destroys EventActivity and restarts MainActivity, so the Favoris screen reached
		// next is built after the addition.
		main = (MainActivity) back();
		key(main, KeyEvent.KEYCODE_MENU);
		click(top(main), "Favoris");
		assertNotNull(find(top(main), "Tout effacer"));
		click(top(main), "Concert de ra\u00ef");
		// getNextStartedActivity takes the intent off the queue without starting the screen, so
		// its extras can be checked directly.
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(10, again.getIntExtra("id", 0));
		assertEquals("1500DA", again.getStringExtra("Price"));
	}

	@Test
	public void organizerFollowedShowsInTheOrganizersTab() throws Exception {
		Intent intent = new Intent(context, OrganizerActivity.class).putExtra("id", 3).putExtra("name", "Maison des Jeunes d'Oran");
		Activity organizer = launch(OrganizerActivity.class, intent);
		// The organizer screen must list that organizer's event from the test server and not
		// another organizer's.
		String shown = screen(top(organizer));
		assertTrue(shown.contains("Concert de ra\u00ef"));
		assertFalse(shown.contains("Soir\u00e9e cha\u00e2bi"));
		click(top(organizer), "Suivre");
		assertTrue(server.follows.contains(3));

		MainActivity main = openFavoris();
		click(top(main), "Organisateurs");
		click(top(main), "Maison des Jeunes d'Oran");
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(OrganizerActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(3, again.getIntExtra("id", 0));
	}

	@Test
	public void deleteAllEmptiesFavorisOnceConfirmed() throws Exception {
		saveFavourites(favourite(1, "Concert de musique andalouse", 2));
		MainActivity main = openFavoris();

		click(top(main), "Tout effacer");
		click(top(main), "Annuler");
		assertTrue(screen(top(main)).contains("Concert de musique andalouse"));

		click(top(main), "Tout effacer");
		click(top(main), "Confirmer");
		String shown = screen(top(main));
		assertFalse(shown.contains("Concert de musique andalouse"));
		assertTrue(shown.contains("D'oh !"));
		assertFalse(shown.contains("Tout effacer"));
	}

	@Test
	public void deleteAllWorksAfterARotation() throws Exception {
		saveFavourites(favourite(1, "Concert de musique andalouse", 2));
		openFavoris();
		// rotate recreates MainActivity from its saved state, so the delete-all dialog and its
		// confirm handler must work on the new instance.
		MainActivity main = (MainActivity) rotate();

		click(top(main), "Tout effacer");
		click(top(main), "Confirmer");
		assertFalse(screen(top(main)).contains("Concert de musique andalouse"));
	}

	@Test
	public void endedFavouritesArePrunedAndTheLatestSavedComesFirst() throws Exception {
		// Stored oldest first. The list must put the latest saved, Second, above Premier. The
		// ended entry must also be gone from the file, as isInFavourites shows.
		saveFavourites(favourite(7, "Fini hier", -1), favourite(1, "Premier", 2), favourite(2, "Second", 3));
		MainActivity main = openFavoris();

		String shown = screen(top(main));
		assertFalse(shown.contains("Fini hier"));
		assertTrue(shown.indexOf("Second") < shown.indexOf("Premier"));
		assertFalse(Helper.isInFavourites(context, "7"));
		assertTrue(Helper.isInFavourites(context, "1"));
	}

	@Test
	public void removingAFavouriteTellsTheServerAndEmptiesFavoris() throws Exception {
		JSONObject saved = favourite(5, "Soir\u00e9e cha\u00e2bi", 2);
		saveFavourites(saved);
		// The server already holds the id, so the removal shows as the id leaving its set.
		server.favourites.add(5);
		Activity event = launch(EventActivity.class, Helper.JsonToIntent(saved, new Intent(context, EventActivity.class)));
		click(top(event), "Retirer des favoris");
		assertNotNull(find(top(event), "Ajouter aux favoris"));
		assertFalse(server.favourites.contains(5));

		MainActivity main = openFavoris();
		assertFalse(screen(top(main)).contains("Soir\u00e9e cha\u00e2bi"));
	}

	@Test
	public void favouriteAndFollowAskToLogInWithoutApiKey() throws Exception {
		// Without api_key, both actions open a login dialog instead of acting. The favourite stays
		// out of the file. On the organizer screen, the dialog's Se connecter starts
		// LoginActivity, and the follow never reaches the server.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("api_key").commit();
		Activity event = launch(EventActivity.class,
				Helper.JsonToIntent(favourite(5, "Soir\u00e9e cha\u00e2bi", 2), new Intent(context, EventActivity.class)));
		click(top(event), "Ajouter aux favoris");
		assertTrue(screen(top(event)).contains("Se connecter"));
		assertFalse(Helper.isInFavourites(context, "5"));
		// Dismissed so that top() on the organizer screen no longer returns this dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Activity organizer = launch(OrganizerActivity.class,
				new Intent(context, OrganizerActivity.class).putExtra("id", 2).putExtra("name", "Les Amis"));
		click(top(organizer), "Suivre");
		click(top(organizer), "Se connecter");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(organizer).getNextStartedActivity().getComponent().getClassName());
		assertFalse(server.follows.contains(2));
	}
}
