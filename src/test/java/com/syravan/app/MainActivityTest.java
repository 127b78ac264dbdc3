/*
 * Drives MainActivity under Robolectric with an API key stored before each test. It checks that
 * the drawer, the spinner and the menu key switch screens, and that the chosen screen comes back
 * after a rotation. It checks that drawer entries start the settings screen, mail choosers and web
 * pages, and that category rows flip their place in the categories string. Further tests cover the
 * default settings, logging out and back in, and which drawer entries open without an API key. The
 * test and the activities read one shared default preferences store, so a value written in one
 * step is what the next screen shows.
 */
package com.syravan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.syravan.AppTestSupport;
import com.syravan.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MainActivityTest extends AppTestSupport {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The application's default preferences are the store the activities read, so edits made here
	 * reach them without any other wiring.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void logIn() {
		// commit finishes before any activity is launched. With a non-empty api_key, Favoris and
		// Catégories open their screens instead of the login prompt that the last test checks.
		prefs.edit().putString("api_key", "bientot").commit();
	}

	/** Opens the drawer with the menu key and picks the entry. */
	private void drawer(Activity main, String entry) {
		key(main, KeyEvent.KEYCODE_MENU);
		click(top(main), entry);
	}

	/** The subject of the mail that the chooser the activity opened last offers to write. */
	private static String mailSubject(Activity activity) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call uses up
		// one started intent; with none queued the next line fails on null.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail is the chooser's EXTRA_INTENT, so the subject is read from that inner intent
		// and not from the chooser itself.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
	}

	@Test
	public void drawerAndSpinnerSwitchScreensThatComeBackAfterARotation() {
		Activity main = launch(MainActivity.class);
		click(top(main), "Populaire");
		assertTrue(screen(top(main)).contains("Demain"));
		// rotate() hands back a new activity, so main is reassigned and the screen is checked
		// again on the new instance.
		main = rotate();
		assertTrue(screen(top(main)).contains("Demain"));

		drawer(main, "Favoris");
		assertTrue(screen(top(main)).contains("Organisateurs"));
		main = rotate();
		assertTrue(screen(top(main)).contains("Organisateurs"));

		drawer(main, "Cat\u00e9gories");
		assertTrue(screen(top(main)).contains("Cat\u00e9gorie 1"));
		drawer(main, "\u00c9v\u00e9nements");
		assertTrue(screen(top(main)).contains("Demain"));
		// The menu key toggles the drawer: the first press shows Mon compte and the second hides
		// it again.
		key(main, KeyEvent.KEYCODE_MENU);
		assertNotNull(find(top(main), "Mon compte"));
		key(main, KeyEvent.KEYCODE_MENU);
		assertNull(find(top(main), "Mon compte"));

		// The second menu press closed the drawer, so back here finishes MainActivity.
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void drawerFootersAndButtonsOpenSettingsMailsAndPages() {
		Activity main = launch(MainActivity.class);
		key(main, KeyEvent.KEYCODE_MENU);
		View drawer = top(main);
		// The same drawer view serves every click, because Robolectric only records the started
		// intents and main stays in front; each click is checked by taking its intent off the
		// queue.
		click(drawer, "param\u00e8tres");
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(drawer, "Signaler un probl\u00e8me");
		assertEquals("Signalement d'une erreur dans l'application", mailSubject(main));
		click(drawer, "Contact");
		assertEquals("Contact depuis Maestro App", mailSubject(main));
		click(drawer, "Bug");
		assertEquals("[BUG] J'ai rencontr\u00e9 un souci", mailSubject(main));
		click(drawer, "Twitter");
		assertEquals("http://twitter.com/exampleapp", shadowOf(main).getNextStartedActivity().getDataString());
		click(drawer, "Facebook");
		assertEquals("https://www.facebook.com/123456789012345", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void categoryRowTogglesItsCategoryAndCheckMark() {
		Activity main = launch(MainActivity.class);
		drawer(main, "Cat\u00e9gories");
		View check = main.findViewById(R.id.check3);
		assertEquals(View.VISIBLE, check.getVisibility());

		click(top(main), "Cat\u00e9gorie 3");
		assertEquals(View.INVISIBLE, check.getVisibility());
		// The categories string has one character per category, starting with Catégorie 1, so
		// turning off the third gives 1101111111.
		assertEquals("1101111111", Helper.getCategories(context));
		click(top(main), "Cat\u00e9gorie 3");
		assertEquals(View.VISIBLE, check.getVisibility());
		assertEquals("1111111111", Helper.getCategories(context));
	}

	@Test
	public void theLastCategoryLeftOnStaysOn() {
		// firstBoot true makes WelcomeActivity run its wizard, and cat2 to cat10 false leave only
		// category 1 on.
		SharedPreferences.Editor editor = prefs.edit().putBoolean("firstBoot", true);
		for (int i = 2; i <= 10; i++)
			editor.putBoolean("cat" + i, false);
		editor.commit();
		String warning = "Vous devez s\u00e9l\u00e9ctionner au moins une cat\u00e9gorie.";

		Activity welcome = launch(WelcomeActivity.class);
		click(top(welcome), "Suivant");
		click(top(welcome), "Cat\u00e9gorie 1");
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		// Turning off the only category left shows the warning and keeps it on, so the string
		// stays 1000000000.
		assertEquals("1000000000", Helper.getCategories(context));

		prefs.edit().putBoolean("firstBoot", false).commit();
		Activity main = launch(MainActivity.class);
		drawer(main, "Cat\u00e9gories");
		// reset drops the wizard's toast, so the next assertion can only pass on a toast shown by
		// MainActivity's row.
		ShadowToast.reset();
		click(top(main), "Cat\u00e9gorie 1");
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.check1).getVisibility());
		assertEquals("1000000000", Helper.getCategories(context));
	}

	@Test
	public void settingsShowTheirDefaultsAndOpenTheLicences() throws Exception {
		Activity main = launch(MainActivity.class);
		// These values are read without the settings screen ever being opened, so launching
		// MainActivity alone must put them in the preferences.
		assertEquals("20", prefs.getString("distance_value", null));
		assertEquals("20", prefs.getString("events_nb", null));
		assertFalse(prefs.getBoolean("load_image_3g", true));
		assertTrue(prefs.getBoolean("activate_notification", false));

		key(main, KeyEvent.KEYCODE_MENU);
		click(top(main), "param\u00e8tres");
		Activity settings = follow(main);
		String shown = screen(top(settings));
		assertTrue(shown.contains("Rayon autour de vous : 20 km"));
		assertTrue(shown.contains("\u00c9v\u00e9nements charg\u00e9s par liste : 20"));
		// Licences lies below the first screenful, so the list is scrolled before it is clicked.
		scroll(top(settings));
		click(top(settings), "Licences");
		Activity licences = follow(settings);
		assertTrue(licences instanceof LicencesActivity);
		assertTrue(screen(top(licences)).contains("(page file:///android_asset/licenses.html)"));
		// The screen only names the loaded page, so the asset's own content is checked by reading
		// the file directly.
		try (InputStream page = context.getAssets().open("licenses.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("PagerSlidingTabStrip"));
		}
	}

	@Test
	public void logOutClearsThePreferencesAndLogInLetsFavorisOpen() throws Exception {
		Activity main = launch(MainActivity.class);
		drawer(main, "Mon compte");
		click(top(main), "Se d\u00e9connecter");
		// Logging out empties api_key and also removes the other settings, such as distance_value.
		assertEquals("", prefs.getString("api_key", ""));
		assertFalse(prefs.contains("distance_value"));

		click(top(main), "Mon compte");
		Activity login = follow(main);
		assertTrue(login instanceof LoginActivity);
		click(top(login), "Se connecter");
		// back() returns to MainActivity, and Favoris now opens because Se connecter put the
		// api_key bientot back.
		main = back();
		assertEquals("bientot", prefs.getString("api_key", ""));
		click(top(main), "Favoris");
		assertTrue(screen(top(main)).contains("Organisateurs"));
	}

	@Test
	public void withoutApiKeyOnlyEvenementsOpensFromTheDrawer() {
		prefs.edit().remove("api_key").commit();
		Activity main = launch(MainActivity.class);
		for (String entry : new String[] { "Favoris", "Cat\u00e9gories" }) {
			drawer(main, entry);
			assertTrue(screen(top(main)).contains("Vous devez etre connect\u00e9"));
			click(top(main), "Annuler");
			// Annuler leaves the user on the events list, whose Récent entry is on screen.
			assertTrue(screen(top(main)).contains("R\u00e9cent"));
		}
		// a refused entry is not the screen that a turn of the device brings back
		main = rotate();
		assertTrue(screen(top(main)).contains("R\u00e9cent"));
		// Picking Événements while its list is already shown keeps that list in place.
		drawer(main, "\u00c9v\u00e9nements");
		assertTrue(screen(top(main)).contains("R\u00e9cent"));
	}
}
