package com.syravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syravan.app.WelcomeActivity;

import org.junit.Test;

/**
 * The app's start in its host here (Robolectric stands for the device): launches WelcomeActivity
 * as the launcher would and prints what the screen shows. -Dpress="Suivant,Commencer" presses,
 * in turn, what shows those texts, following the screens they open.
 * Run: mvn -q test -Dtest=Launcher [-Dpress=...]
 */
public class Launcher extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity activity = launch(WelcomeActivity.class);
		show(activity);
		for (String label : System.getProperty("press", "").split(",")) {
			if (label.isEmpty())
				continue;
			System.out.println("> " + label);
			click(activity.getWindow().getDecorView(), label);
			if (shadowOf(activity).peekNextStartedActivity() != null)
				activity = follow(activity);
			show(activity);
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.print(screen(activity.getWindow().getDecorView()));
	}
}
