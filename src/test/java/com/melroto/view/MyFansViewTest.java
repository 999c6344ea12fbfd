/*
 * Robolectric test of the fans screen, reached from the third row of the More list. It seeds
 * twelve fans, pages them ten at a time, opens the newest fan's place and profile, and removes
 * that fan so the list reloads from the server.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melroto.server.TestData;

/** One's fans, from the More tab's third row: paged, a fan's profile, and removing a fan. */
public class MyFansViewTest extends ServerTestCase {
	@Test
	public void theMoreTabListsOnesFansPagedAndRemovesOne() throws Exception {
		// fan ends as fan11, the last one added, who is the newest fan and the only one with a
		// post.
		Map<String, Object> me = addUser("me"), fan = null;
		for (int i = 0; i < 12; i++) {
			fan = addUser("fan" + i);
			server.add("follows", "userId", fan.get("id"), "targetId", me.get("id"));
		}
		TestData.addBlog(server, fan.get("id"), TestData.addPoint(server, "116.39", "39.9", "天安门").get("pointId"), "地点", "hello");
		loginAs(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.showMoreTab(main);
		ListView more = main.findViewById(R.id.more_listview);
		// Row 2 starts MyFansView, and the screen is built from that same intent.
		more.getAdapter().getView(2, null, more).performClick();
		MyFansView fans = Robolectric.buildActivity(MyFansView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = fans.findViewById(R.id.fansInfolist);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 pairs the newest fan with the text of that fan's latest post.
		assertEquals("fan11 hello", text(row, R.id.wbuser) + " " + text(row, R.id.wbtext));

		row.findViewById(R.id.weizhi).performClick();
		// Nothing has started right after the click, so the test waits for the place lookup.
		assertNull(shadowOf(fans).peekNextStartedActivity()); // the place is asked for off the main thread
		waitUntil(() -> shadowOf(fans).peekNextStartedActivity() != null);
		// The latitude is sent as an int in millionths: 39.9 × 1,000,000 = 39900000.
		assertEquals(39900000, shadowOf(fans).getNextStartedActivity().getIntExtra("latDouble", 0));

		row.findViewById(R.id.wbicon).performClick();
		// Here isFocus is "0" because me does not follow this fan back, and flag is 2.
		Intent profile = shadowOf(fans).getNextStartedActivityForResult().intent;
		assertEquals(fan.get("id") + " 0 2", profile.getStringExtra("targetId") + " " + profile.getStringExtra("isFocus") + " "
				+ profile.getIntExtra("flag", 0));

		// after a removal the list reloads, and paging goes on
		row.findViewById(R.id.removeFansBtn).performClick();
		waitUntil(() -> "已移除粉丝".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 10);
		assertTrue(server.find("follows", "userId", fan.get("id")).isEmpty());
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 11);
	}
}
