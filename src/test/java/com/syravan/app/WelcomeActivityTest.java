/*
 * Runs the two-page first-launch wizard of WelcomeActivity and checks the preferences it leaves:
 * firstBoot off, platform, API version and a non-empty uuid. It also checks that the wizard hands
 * over to MainActivity, and that a second launch with firstBoot off finishes at once and starts
 * MainActivity.
 */
package com.syravan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.syravan.AppTestSupport;

import org.junit.Test;

public class WelcomeActivityTest extends AppTestSupport {

	@Test
	public void firstLaunchRunsTheWizardThenLaterLaunchesGoStraightToMain() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		View screen = welcome.getWindow().getDecorView();
		// The screen text shows buttons in brackets, so [Suivant] means a Suivant button is shown.
		assertTrue(screen(screen).contains("[Suivant]"));

		click(screen, "Suivant");
		assertTrue(screen(screen).contains("[Commencer]"));
		click(screen, "Commencer");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
		assertFalse(prefs.getBoolean("firstBoot", true));
		assertEquals("Android", prefs.getString("platform", ""));
		assertEquals("1.1", prefs.getString("api_version", ""));
		assertNotEquals("", prefs.getString("uuid", ""));
		assertTrue(welcome.isFinishing());
		Activity main = follow(welcome);
		assertTrue(main instanceof MainActivity);

		WelcomeActivity again = launch(WelcomeActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
