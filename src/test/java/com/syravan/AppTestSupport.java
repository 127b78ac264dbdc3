package com.syravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import eventsserver.EventsServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app in Robolectric as a device would: activities are started through their
 * controllers, the main looper is let run while background work finishes, and every activity is
 * destroyed after the test, so that the app's static fields let go of it. The app talks to the
 * events server stand-in on 127.0.0.1, set up before the app's Api class is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * This is started when the class loads, once for all of its tests. Port 0 lets the system pick
	 * a free port.
	 */
	protected static EventsServer server = startServer(0);

	/** Starts the server on the port (0: any) and points the app's "api.url" at it. */
	protected static EventsServer startServer(int port) {
		try {
			EventsServer started = EventsServer.start(port);
			// This is set before returning, so the app's first read of api.url already sees this
			// server.
			System.setProperty("api.url", started.url());
			return started;
		} catch (IOException e) {
			// Thrown during static initialisation, this fails the class load, and so every test in
			// it.
			throw new IllegalStateException(e);
		}
	}

	/** The back stack, the shown activity last; those below it are stopped. */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	/**
	 * These controllers were paused and stopped by follow. back restarts one, and
	 * destroyActivities only destroys them.
	 */
	private final Set<ActivityController<?>> stopped = new HashSet<ActivityController<?>>();

	protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// a device used by touch: no view holds the keys' focus
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// setup() takes the activity through create, start and resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		settle();
		return controller.get();
	}

	protected <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, null);
	}

	/**
	 * Starts the activity that the given one asked for last, as the system would: the given one
	 * stops, or goes away if it finished.
	 */
	protected Activity follow(Activity from) throws ClassNotFoundException {
		// This takes the intent off the queue, so each follow needs a new start. With none
		// started, next is null and the launch below fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The loop walks a copy because it removes from controllers inside it.
		for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(controllers))
			if (controller.get() == from) {
				controller.pause().stop();
				stopped.add(controller);
				// A finished activity is destroyed and dropped, so back never returns to it.
				if (from.isFinishing()) {
					controller.destroy();
					controllers.remove(controller);
				}
			}
		// Only an explicit intent works here: an intent without a component fails.
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Turns the device: the shown activity is made anew from its saved state. */
	protected Activity rotate() {
		ActivityController<?> top = controllers.get(controllers.size() - 1);
		// After recreate, get() returns the new instance; callers must use the returned activity,
		// not the old one.
		top.recreate();
		settle();
		return top.get();
	}

	/**
	 * Closes the shown activity, as Back or finish() would, and returns the one below it, or null
	 * when none is left.
	 */
	protected Activity back() {
		// This throws when the stack is empty.
		ActivityController<?> top = controllers.remove(controllers.size() - 1);
		top.pause().stop().destroy();
		settle();
		if (controllers.isEmpty())
			return null;
		ActivityController<?> below = controllers.get(controllers.size() - 1);
		// Only an activity stopped by follow needs a restart; one that was never stopped is
		// already resumed.
		if (stopped.remove(below))
			below.restart().resume();
		settle();
		return below.get();
	}

	@After
	public void destroyActivities() {
		// Activities are torn down from the top, as the system does.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (!stopped.contains(controllers.get(i)))
				controllers.get(i).pause().stop();
			controllers.get(i).destroy();
		}
		// This lets work posted during the teardown run before the next test.
		settle();
	}

	/** Runs the services that the app started, as the system would. */
	public void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		// Services may start others, so this loops until the queue is empty. Each started service
		// is created anew and never destroyed.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class),
					intent).create().startCommand(0, 1);
			settle();
		}
	}

	/** The window on top: the last dialog while it shows, else the activity's. */
	public static View top(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Once the latest dialog is dismissed, the activity's window is on top again.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
	}

	/** Presses and releases a key of the device. */
	public void key(Activity activity, int keyCode) {
		// Both down and up are sent, as a press does, because the window acts on some keys only on
		// release.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	/**
	 * Lets the main looper run until background tasks and their UI updates are done. The host
	 * draws nothing, so each tick does what drawing does for scrolls: computeScroll on every view.
	 */
	public void settle() {
		// The platform's pool is a ThreadPoolExecutor; the cast gives access to getActiveCount.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// at least 20 ticks, more while tasks still run (a slow machine), 10 s at most
		for (int i = 0; i < 20 || (i < 400 && tasks.getActiveCount() > 0); i++) {
			// idleFor moves the clock on, so work posted with a delay of up to 50 ms runs too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (ActivityController<?> controller : controllers)
				computeScroll(controller.get().getWindow().getDecorView());
			try {
				// The real sleep gives background threads time to run; idling the looper does not
				// wait for them.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once, without the last idle.
				return;
			}
		}
		// This runs whatever is due now, such as results posted by tasks that ended during the
		// last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				computeScroll(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * Picks the entry showing label in a shown spinner, else clicks the shown view whose text is
	 * label, or the row of a list holding it.
	 */
	public void click(View root, String label) {
		// Spinners go first: only their selected entry is in the view tree, so find can't reach
		// the others.
		if (select(root, label))
			return;
		View view = find(root, label);
		if (view == null)
			throw new AssertionError("nothing shows \"" + label + "\"");
		// as a tap: the innermost clickable view takes it, else the list row if it is enabled
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.isClickable()) {
				v.performClick();
				settle();
				return;
			}
			// List rows are usually not clickable themselves; the AdapterView takes the tap for
			// them.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				// A disabled row ignores taps, so it ends in the AssertionError below.
				if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(position))
					break;
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		throw new AssertionError("\"" + label + "\" can't be clicked");
	}

	/** Pulls the shown list down, as a finger would, and lets the refresh run. */
	public void pull(View root) {
		startPull(root);
		settle();
	}

	/** Pulls the shown list down, as a finger would: the refresh starts, the main looper waits. */
	public void startPull(View root) {
		PullToRefreshLayout layout = findShown(root, PullToRefreshLayout.class);
		if (layout == null)
			throw new AssertionError("no list to pull");
		// The drag starts at 1/8 of the height and ends at 7/8. For an 800 px list, that is a 600
		// px pull from 100 to 700, over 200 ms.
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 8f;
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y * 7, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y * 7, 0));
	}

	/** Scrolls the shown list or scroll view down by most of its height, as a finger would. */
	public void scroll(View root) {
		AbsListView list = findShown(root, AbsListView.class);
		if (list != null)
			list.scrollListBy(list.getHeight() * 3 / 4);
		else
			findShown(root, ScrollView.class).pageScroll(View.FOCUS_DOWN);
		settle();
	}

	/** The first shown view of that class, or null. */
	public static <T extends View> T findShown(View root, Class<T> viewClass) {
		// A hidden view is skipped with its whole subtree.
		if (!shows(root))
			return null;
		// The search is depth-first, so the outermost match wins.
		if (viewClass.isInstance(root))
			return viewClass.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = findShown(((ViewGroup) root).getChildAt(i), viewClass);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Picks the entry showing label in a shown spinner, as its drop-down would. */
	private boolean select(View root, String label) {
		if (root instanceof Spinner && shows(root)) {
			Spinner spinner = (Spinner) root;
			for (int i = 0; i < spinner.getCount(); i++)
				if (screen(spinner.getAdapter().getView(i, null, spinner), false).equals(label + "\n")) {
					spinner.setSelection(i);
					settle();
					return true;
				}
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (select(((ViewGroup) root).getChildAt(i), label))
					return true;
		return false;
	}

	/** The shown text view whose text is label, or null. */
	public static View find(View root, String label) {
		if (!shows(root))
			return null;
		// The match is exact and case-sensitive, on the whole text.
		if (root instanceof TextView && label.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Whether the view is on the screen, and not hidden or scrolled out of it. */
	private static boolean shows(View view) {
		// isShown checks visibility up the tree. getGlobalVisibleRect is false when the view is
		// clipped out entirely, such as when scrolled off.
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The texts that the screen shows, one a line; buttons in brackets. */
	public static String screen(View root) {
		return screen(root, true);
	}

	private static String screen(View root, boolean onScreenOnly) {
		StringBuilder out = new StringBuilder();
		dump(root, onScreenOnly, out);
		return out.toString();
	}

	private static void dump(View view, boolean onScreenOnly, StringBuilder out) {
		// the host lays no page out in a WebView: it tells which page it holds
		if (view instanceof WebView && view.isShown())
			out.append("(page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(")\n");
		// Off-screen mode checks only the view's own visibility, not its parents'.
		if (onScreenOnly ? !shows(view) : view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			// Any Button subclass, such as a CheckBox, is also bracketed.
			out.append(view instanceof android.widget.Button ? "[" + text + "]" : text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), onScreenOnly, out);
	}
}
