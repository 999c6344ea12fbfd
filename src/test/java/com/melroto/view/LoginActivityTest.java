/*
 * Exercises the login screen against the test server: a login with auto-login checked, refusals,
 * the list of earlier names, the password mail and a fresh registration. open builds the screen
 * through setup. login types a name and password, taps login and waits until the screen finishes.
 * Results are read from the server's records and from the "melroto", "status" and "save"
 * preferences the screen writes.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

public class LoginActivityTest extends ServerTestCase {

	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs in through the login screen and returns it once it has finished. */
	static LoginActivity login(String name, String password) throws Exception {
		LoginActivity login = open();
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		// A successful login closes the screen, so finishing is the signal to return.
		waitUntil(() -> login.isFinishing());
		return login;
	}

	private void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logsInStoresTheProfileAndOpensTheMainScreen() throws Exception {
		Map<String, Object> user = addUser("traveller");
		LoginActivity login = open();
		type(login, R.id.username, "traveller");
		type(login, R.id.password, "secret1");
		// Checks auto-login; the stored flags below show that remember is set as well.
		login.findViewById(R.id.loginMyself).performClick();
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> login.isFinishing());

		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The "melroto" preferences hold the logged-in user's id and password.
		SharedPreferences melroto = context.getSharedPreferences("melroto", 0);
		assertEquals(user.get("id"), melroto.getString("id", ""));
		assertEquals("secret1", melroto.getString("password", ""));
		SharedPreferences status = context.getSharedPreferences("status", 0);
		assertTrue(status.getBoolean("remember", false) && status.getBoolean("loginMyself", false));
	}

	@Test
	public void refusesBadNamesWrongPasswordsAndInactiveUsers() throws Exception {
		addUser("traveller");
		LoginActivity login = open();
		type(login, R.id.username, "9lives");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// A name starting with a digit is refused on the spot: the field is cleared and no toast
		// appears.
		assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		type(login, R.id.username, "traveller");
		type(login, R.id.password, "secret9");
		login.findViewById(R.id.login).performClick();
		waitForToast("登录失败,用户名或密码错误!");

		// An account whose activated flag is "0" gets its own message, and the screen stays open.
		addUser("sleeper").put("activated", "0");
		type(login, R.id.username, "sleeper");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		waitForToast("用户账号未激活,请先激活!");
		assertFalse(login.isFinishing());
	}

	@Test
	public void offersEveryNameLoggedInBefore() throws Exception {
		addUser("traveller");
		addUser("walker1");
		login("traveller", "secret1");
		login("walker1", "secret1");
		login("traveller", "secret1");

		// Names are saved once each, in order of first login, joined by '&'.
		assertEquals("traveller&walker1", context.getSharedPreferences("save", 0).getString("content", ""));
		AutoCompleteTextView name = (AutoCompleteTextView) open().findViewById(R.id.username);
		name.setText("wal");
		// Polls because the dropdown's filtering completes after setText returns.
		waitUntil(() -> name.getAdapter().getCount() == 1 && "walker1".equals(name.getAdapter().getItem(0)));
	}

	@Test
	public void mailsANewPasswordToTheUsersAddress() throws Exception {
		Map<String, Object> user = addUser("traveller");
		LoginActivity login = open();
		login.findViewById(R.id.find_mima).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.findpassword_username)).setText("traveller");
		((EditText) dialog.findViewById(R.id.findpassword_email)).setText("someone@example.com");
		dialog.findViewById(R.id.findpassword_finded).performClick();
		// An address that does not match the user's is refused.
		waitForToast("email验证失败");

		((EditText) dialog.findViewById(R.id.findpassword_email)).setText("traveller@example.com");
		dialog.findViewById(R.id.findpassword_finded).performClick();
		waitForToast("发送邮件成功,注意查收邮件");
		String text = (String) server.first("mails", "to", "traveller@example.com").get("text");
		// The mail ends with the new password, which differs from the old one.
		assertTrue(text.endsWith((String) user.get("password")));
		assertFalse("secret1".equals(user.get("password")));
	}

	@Test
	public void aNewlyRegisteredUserCanLogIn() throws Exception {
		LoginActivity login = open();
		login.findViewById(R.id.single_register).performClick();
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterInfoActivity register = Robolectric.buildActivity(RegisterInfoActivity.class, request).setup().get();
		type(register, R.id.register_username, "newcomer");
		type(register, R.id.register_password, "secret2");
		type(register, R.id.register_rpassword, "secret2");
		type(register, R.id.register_email, "newcomer@example.com");
		register.findViewById(R.id.register_regist).performClick();
		// Waits for a dialog that has the confirm button, since the latest dialog may be another
		// one until registration answers.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.register_ok) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.register_ok).performClick();
		// Confirming closes registration with result code 2.
		assertEquals(2, shadowOf(register).getResultCode());

		shadowOf(login).receiveResult(request, 2, shadowOf(register).getResultIntent());
		// No name or password is typed here, so the login relies on what the registration result
		// handed back.
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> login.isFinishing());
		assertEquals("newcomer", context.getSharedPreferences("melroto", 0).getString("loginName", ""));
	}
}
