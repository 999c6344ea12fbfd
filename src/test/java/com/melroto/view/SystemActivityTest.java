/*
 * Tests the settings screen against the test server. open waits until the user's params have
 * loaded into myParams. pick simulates a touch on the right part of the header, which opens a list
 * in bottomLayout, and then clicks one row of it. tap clicks a view inside the latest alert
 * dialog. Each test must call open before pick or tap.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

public class SystemActivityTest extends ServerTestCase {

	private SystemActivity open() throws Exception {
		SystemActivity system = Robolectric.setupActivity(SystemActivity.class);
		// The params load asynchronously, so fields read before they arrive would still be null.
		waitUntil(() -> system.myParams != null);
		return system;
	}

	/** Opens the settings list with a tap on the right half of the header, then picks a row. */
	private static void pick(SystemActivity system, int row) {
		// The touch lands at three quarters of myWidth, 10 pixels down. For example, a width of
		// 480 gives x = 360, inside the right half.
		system.findViewById(R.id.my_system_view).dispatchTouchEvent(down(system.myWidth * 3 / 4, 10));
		ListView list = (ListView) system.bottomLayout.findViewById(R.id.second_list_view);
		// The row index is passed as both position and id.
		list.performItemClick(null, row, row);
	}

	private static void tap(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	@Test
	public void loadsAndSavesTheCommentPrivateAndRecommendationSettings() throws Exception {
		Map<String, Object> user = addUser("traveller");
		loginAs(user);
		SystemActivity system = open();
		assertEquals(1, system.flag33);

		// Rows 0, 1 and 2 hold the comment, private message and recommendation settings, and each
		// save ends in its own toast.
		pick(system, 0);
		tap(R.id.comment_layot_2);
		waitUntil(() -> "设置评论信息成功".equals(ShadowToast.getTextOfLatestToast()));
		pick(system, 1);
		tap(R.id.comment_layot_2);
		waitUntil(() -> "设置私信信息成功".equals(ShadowToast.getTextOfLatestToast()));
		pick(system, 2);
		tap(R.id.recommend_layout_1);
		tap(R.id.recommend_layout_3);
		// Cancel must throw away the taps on layouts 1 and 3.
		tap(R.id.recommend_cancel); // leaves them as they were
		pick(system, 2);
		tap(R.id.recommend_layout_2);
		tap(R.id.recommend_ok);
		waitUntil(() -> "设置推荐信息成功".equals(ShadowToast.getTextOfLatestToast()));

		Map<String, Object> saved = server.first("params", "userId", user.get("id"));
		assertEquals("1", saved.get("commentFlag"));
		assertEquals("1", saved.get("privateFlag"));
		// Only recommend_layout_2 was tapped before OK, and only recom2 reads 0, so the cancelled
		// taps left no trace.
		assertEquals("1 0 1", saved.get("recom") + " " + saved.get("recom2") + " " + saved.get("recom3"));
		// Reopening the screen reloads the params from the server, which shows that the save is
		// read back.
		assertEquals(0, open().flag31);
	}

	@Test
	public void savingOfflineSaysTheNetworkIsDown() throws Exception {
		loginAs(addUser("traveller"));
		SystemActivity system = open();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(system, 0);
		tap(R.id.comment_layot_1);
		waitUntil(() -> "网络连接异常,请确认已经网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theHelpViewClosesOnATapInItsBottomEighth() throws Exception {
		loginAs(addUser("traveller"));
		SystemActivity system = open();
		system.bottomLeft.performClick();
		// Running the main looper's pending work lets the click's posted start take place before
		// the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(system).getNextStartedActivity();
		TravleHelpActivityTest.assertClosesOnlyOnATapInTheBottomEighth(
				Robolectric.buildActivity(MyViewActivity.class, intent).setup().get());
	}
}
