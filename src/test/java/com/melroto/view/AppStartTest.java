/*
 * Follows the start-up path: the splash screen, then the login screen, then the main screen after
 * a successful login. Each hand-off is checked by the class of the started intent.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Starts the app as its launcher does, against the stand-in server, and prints the screens it passes through. */
public class AppStartTest extends ServerTestCase {

	private static <T extends Activity> T show(Class<T> screen, Intent intent) {
		// Fails with both class names if the previous screen started something else.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		System.out.println("screen: " + screen.getSimpleName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void startsWithTheSplashThenLogsIn() throws Exception {
		addUser("traveller");
		TransitionFace splash = Robolectric.buildActivity(TransitionFace.class).setup().get();
		System.out.println("screen: TransitionFace");
		// Advances the main looper's clock four seconds so delayed work posted by the splash runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		LoginActivity login = show(LoginActivity.class, shadowOf(splash).getNextStartedActivity());

		type(login, R.id.username, "traveller");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> login.isFinishing());
		MainActivity main = show(MainActivity.class, shadowOf(login).getNextStartedActivity());
		// The main screen opens on its first content page.
		assertEquals(0, main.getVfContent().getDisplayedChild());
	}
}
