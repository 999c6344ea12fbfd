/*
 * Checks that the settings screen's choices take effect: auto-login chosen here lets a fresh
 * LoginActivity finish into MainActivity by itself, and the friend-location flag is set only once
 * its dialog is confirmed.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.melroto.common.ApplicationContext;

public class SetParamsTest extends ServerTestCase {

	@Test
	public void autoLoginChosenHereLogsInOnTheNextStart() throws Exception {
		addUser("traveller");
		// A login through LoginActivityTest first, so the next start has an account to log in
		// with.
		LoginActivityTest.login("traveller", "secret1");
		SetParams params = Robolectric.setupActivity(SetParams.class);
		params.findViewById(R.id.self_login).performClick();
		params.findViewById(R.id.save_status).performClick();
		assertTrue(params.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No fields are typed, so the screen finishing by itself shows the automatic login ran.
		waitUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void friendLocationIsAllowedOnlyWhenConfirmed() {
		SetParams params = Robolectric.setupActivity(SetParams.class);
		CheckBox box = (CheckBox) params.findViewById(R.id.friend_Position_Auth);
		box.performClick();
		// Declining leaves both the box and the stored flag off.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(box.isChecked() || ApplicationContext.getFriendLocationFlag(params));

		box.performClick();
		// Confirming is what sets the flag.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ApplicationContext.getFriendLocationFlag(params));
	}
}
