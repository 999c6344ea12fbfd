package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

/** The micro-blog tab: one's counts and posts, paged; a post opens, one deleted there leaves the list, and 刷新 reloads it. */
public class MyMicroBlogViewTest extends ServerTestCase {
	@Test
	public void showsCountsAndPagedPostsWhichOpenAndLeaveWhenDeleted() throws Exception {
		Map<String, Object> me = addUser("me"), amy = addUser("amy");
		Object point = TestData.addPoint(server, "116.39", "39.9", "天安门").get("pointId");
		for (int i = 0; i < 11; i++) {
			TestData.addBlog(server, me.get("id"), point, "翠湖公园北门看海鸥", "post " + i);
		}
		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		server.add("follows", "userId", amy.get("id"), "targetId", me.get("id"));
		server.add("pointFollows", "userId", me.get("id"), "pointId", point);
		loginAs(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyotMicroBlog).performClick();
		View tab = main.getMicroBlogView();
		final ListView list = tab.findViewById(R.id.Msglist);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		assertEquals("2 11 1", text(tab, R.id.myFocus) + " " + text(tab, R.id.myWeibo) + " " + text(tab, R.id.myfans));
		// one without a nickname is named by login name, in the header and on each post
		assertEquals("me me", text(tab, R.id.miniName) + " " + text(list.getAdapter().getView(0, null, list), R.id.wbuser));
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> list.getAdapter().getCount() == 11);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		MicroBlog post = (MicroBlog) detail.getSerializableExtra("MicroBlog");
		assertEquals("post 10 翠湖公园北门看海鸥", post.getText() + " " + post.getTitle());
		PointDetailBlogActivityTest.deleteThere(main, detail);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("post 9 10", text(list.getAdapter().getView(0, null, list), R.id.wbtext) + " " + text(tab, R.id.myWeibo));

		// posts deleted elsewhere: 刷新 leaves none of them, and the header still counts amy and the point
		server.remove("blogs", "ownerId", me.get("id"));
		shadowOf(main).clickMenuItem(MainActivity.REFRESH);
		waitUntil(() -> "0".equals(text(tab, R.id.myWeibo)));
		assertEquals("0 2", list.getAdapter().getCount() + " " + text(tab, R.id.myFocus));
	}
}
