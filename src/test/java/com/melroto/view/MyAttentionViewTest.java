/*
 * Robolectric tests of the attention tab. One list shows followed points, paged ten at a time, and
 * the other shows posts of followed users. The follow buttons toggle rows in the server's
 * pointFollows and follows tables, and their labels track each reply. Refresh reloads the first
 * page and resets paging. A follow made on the detail screen comes back as an activity result and
 * marks only rows by that author. The static helpers title and followInDetail are also used by
 * other test classes in this package.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melroto.common.ApplicationContext;
import com.melroto.model.BlogPoint;
import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

/** The attention tab: followed points on the left, posts of followed users on the right. */
public class MyAttentionViewTest extends ServerTestCase {
	/**
	 * The logged-in user and the author who fills the lists, both recreated before each test.
	 */
	Map<String, Object> me, amy;

	@Before
	public void users() throws Exception {
		me = addUser("me");
		amy = addUser("amy");
		loginAs(me);
	}

	static String label(Button b) {
		return b.getText().toString();
	}

	/** The title of the post the screen opened last. */
	static String title(Activity a) {
		// Posts are opened for result, with the MicroBlog serialized under "MicroBlog".
		// getNextStartedActivityForResult removes the entry it returns, so each call reads the
		// next start.
		return ((MicroBlog) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("MicroBlog")).getTitle();
	}

	/** Follows the author on the detail screen the host opened, and hands the host the detail's result. */
	static void followInDetail(Activity host, Intent detail) throws Exception {
		// The detail screen is built from the host's own intent, so it shows the same post.
		PointDetailBlogActivity d = Robolectric.buildActivity(PointDetailBlogActivity.class, detail).setup().get();
		d.findViewById(R.id.attentiond_user).performClick();
		// The follow reply arrives off the main thread, so the test waits for its toast before
		// going back.
		waitUntil(() -> "关注好友成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.back2list).performClick();
		// receiveResult passes the detail's result code and intent to the host's onActivityResult.
		// Without it the host's rows would keep their old follow marks.
		shadowOf(host).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void followedPointsArePagedUnfollowedFollowedAgainRefreshedAndShownOnTheMap() throws Exception {
		// Twelve points, each with one post by amy and each followed by me. The list therefore
		// needs a first page of ten and a second of two.
		for (int i = 0; i < 12; i++) {
			Object point = TestData.addPoint(server, "116." + i, "39.9", "p" + i).get("pointId");
			TestData.addBlog(server, amy.get("id"), point, "翠湖公园北门看海鸥", "at " + i);
			server.add("pointFollows", "userId", me.get("id"), "pointId", point);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyotAttention).performClick();
		final ListView points = main.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> points.getAdapter().getCount() == 10);
		scrollToEndOfflineThenOnline(context, points);
		waitUntil(() -> points.getAdapter().getCount() == 12);
		View row = points.getAdapter().getView(0, null, points);
		// Row 0 is the newest point, with text "at 11" and its author amy.
		assertEquals("at 11 amy", text(row, R.id.wbtext) + " " + text(row, R.id.wbuser));
		final Button b = row.findViewById(R.id.deletAttention);
		// Each click flips both the server count (12 to 11 to 12 to 11) and the button label.
		// Waiting on both shows that the label changes with the server reply.
		b.performClick();
		waitUntil(() -> server.find("pointFollows").size() == 11 && "关注".equals(label(b)));
		b.performClick();
		waitUntil(() -> server.find("pointFollows").size() == 12 && "取消关注".equals(label(b)));
		b.performClick();
		waitUntil(() -> server.find("pointFollows").size() == 11 && "关注".equals(label(b)));

		// after 刷新 the rows are the followed points, all eleven reachable
		shadowOf(main).clickMenuItem(MainActivity.REFRESH);
		waitUntil(() -> points.getAdapter().getCount() == 10);
		row = points.getAdapter().getView(0, null, points);
		assertEquals("at 10 取消关注", text(row, R.id.wbtext) + " " + label(row.findViewById(R.id.deletAttention)));
		scrollToEnd(points);
		waitUntil(() -> points.getAdapter().getCount() == 11);
		points.performItemClick(row, 0, 0);
		assertEquals("翠湖公园北门看海鸥", title(main));

		// The icon jumps to the map tab (child 0) and stores the point in ApplicationContext under
		// "mBlogPointLst". Its first entry is at 116.10, 39.9.
		row.findViewById(R.id.imgIcon).performClick();
		assertEquals(0, main.getVfContent().getDisplayedChild());
		BlogPoint shown = ((List<BlogPoint>) ApplicationContext.getAttribute("mBlogPointLst")).get(0);
		assertEquals("116.10 39.9", shown.getX() + " " + shown.getY());
	}

	@Test
	public void aFollowedPointRowShowsItsOwnPictureMarkTellsTheUnfollowAndUndoesARefusedOne() throws Exception {
		Object plain = TestData.addPoint(server, "116.1", "39.9", "p").get("pointId");
		TestData.addBlog(server, amy.get("id"), plain, "洱海", "plain");
		Object pic = TestData.addPoint(server, "116.2", "39.9", "q").get("pointId");
		// The extra arguments give this post the picture "p.png". It is row 0, so the image must
		// be visible there.
		TestData.addBlog(server, amy.get("id"), pic, "with picture", "p.png", "0");
		server.add("pointFollows", "userId", me.get("id"), "pointId", plain);
		server.add("pointFollows", "userId", me.get("id"), "pointId", pic);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyotAttention).performClick();
		final ListView points = main.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> points.getAdapter().getCount() == 2);
		View row = points.getAdapter().getView(0, null, points);
		assertEquals(View.VISIBLE, row.findViewById(R.id.wbimage).getVisibility());
		// Row 1 is drawn into row 0's view as convertView and must hide the image again, so a
		// recycled view does not keep the previous picture.
		assertEquals(View.GONE, points.getAdapter().getView(1, row, points).findViewById(R.id.wbimage).getVisibility());
		points.getAdapter().getView(0, null, points).findViewById(R.id.deletAttention).performClick();
		waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		// unfollowed elsewhere meanwhile: the server refuses, and the row stays followed
		server.remove("pointFollows", "pointId", plain);
		points.getAdapter().getView(1, null, points).findViewById(R.id.deletAttention).performClick();
		waitUntil(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", label(points.getAdapter().getView(1, null, points).findViewById(R.id.deletAttention)));
	}

	@Test
	public void postsOfFollowedUsersUnfollowAndFollowTheirAuthorAndOpenTheirProfile() throws Exception {
		// Me follows amy, so her posts fill the followed-users list.
		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		// Nine older posts plus two newer ones give eleven: a page of ten, then one more.
		for (int i = 0; i < 9; i++) {
			TestData.addBlog(server, amy.get("id"), "0", "旧" + i, "old " + i);
		}
		TestData.addBlog(server, amy.get("id"), "0", "洱海", "amy post");
		TestData.addBlog(server, amy.get("id"), "0", "翠湖公园北门看海鸥", "amy walk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyotAttention).performClick();
		int w = main.getWindowManager().getDefaultDisplay().getWidth();
		// A touch at three quarters of the width lands on the right half of the switch, which
		// shows the followed users' posts.
		main.findViewById(R.id.myTwoAttention).dispatchTouchEvent(down(w * 3 / 4, 10));
		final ListView posts = main.findViewById(R.id.attentionsFriendlist);
		waitUntil(() -> posts.getAdapter().getCount() == 10);
		// Row 1 is the second newest post, "amy post", shown with its title.
		View row = posts.getAdapter().getView(1, null, posts);
		assertEquals("amy post 洱海", text(row, R.id.wbtext) + " " + text(row, R.id.pointtext));
		final Button b = row.findViewById(R.id.deletAttention);
		b.performClick();
		waitUntil(() -> server.find("follows").isEmpty() && "关注".equals(label(b)));
		b.performClick();
		waitUntil(() -> server.find("follows").size() == 1 && "取消关注".equals(label(b)));
		// the row drawn again shows the follow the server holds
		assertEquals("取消关注", label(posts.getAdapter().getView(1, null, posts).findViewById(R.id.deletAttention)));
		posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
		assertEquals("翠湖公园北门看海鸥", title(main));

		// The author's icon opens the profile for result with targetId amy, isFocus "1" because me
		// follows her, and flag 3.
		row.findViewById(R.id.wbicon).performClick();
		Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(amy.get("id") + " 1 3", profile.getStringExtra("targetId") + " " + profile.getStringExtra("isFocus") + " "
				+ profile.getIntExtra("flag", 0));

		// after 刷新 the next page is again the second
		scrollToEndOfflineThenOnline(context, posts);
		waitUntil(() -> posts.getAdapter().getCount() == 11);
		shadowOf(main).clickMenuItem(MainActivity.REFRESH);
		waitUntil(() -> posts.getAdapter().getCount() == 10);
		scrollToEnd(posts);
		waitUntil(() -> posts.getAdapter().getCount() == 11);
	}

	@Test
	public void aFollowFromAPointsPostMarksOnlyThatAuthorsPoints() throws Exception {
		Map<String, Object> bob = addUser("bob");
		// Three followed points, with posts by amy, bob and amy in that order.
		for (Map<String, Object> author : Arrays.asList(amy, bob, amy)) {
			Object point = TestData.addPoint(server, "116.3", "39.9", "p").get("pointId");
			TestData.addBlog(server, author.get("id"), point, "t", "by " + author.get("id"));
			server.add("pointFollows", "userId", me.get("id"), "pointId", point);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyotAttention).performClick();
		final ListView points = main.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> points.getAdapter().getCount() == 3);
		points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
		followInDetail(main, shadowOf(main).getNextStartedActivityForResult().intent); // amy, on rows 0 and 2
		String shown = "";
		for (int i = 0; i < 3; i++) {
			// Each row is opened again and its post's attention flag is appended. "101" means only
			// amy's rows took the follow.
			points.performItemClick(points.getAdapter().getView(i, null, points), i, 0);
			shown += ((MicroBlog) shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("MicroBlog"))
					.getAttentionUser();
		}
		assertEquals("101", shown);
	}
}
