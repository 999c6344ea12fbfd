/*
 * Robolectric tests of the main screen, run against the test server. On first start a fresh login
 * is asked whether to bind Sina Weibo. The bottom tabs switch the content flipper and decide
 * whether the refresh menu item exists, and the More tab leads to the personal centre, settings
 * and logout. Each test seeds users through the ServerTestCase helpers and logs in. It then builds
 * MainActivity with setup(), so the whole create, start and resume cycle runs before any view is
 * clicked.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

public class MainActivityTest extends ServerTestCase {

	/**
	 * The More tab takes two clicks. The first opens a popup, and popuView must exist by then. The
	 * second entry of that popup then switches the flipper to child 4.
	 */
	static void showMoreTab(MainActivity main) {
		main.findViewById(R.id.lyotMore).performClick();
		main.popuView.findViewById(R.id.layout_popu2).performClick();
	}

	@Test
	public void opensItsTabsAndAsksOnceToBindSina() throws Exception {
		Map<String, Object> user = addUser("traveller");
		loginAs(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The bind question appears on the first start. Answering yes syncs and sets the user's
		// sync field to "1", so the second build at the end of the test gets the location message
		// instead.
		assertEquals("是否绑定新浪微博?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "同步微博成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", user.get("sync"));

		RoboMenu menu = new RoboMenu(context);
		// The menu is created once, before any tab is chosen. It starts without REFRESH, and the
		// activity adds or drops that item on this same menu as tabs change.
		main.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(MainActivity.REFRESH));
		// Tabs and expected flipper children pair by index: the micro-blog tab shows child 2,
		// attention 3, search 1 and main 0. Only children 2 and 3 carry REFRESH.
		int[] tabs = { R.id.lyotMicroBlog, R.id.lyotAttention, R.id.lyotSreach, R.id.lyotMain };
		int[] children = { 2, 3, 1, 0 };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(children[i], main.getVfContent().getDisplayedChild());
			assertEquals(children[i] == 2 || children[i] == 3, menu.findItem(MainActivity.REFRESH) != null);
		}
		showMoreTab(main);
		assertEquals(4, main.getVfContent().getDisplayedChild());
		assertEquals("traveller", text(main.getWindow().getDecorView(), R.id.txtUsername));

		// Back is sent straight to onKeyDown. Instead of finishing, it asks for confirmation.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(" 确定要退出吗? ", message());

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(context.getString(R.string.locationMsg), message());
	}

	@Test
	public void theMoreTabOpensSettingsAndLogsOut() throws Exception {
		loginAs(addUser("traveller"));
		// The loginMyself flag is set here so the test can later see logout clear it.
		context.getSharedPreferences("status", 0).edit().putBoolean("loginMyself", true).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		showMoreTab(main);
		ListView rows = (ListView) main.findViewById(R.id.more_listview);
		// The row views come from the adapter with no convertView and are clicked directly. Row 0
		// opens the personal centre and row 5 the settings.
		rows.getAdapter().getView(0, null, rows).performClick(); // each row opens what its icon shows
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		rows.getAdapter().getView(5, null, rows).performClick();
		assertEquals(SystemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Running the activity back through restart and resume must redraw the username on the
		// More tab.
		c.pause().stop().restart().start().resume(); // back from the settings
		assertEquals("traveller", text(main.getWindow().getDecorView(), R.id.txtUsername));

		// The readme view acts as logout. Confirming it finishes the activity, starts
		// LoginActivity, empties loginName in the "melroto" preferences and clears loginMyself.
		main.findViewById(R.id.readme).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", context.getSharedPreferences("melroto", 0).getString("loginName", ""));
		assertFalse(context.getSharedPreferences("status", 0).getBoolean("loginMyself", false));
	}
}
