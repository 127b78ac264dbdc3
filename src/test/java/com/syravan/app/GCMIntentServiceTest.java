/*
 * Robolectric tests of the push service. Each message is started as a receive intent aimed at
 * GCMIntentService and run through runStartedServices. The notifications posted are then read from
 * the shadow NotificationManager, and the intent a tap would open is checked. The message type
 * decides the target screen or link, update messages notify only for ids already in the favourites
 * or followed-organizer files, and a preference switches notifications off. One test follows
 * registration from the welcome screen to the test server and out again.
 */
package com.syravan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.syravan.AppTestSupport;
import com.syravan.utils.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class GCMIntentServiceTest extends AppTestSupport {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Hands a push message to GCMIntentService, as the push service would. */
	private void push(JSONObject data) throws Exception {
		// The explicit class is what runStartedServices reads to build the service. The payload
		// travels as one JSON string under data.
		Intent message = new Intent(GCMBaseIntentService.ACTION_RECEIVE).setClass(context, GCMIntentService.class)
				.putExtra("data", data.toString());
		context.startService(message);
		runStartedServices();
	}

	private static JSONObject message(String type) throws Exception {
		return new JSONObject().put("type", type).put("titre", "Titre " + type).put("message", "Message " + type);
	}

	/** An event message, with the keys of the server's events. */
	private static JSONObject eventMessage(String type, int id) throws Exception {
		// The price is sent bare, and the tests expect the opened intent to carry it as 800DA.
		JSONObject data = message(type).put("id", id).put("name", "Soir\u00e9e cha\u00e2bi").put("organizerid", 2)
				.put("price", "800").put("timestart", 1800000000).put("timeend", 1800010800).put("starting", false);
		for (String key : new String[] { "description", "organizername", "place", "website", "phone", "mail",
				"twitter", "facebook" })
			data.put(key, "");
		return data;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The intent that a tap on the notification of that message type opens. */
	private Intent tap(String type) {
		// Notifications are told apart by title, which message() makes unique per type.
		for (Notification notification : notifications())
			if (("Titre " + type).equals(shadowOf(notification).getContentTitle())) {
				// A notification's PendingIntent can hold a stack of intents. The last one is the
				// screen that opens on top.
				Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
				return intents[intents.length - 1];
			}
		throw new AssertionError("no notification for " + type);
	}

	@Test
	public void registrationReachesTheServerOnceAndTravelsWithEachRequest() throws Exception {
		// Going through both welcome pages starts registration. The service run afterwards must
		// store the id in preferences and send it to the server.
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		click(top(welcome), "Suivant");
		click(top(welcome), "Commencer");
		runStartedServices();

		String regId = PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", "");
		assertFalse(regId.isEmpty());
		assertTrue(server.gcmIds.contains(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));

		// Asking again must not send the id a second time, so the server holds one entry for it.
		WelcomeActivity.getGCM(context);
		runStartedServices();
		assertEquals(1, server.gcmIds.stream().filter(regId::equals).count());

		// follow opens the screen the welcome activity started. Its popular-events request must
		// carry the id as a registration_id header.
		follow(welcome);
		assertEquals(regId, server.lastHeader("events/all/popular", "registration_id"));

		// An unregistration intent must clear the registered-on-server flag.
		context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setClass(context,
				GCMIntentService.class).putExtra("unregistered", "YOUR_GCM_SENDER_ID"));
		runStartedServices();
		assertFalse(GCMRegistrar.isRegisteredOnServer(context));
	}

	@Test
	public void newsMessagesPostNotificationsOpeningTheirScreens() throws Exception {
		push(eventMessage("event_news", 5));
		push(message("organizer_news").put("id", 3).put("name", "Maison des Jeunes d'Oran"));

		assertEquals(2, notifications().size());
		Intent event = tap("event_news");
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(5, event.getIntExtra("id", 0));
		assertEquals("800DA", event.getStringExtra("Price"));

		Intent organizer = tap("organizer_news");
		assertEquals(OrganizerActivity.class.getName(), organizer.getComponent().getClassName());
		assertEquals(3, organizer.getIntExtra("id", 0));
		assertEquals("Maison des Jeunes d'Oran", organizer.getStringExtra("name"));
	}

	@Test
	public void updatesNotifyOnlyForFavouritesAndFollowedOrganizers() throws Exception {
		push(eventMessage("event_update", 5));
		push(message("organizer_update").put("id", 3).put("name", "Maison des Jeunes d'Oran"));
		// Neither id is in a local file yet, so both updates are dropped.
		assertEquals(0, notifications().size());

		// Saving the ids to the favourites and followed-organizer files makes the same two
		// messages notify.
		Helper.updateAppFile(context, "favourites_events", 5, new JSONObject().put("id", 5));
		Helper.updateAppFile(context, OrganizerActivity.fileName, 3, new JSONObject().put("id", 3).put("name", "MJ"));
		push(eventMessage("event_update", 5));
		push(message("organizer_update").put("id", 3).put("name", "Maison des Jeunes d'Oran"));
		assertEquals(2, notifications().size());
		assertEquals(5, tap("event_update").getIntExtra("id", 0));
		assertEquals(3, tap("organizer_update").getIntExtra("id", 0));
	}

	@Test
	public void linkAndFreeMessagesOpenTheirTargets() throws Exception {
		push(message("event_link").put("link", "http://example.org/event"));
		push(message("organizer_link").put("link", "http://example.org/organizer"));
		push(message("free_link").put("link", "http://example.org/free"));
		push(message("free_app"));
		push(message("free_play").put("version", "1.1"));

		assertEquals(5, notifications().size());
		assertEquals("http://example.org/event", tap("event_link").getDataString());
		assertEquals("http://example.org/organizer", tap("organizer_link").getDataString());
		assertEquals("http://example.org/free", tap("free_link").getDataString());
		assertEquals(MainActivity.class.getName(), tap("free_app").getComponent().getClassName());
		// free_play opens a page for the app's package, and only the id query at its end is
		// checked.
		assertTrue(tap("free_play").getDataString().endsWith("id=com.syravan.app"));
	}

	@Test
	public void noNotificationWhenTheyAreSwitchedOff() throws Exception {
		// With activate_notification false, not even a free_app message notifies.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("activate_notification", false).commit();
		push(eventMessage("event_news", 5));
		push(message("free_app"));
		assertEquals(0, notifications().size());
	}
}
