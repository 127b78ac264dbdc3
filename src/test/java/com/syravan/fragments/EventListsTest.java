/*
 * Checks MainActivity's event lists against a local test server: order and prices in the spinner
 * lists, and opening an event. It covers falling back to cached events when the server is stopped,
 * and sending the categories and count settings on the next load. It covers the proximity list's
 * GPS handling and radius, surviving a slow server after the user has left, and thumbnails loaded
 * into the file cache. Tests that stop the server start a new one on the same port in a finally
 * block, so the address the app uses stays valid for later tests.
 */
package com.syravan.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.AppTestSupport;
import com.syravan.adapter.CustomListViewAdapter;
import com.syravan.app.EventActivity;
import com.syravan.app.MainActivity;
import com.syravan.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class EventListsTest extends AppTestSupport {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The row of the shown list that shows this event's name. */
	private static View row(View screen, String name) {
		// The row is the ancestor whose parent is the ListView, so findViewById on it reaches only
		// that row's own price or thumbnail views.
		View view = find(screen, name);
		while (!(view.getParent() instanceof android.widget.ListView))
			view = (View) view.getParent();
		return view;
	}

	@Test
	public void spinnerListsShowTheServersEventsAndOpenOne() {
		MainActivity main = launch(MainActivity.class);
		View screen = main.getWindow().getDecorView();

		// Tous: the popular tab, most viewed first
		String all = screen(screen);
		// indexOf compares positions in the screen text, so this checks order and not only
		// presence.
		assertTrue(all.indexOf("Concert de ra\u00ef") < all.indexOf("Semi-marathon de la baie"));
		assertEquals("1500DA", ((TextView) row(screen, "Concert de ra\u00ef").findViewById(R.id.price)).getText());
		assertEquals("", ((TextView) row(screen, "Semi-marathon de la baie").findViewById(R.id.price)).getText());

		// Populaire: today's events, a running multi-day one among them
		click(screen, "Populaire");
		String today = screen(screen);
		assertTrue(today.contains("\u00c0 partir du "));
		assertTrue(today.contains("GRATUIT"));
		assertFalse(today.contains("Atelier de calligraphie arabe"));

		click(screen, "Concert de ra\u00ef");
		Intent event = shadowOf(main).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("Concert de ra\u00ef", event.getStringExtra("Name"));
		assertEquals("Front de mer, Oran", event.getStringExtra("Place"));
	}

	@Test
	public void listsShowTheirOwnCachedEventsWhenTheServerIsDown() {
		MainActivity main = launch(MainActivity.class);
		View screen = main.getWindow().getDecorView();
		// Page 2 is shown once while the server is up so that its events get cached; the later
		// launch, with the server down, can only show them from that cache.
		findShown(screen, ViewPager.class).setCurrentItem(2);
		settle();
		assertTrue(screen(screen).contains("Conf\u00e9rence sur le patrimoine"));

		// The port is cut out of the server URL (host:8080/... gives 8080) so that the replacement
		// server can take the same port.
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
		server.stop();
		try {
			main = launch(MainActivity.class);
			screen = main.getWindow().getDecorView();
			String popular = screen(screen);
			assertTrue(popular.contains("Concert de ra\u00ef"));
			// The popular tab shows its own cache and not page 2's events, so each list caches on
			// its own.
			assertFalse(popular.contains("Conf\u00e9rence sur le patrimoine"));
			assertEquals("La connexion au serveur est impossible.", ShadowToast.getTextOfLatestToast());

			findShown(screen, ViewPager.class).setCurrentItem(2);
			settle();
			String recent = screen(screen);
			assertTrue(recent.indexOf("Conf\u00e9rence sur le patrimoine") < recent.indexOf("Soir\u00e9e cha\u00e2bi"));
		} finally {
			// Runs even when an assertion fails, so later tests still find a server on the port
			// the app uses.
			server = startServer(port);
		}
	}

	@Test
	public void categoriesAndCountReachTheServerOnTheNextLoad() {
		MainActivity main = launch(MainActivity.class);
		View screen = main.getWindow().getDecorView();
		assertTrue(screen(screen).contains("Concert de ra\u00ef"));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cat1", false)
				.putString("events_nb", "2").commit();
		// The changed settings only take effect on the next load, which the pull starts.
		pull(screen);

		// lastParams holds the last request to that route: cat1 off turns the first character to
		// 0, and events_nb is sent as count.
		assertEquals("0111111111", server.lastParams("events/all/popular").get("categories"));
		assertEquals("2", server.lastParams("events/all/popular").get("count"));
		String shown = screen(screen);
		// Only two events come back, so with category 1 filtered out the list holds these two, and
		// Théâtre is cut.
		assertFalse(shown.contains("Concert de ra\u00ef"));
		assertTrue(shown.contains("Semi-marathon de la baie"));
		assertTrue(shown.contains("Exposition de peinture contemporaine"));
		assertFalse(shown.contains("Th\u00e9\u00e2tre : Le Marchand de sable"));
	}

	@Test
	public void locatedListAsksForTheGpsUntilAFixComesThenLoadsNearestFirst() throws Exception {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is on but has no fix yet, so a pull gives the prompt text, the toast
		// and an alert dialog.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = launch(MainActivity.class);
		View screen = main.getWindow().getDecorView();
		click(screen, "Proximit\u00e9");
		pull(screen);
		assertTrue(screen(screen).contains("Veuillez activer votre GPS."));
		assertEquals("Localisation impossible.", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A 500 km radius reaches events that the default 20 km would leave out.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("distance_value", "500").commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.70);
		fix.setLongitude(-0.64);
		shadowOf(locationManager).simulateLocation(fix);
		// simulateLocation hands the fix to the registered listeners, and settle lets the app
		// handle it before the next pull.
		settle();
		pull(screen);

		// The radius is sent as the distance_value string, unchanged.
		assertEquals("500", server.lastParams("events/proximity/today").get("radius"));
		String nearby = screen(screen);
		assertTrue(nearby.indexOf("Concert de ra\u00ef") < nearby.indexOf("Concert de musique andalouse"));

		// the page comes back after the pager let it go, and pulls again
		ViewPager pager = findShown(screen, ViewPager.class);
		pager.setCurrentItem(2);
		settle();
		pager.setCurrentItem(0);
		settle();
		assertTrue(screen(screen).contains("Concert de musique andalouse"));

		// the rows change only when the list is told, on the main thread
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("distance_value", "5").commit();
		// Waits on the AsyncTask pool's completed count instead of settling, so the load's
		// background work has ended while the main looper has not yet run its result.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = tasks.getCompletedTaskCount();
		startPull(screen);
		while (tasks.getCompletedTaskCount() == done)
			Thread.sleep(25);
		ListView list = findShown(screen, ListView.class);
		// ListView throws on layout when its stored count differs from its adapter's, so equal
		// counts here show the data was not swapped from the pool thread.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		settle();
		// Once the result is applied on the main thread, the 5 km radius leaves Concert de musique
		// andalouse out.
		assertFalse(screen(screen).contains("Concert de musique andalouse"));
	}

	@Test
	public void leavingTheNearbyListBeforeItsRefreshEndsCrashesNothing() throws Exception {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.70);
		fix.setLongitude(-0.64);
		// A last known location lets the proximity list load at once, with no simulated fix
		// needed.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread are collected instead of ending the run, so a crash in a
		// late callback fails the final assertion.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// a slow server: it fails the request, or answers it, once the user has left
		try {
			// The empty reply closes the connection with no response, which is a failed request.
			// The second is a valid empty result whose Content-Length of 14 matches its 14-byte
			// body.
			for (String reply : new String[] { "", "HTTP/1.1 200 OK\r\nContent-Length: 14\r\n\r\n{\"results\":[]}" }) {
				MainActivity main = launch(MainActivity.class);
				click(main.getWindow().getDecorView(), "Proximit\u00e9");
				int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
				server.stop();
				// A plain socket takes the freed port, so the app's next request reaches it.
				try (ServerSocket slow = new ServerSocket(port)) {
					new Thread(() -> {
						try (Socket request = slow.accept()) {
							// The one-second delay lets back() run before anything is written
							// back.
							Thread.sleep(1000);
							request.getInputStream().skip(request.getInputStream().available());
							request.getOutputStream().write(reply.getBytes());
						} catch (Exception e) {
						}
					}).start();
					startPull(main.getWindow().getDecorView());
					// Leaves while the pull is still waiting on the slow socket, so the failure or
					// reply arrives after the activity is gone.
					back();
				} finally {
					server = startServer(port);
				}
			}
		} finally {
			// Restores the earlier handler even if a step throws, so other tests keep the default
			// behaviour.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void thumbnailsComeFromTheServerIntoTheFileCache() {
		// imageLoader is a static field that outlives each test; it is cleared so this test does
		// not start from a loader left by an earlier one.
		CustomListViewAdapter.imageLoader = null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi is made the active network before launch. With load_image_3g false by
		// default, this is the network under which thumbnails are expected to load.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity main = launch(MainActivity.class);
		View row = row(main.getWindow().getDecorView(), "Concert de ra\u00ef");
		settle();

		ImageView thumbnail = (ImageView) row.findViewById(R.id.imgThumbnail);
		assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
		// A width of 64 matches the size of the thumbnail the server sends.
		assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(context.getCacheDir(), "thumbnails/10").exists());
	}
}
