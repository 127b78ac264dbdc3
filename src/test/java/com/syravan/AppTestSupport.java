package com.syravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric as a device would: activities are started through their
 * controllers, the main looper is let run while background work finishes, and every activity is
 * destroyed after the test, so that the app's static fields let go of it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		settle();
		return controller.get();
	}

	protected <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, null);
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	protected Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	@After
	public void destroyActivities() {
		for (int i = controllers.size() - 1; i >= 0; i--)
			controllers.get(i).pause().stop().destroy();
		settle();
	}

	/**
	 * Lets the main looper run until background tasks and their UI updates are done. The host
	 * draws nothing, so each tick does what drawing does for scrolls: computeScroll on every view.
	 */
	public void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (ActivityController<?> controller : controllers)
				computeScroll(controller.get().getWindow().getDecorView());
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				computeScroll(((ViewGroup) view).getChildAt(i));
	}

	/** Clicks the shown view whose text is label, or the row of a list holding it. */
	public void click(View root, String label) {
		View view = find(root, label);
		if (view == null)
			throw new AssertionError("nothing shows \"" + label + "\"");
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("\"" + label + "\" can't be clicked");
	}

	/** The shown text view whose text is label, or null. */
	public static View find(View root, String label) {
		if (!shows(root))
			return null;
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
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The texts that the screen shows, one a line; buttons in brackets. */
	public static String screen(View root) {
		StringBuilder out = new StringBuilder();
		dump(root, out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (!shows(view))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			out.append(view instanceof android.widget.Button ? "[" + text + "]" : text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), out);
	}
}
