package com.syravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.syravan.app.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host here (Robolectric stands for the device, the events server
 * stand-in for the app's server): launches WelcomeActivity as the launcher would and prints what
 * the screen shows. -Dpress="Suivant,Commencer" presses, in turn, what shows those texts, in a
 * dialog on top first (MENU and BACK are the device's keys, PULL pulls the shown list down,
 * SCROLL scrolls it), following the screens they open and running the services the app starts.
 * A toast shown since the last step is printed too. -Dlocation=36.75,3.06 gives the device a GPS fix.
 * Run: mvn -q test -Dtest=Launcher [-Dpress=...] [-Dlocation=...]
 */
public class Launcher extends AppTestSupport {

	@Test
	public void start() throws Exception {
		if (System.getProperty("location") != null) {
			// The value is "lat,lon" in degrees, as in 36.75,3.06; without a comma, latLon[1]
			// throws.
			String[] latLon = System.getProperty("location").split(",");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(latLon[0]));
			fix.setLongitude(Double.parseDouble(latLon[1]));
			LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			// GPS is enabled so that LocationTracker reads this fix as the last known position.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		// The fix is set before launch, so trackers created at start see it.
		Activity activity = launch(WelcomeActivity.class);
		show(activity);
		// The default "" splits into one empty label, which is skipped.
		for (String label : System.getProperty("press", "").split(",")) {
			if (label.isEmpty())
				continue;
			System.out.println("> " + label);
			// Keys go to the activity's window; other labels go to the top window, so an open
			// dialog gets them first.
			if (label.equals("MENU") || label.equals("BACK")) {
				key(activity, label.equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK);
			} else if (label.equals("PULL")) {
				pull(top(activity));
			} else if (label.equals("SCROLL")) {
				scroll(top(activity));
			} else {
				click(top(activity), label);
			}
			runStartedServices();
			// peek leaves the intent queued for follow to take.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			// An intent with a component stays inside the app. Without one, it is consumed and
			// printed, since nothing here can start it.
			if (next != null && next.getComponent() != null)
				activity = follow(activity);
			else if (next != null)
				System.out.println("-> outside the app: " + describe(shadowOf(activity).getNextStartedActivity()));
			else if (activity.isFinishing() && (activity = back()) == null) {
				System.out.println("== (the app is closed)");
				return;
			}
			show(activity);
		}
	}

	private static String describe(Intent intent) {
		// A chooser carries its target in EXTRA_INTENT.
		Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return chosen == null ? intent.toUri(0) : "chooser of " + chosen.toUri(0);
	}

	/** How many toasts the app had shown when the screen was last printed. */
	private static int toastsShown = 0;

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		// Comparing against the count seen last prints each toast once, and only the latest when
		// several came.
		if (ShadowToast.shownToastCount() > toastsShown)
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		toastsShown = ShadowToast.shownToastCount();
		System.out.print(screen(activity.getWindow().getDecorView()));
		if (top(activity) != activity.getWindow().getDecorView())
			System.out.print("-- dialog\n" + screen(top(activity)));
	}
}
