/*
 * Opens another user's profile and walks from its four counts into the lists they start, checking
 * counts, follow buttons and the results screens hand back. setUp gives amy two posts at one point
 * and a followed point, makes amy follow me and bob follow amy, then logs me in. Helpers chain
 * screens by hand: list opens the list a count starts, back presses the back key and returns the
 * result, and followInDetail opens a row's post, taps follow and feeds the detail's result to the
 * list, which is how follow changes reach a list.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

/** Another user's profile: counts, follow, private message, the four lists, and the result of the back key. */
public class PersonalDetailActivityTest extends ServerTestCase {
	/**
	 * Server rows read by key: amy owns the profile in most tests, and me is the logged-in user.
	 */
	Map<String, Object> me, amy, point;

	@Before
	public void users() throws Exception {
		me = addUser("me");
		amy = addUser("amy");
		point = TestData.addPoint(server, "116.39", "39.9", "天安门");
		// amy's second post is the newer one, so it is row 0 of her post list.
		TestData.addBlog(server, amy.get("id"), point.get("pointId"), "天安门", "amy 1");
		TestData.addBlog(server, amy.get("id"), point.get("pointId"), "天安门广场和故宫博物院", "amy 2");
		server.add("pointFollows", "userId", amy.get("id"), "pointId", point.get("pointId"));
		server.add("follows", "userId", amy.get("id"), "targetId", me.get("id"));
		// The fixture's counts for amy: 2 posts, 1 followed point, 1 followed user (me) and 1 fan
		// (bob).
		server.add("follows", "userId", addUser("bob").get("id"), "targetId", amy.get("id"));
		loginAs(me);
	}

	/** The profile of the user as a list row opens it: its row, the list's flag and whether it is followed. */
	private PersonalDetailActivity open(Object userId, int flag, String isFocus) throws Exception {
		Intent i = new Intent(context, PersonalDetailActivity.class).putExtra("targetId", String.valueOf(userId))
				.putExtra("position", 3).putExtra("flag", flag).putExtra("isFocus", isFocus);
		final PersonalDetailActivity p = Robolectric.buildActivity(PersonalDetailActivity.class, i).setup().get();
		// The profile loads asynchronously; a non-empty post count marks it as loaded.
		waitUntil(() -> text(p.getWindow().getDecorView(), R.id.blogCount).length() > 0);
		return p;
	}

	static int rows(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	/** The list the profile's count opens. */
	private static <T extends Activity> T list(PersonalDetailActivity p, int count, Class<T> c) {
		p.findViewById(count).performClick();
		// The count's layout starts its list for a result, and that intent is built into the given
		// class.
		return Robolectric.buildActivity(c, shadowOf(p).getNextStartedActivityForResult().intent).setup().get();
	}

	private static Intent back(Activity a) {
		// Only the key-down event is sent; the result the activity set is read from its shadow.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return shadowOf(a).getResultIntent();
	}

	/** Opens the row's post, taps its follow button and goes back, handing the list the detail's result. */
	private static void followInDetail(Activity list, ListView rows, int row, String toast) throws Exception {
		// The row click goes through the list's item listener, which starts the detail.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		PointDetailBlogActivity d = Robolectric.buildActivity(PointDetailBlogActivity.class, detail).setup().get();
		d.findViewById(R.id.attentiond_user).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		back(d);
		// The detail's code and intent are handed to the list as its returning result.
		shadowOf(list).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void showsTheCountsFollowsWritesAndTellsTheFansListTheFollowStateOnBack() throws Exception {
		PersonalDetailActivity p = open(amy.get("id"), 2, "0");
		View d = p.getWindow().getDecorView();
		// The name and four counts match the fixture: 2 posts, 1 point, 1 followed user and 1 fan.
		assertEquals("amy 2 1 1 1", text(d, R.id.p_userName) + " " + text(d, R.id.blogCount) + " "
				+ text(d, R.id.blogPointCount) + " " + text(d, R.id.personalCount) + " " + text(d, R.id.fansCount));
		p.findViewById(R.id.attentionfromuser).performClick();
		waitUntil(() -> "关注好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// Following amy raises her fan count from 1 to 2 and stores one follow from me to amy.
		assertEquals("2", text(d, R.id.fansCount));
		assertEquals(1, server.find("follows", "userId", me.get("id"), "targetId", amy.get("id")).size());

		p.findViewById(R.id.addpersenalblog).performClick();
		assertEquals(amy.get("id"), shadowOf(p).getNextStartedActivity().getStringExtra("receiverId"));

		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key answers with code 2, the position it was opened with, and attentionUser
		// true for the list to update that row.
		assertEquals(2, shadowOf(p).getResultCode());
		Intent back = shadowOf(p).getResultIntent();
		assertEquals("3 true", back.getIntExtra("position", 0) + " " + back.getBooleanExtra("attentionUser", false));

		// unfollowing from a fresh profile
		p = open(amy.get("id"), 3, "1");
		// Opened with isFocus 1, the same button unfollows and leaves me no follows.
		p.findViewById(R.id.attentionfromuser).performClick();
		waitUntil(() -> "取消关注好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.find("follows", "userId", me.get("id")).isEmpty());
	}

	@Test
	public void opensTheUsersPostsFollowedPointsFollowedUsersAndFans() throws Exception {
		// A post by me and one by bob, both at point 0, feed the followed-users list and the fans'
		// place check below.
		TestData.addBlog(server, me.get("id"), "0", "t", "mine");
		TestData.addBlog(server, server.first("users", "loginName", "bob").get("id"), "0", "t", "bob's");
		PersonalDetailActivity p = open(amy.get("id"), 1, "1");
		int[] layouts = { R.id.blogCountLayout, R.id.blogPointCountLayout, R.id.personalCountLayout, R.id.fansCountLayout };
		int[] lists = { R.id.Msglist, R.id.attentionsPointlist, R.id.attentionsFriendlist, R.id.fansInfolist };
		// Expected rows: amy's 2 posts, 1 followed point, 1 followed user (me) and 1 fan (bob).
		final int[] expected = { 2, 1, 1, 1 };
		final Activity[] opened = new Activity[4];
		for (int i = 0; i < 4; i++) {
			p.findViewById(layouts[i]).performClick();
			Intent next = shadowOf(p).getNextStartedActivityForResult().intent;
			// The class is read from the started intent, so each count shows which list it opens.
			opened[i] = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			final int k = i, list = lists[i];
			waitUntil(() -> rows(opened[k], list) == expected[k]);
		}
		View blogs = opened[0].getWindow().getDecorView();
		assertEquals("amy 2 2 1", text(blogs, R.id.miniName) + " " + text(blogs, R.id.myFocus) + " "
				+ text(blogs, R.id.myWeibo) + " " + text(blogs, R.id.myfans));
		ListView posts = opened[0].findViewById(R.id.Msglist);
		posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
		Intent detail = shadowOf(opened[0]).getNextStartedActivity();
		// Row 0 is amy's newer post, opened with flag 1023.
		assertEquals("1023 amy 2", detail.getIntExtra("flag", 0) + " " + ((MicroBlog) detail.getSerializableExtra("MicroBlog")).getText());
		ListView friends = opened[2].findViewById(R.id.attentionsFriendlist);
		View friend = friends.getAdapter().getView(0, null, friends);
		// amy follows me, so her followed-users list shows my post with its title.
		assertEquals("mine t", text(friend, R.id.wbtext) + " " + text(friend, R.id.pointtext));
		// amy's fans are not mine to remove, her followed points not mine to unfollow
		ListView fans = opened[3].findViewById(R.id.fansInfolist);
		assertEquals(View.GONE, fans.getAdapter().getView(0, null, fans).findViewById(R.id.removeFansBtn).getVisibility());
		fans.getAdapter().getView(0, null, fans).findViewById(R.id.weizhi).performClick(); // bob's post has no place
		assertNull(ShadowToast.getTextOfLatestToast()); // asked for off the main thread
		// The failure toast comes only once the asynchronous request ends.
		waitUntil(() -> "读取数据失败,请稍候再试!".equals(ShadowToast.getTextOfLatestToast()));
		ListView points = opened[1].findViewById(R.id.attentionsPointlist);
		View row = points.getAdapter().getView(0, null, points);
		// The point name is cut to its first 7 characters plus an ellipsis: the 11-character title
		// shows as 天安门广场和故….
		assertEquals("天安门广场和故… amy", text(row, R.id.pointtext) + " " + text(row, R.id.wbuser));
		// Another user's followed points offer no unfollow button.
		assertEquals(View.GONE, row.findViewById(R.id.deletAttention).getVisibility());
	}

	@Test
	public void aFollowDroppedInTheUsersFollowedUsersListStaysWhenItsRowIsDrawnAgain() throws Exception {
		Map<String, Object> cat = addUser("cat");
		TestData.addBlog(server, cat.get("id"), "0", "t", "cat 1");
		server.add("follows", "userId", amy.get("id"), "targetId", cat.get("id"));
		server.add("follows", "userId", me.get("id"), "targetId", cat.get("id"));
		PersonalDetailActivity p = open(amy.get("id"), 1, "1");
		p.findViewById(R.id.personalCountLayout).performClick();
		AttentionFriendList list = Robolectric.buildActivity(AttentionFriendList.class, shadowOf(p).getNextStartedActivityForResult().intent).setup().get();
		final ListView posts = list.findViewById(R.id.attentionsFriendlist);
		waitUntil(() -> rows(list, R.id.attentionsFriendlist) == 1);
		posts.getAdapter().getView(0, null, posts).findViewById(R.id.deletAttention).performClick();
		waitUntil(() -> server.find("follows", "userId", me.get("id")).isEmpty());
		// Runs the pending main-thread work, so the list's update lands before the row is drawn
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		// The redrawn row shows the follow label, so the dropped follow is kept by the list, not
		// only on the old view.
		assertEquals("关注", ((Button) posts.getAdapter().getView(0, null, posts).findViewById(R.id.deletAttention)).getText());
	}

	@Test
	public void onesOwnPostDeletedFromOnesPostListLeavesIt() throws Exception {
		TestData.addBlog(server, me.get("id"), point.get("pointId"), "t", "mine");
		// My own profile and post list; its row opens a detail with flag 9.
		PersonalDetailActivity p = open(me.get("id"), 1, "0");
		p.findViewById(R.id.blogCountLayout).performClick();
		MicroBlogList list = Robolectric.buildActivity(MicroBlogList.class,
				shadowOf(p).getNextStartedActivityForResult().intent).setup().get();
		ListView posts = list.findViewById(R.id.Msglist);
		waitUntil(() -> posts.getAdapter().getCount() == 1);
		posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(9, detail.getIntExtra("flag", 0)); // the flag of one's own posts, whose detail reports a delete
		// Result code 5 with position 0 reports a delete: the row leaves and the post count goes
		// from 1 to 0.
		shadowOf(list).receiveResult(detail, 5, new Intent().putExtra("position", 0));
		assertEquals(0, posts.getAdapter().getCount());
		assertEquals("0", text(list.getWindow().getDecorView(), R.id.myWeibo));
	}

	@Test
	public void aFollowDroppedInAPostOfTheUsersListOutlastsItsNextPage() throws Exception {
		// Nine more posts give amy 11: the first page shows 10, and the 11th comes on scrolling.
		for (int i = 0; i < 9; i++) {
			TestData.addBlog(server, amy.get("id"), point.get("pointId"), "天安门", "amy more");
		}
		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		MicroBlogList list = list(open(amy.get("id"), 1, "1"), R.id.blogCountLayout, MicroBlogList.class);
		final ListView posts = list.findViewById(R.id.Msglist);
		waitUntil(() -> posts.getAdapter().getCount() == 10);
		assertEquals("amy", text(posts.getAdapter().getView(0, null, posts), R.id.wbuser));
		// The unfollow in row 0's detail also holds for the page loaded later: row 10 opens with
		// attentionUser 0, and the list's back result carries 0.
		followInDetail(list, posts, 0, "取消关注好友成功");
		scrollToEnd(posts);
		waitUntil(() -> posts.getAdapter().getCount() == 11);
		posts.performItemClick(posts.getAdapter().getView(10, null, posts), 10, 0);
		assertEquals("0", ((MicroBlog) shadowOf(list).getNextStartedActivity().getSerializableExtra("MicroBlog")).getAttentionUser());
		assertEquals("0", back(list).getStringExtra("attentionUser"));
	}

	@Test
	public void aUsersPostListCountsFansAcrossItsPostsAndTellsOnlyItsOwnFollowState() throws Exception {
		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		MicroBlogList list = list(open(amy.get("id"), 1, "1"), R.id.blogCountLayout, MicroBlogList.class);
		final ListView posts = list.findViewById(R.id.Msglist);
		waitUntil(() -> posts.getAdapter().getCount() == 2);
		followInDetail(list, posts, 0, "取消关注好友成功");
		followInDetail(list, posts, 1, "关注好友成功");
		assertEquals("2", text(list.getWindow().getDecorView(), R.id.myfans)); // bob and me
		back(list);
		// cat, unfollowed, has no posts: his list counts whom he follows and tells nothing of amy's follow
		Object cat = addUser("cat").get("id");
		server.add("follows", "userId", cat, "targetId", amy.get("id"));
		// With no posts the list toasts that its data is empty, yet shows cat's 1 followed user,
		// and its back result has no attentionUser extra.
		MicroBlogList cats = list(open(cat, 1, "0"), R.id.blogCountLayout, MicroBlogList.class);
		waitUntil(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(cats.getWindow().getDecorView(), R.id.myFocus));
		assertNull(back(cats).getStringExtra("attentionUser"));
	}

	@Test
	public void aProfileOpenedFromAPostOfTheUsersListHandsItsFanCountBackByTheArrow() throws Exception {
		// This profile is reached from a post detail's portrait, three screens deep.
		MicroBlogList list = list(open(amy.get("id"), 1, "0"), R.id.blogCountLayout, MicroBlogList.class);
		final ListView posts = list.findViewById(R.id.Msglist);
		waitUntil(() -> posts.getAdapter().getCount() == 2);
		posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		PointDetailBlogActivity d = Robolectric.buildActivity(PointDetailBlogActivity.class, detail).setup().get();
		d.findViewById(R.id.userPortrait).performClick();
		Intent profile = shadowOf(d).getNextStartedActivityForResult().intent;
		final PersonalDetailActivity p = Robolectric.buildActivity(PersonalDetailActivity.class, profile).setup().get();
		waitUntil(() -> "1".equals(text(p.getWindow().getDecorView(), R.id.fansCount)));
		// amy followed in her followed points list
		p.findViewById(R.id.blogPointCountLayout).performClick();
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, 1010,
				new Intent().putExtra("attentionUser", "1"));
		// The arrow's result goes back by hand through the detail to the post list, which raises
		// the fan count from 1 to 2.
		p.findViewById(R.id.backtobefore).performClick();
		shadowOf(d).receiveResult(profile, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(list).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("2", text(list.getWindow().getDecorView(), R.id.myfans));
	}

	@Test
	public void followedPointListsTellOnlyTheirOwnFollowStateHandOnTheAuthorsAndEmptyOnRefresh() throws Exception {
		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		// amy's followed-points list, with me following her: an unfollow in its one row's detail
		// makes the back result carry attentionUser 0.
		AttentionPointList amys = list(open(amy.get("id"), 1, "1"), R.id.blogPointCountLayout, AttentionPointList.class);
		final ListView rows = amys.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		followInDetail(amys, rows, 0, "取消关注好友成功"); // amy's own post
		assertEquals("0", back(amys).getStringExtra("attentionUser"));

		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		server.add("pointFollows", "userId", me.get("id"), "pointId", point.get("pointId"));
		AttentionPointList mine = list(open(me.get("id"), 1, "0"), R.id.blogPointCountLayout, AttentionPointList.class);
		final ListView mineRows = mine.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> mineRows.getAdapter().getCount() == 1);
		// the point unfollowed on a row: the row's post still opens with amy followed
		View row = mineRows.getAdapter().getView(0, null, mineRows);
		// Unfollowing the point leaves the row in place, with amy still followed.
		row.findViewById(R.id.deletAttention).performClick();
		waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		mineRows.performItemClick(row, 0, 0);
		assertEquals("1", ((MicroBlog) shadowOf(mine).getNextStartedActivity().getSerializableExtra("MicroBlog")).getAttentionUser());
		// 刷新 brings no row and leaves none
		shadowOf(mine).clickMenuItem(AttentionPointList.MENU_Refresh);
		waitUntil(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(mine, R.id.attentionsPointlist));
		assertNull(back(mine).getStringExtra("attentionUser"));
	}

	@Test
	public void eachRowOfOnesFollowedPointsShowsItsOwnPictureMarkAndFollowState() throws Exception {
		Object second = TestData.addPoint(server, "116.40", "39.91", "故宫").get("pointId");
		// Only this second post has a picture, p.png, so exactly one row shows the image.
		TestData.addBlog(server, amy.get("id"), second, "amy 3", "p.png", "0");
		server.add("pointFollows", "userId", me.get("id"), "pointId", point.get("pointId"));
		server.add("pointFollows", "userId", me.get("id"), "pointId", second);
		AttentionPointList mine = list(open(me.get("id"), 1, "0"), R.id.blogPointCountLayout, AttentionPointList.class);
		final ListView rows = mine.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.wbimage).getVisibility());
		// Row 1 is drawn into row 0's view, so the reused view must drop the image the earlier row
		// showed.
		assertEquals(View.GONE, rows.getAdapter().getView(1, row, rows).findViewById(R.id.wbimage).getVisibility());
		// amy, whom I do not follow, wrote both posts
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.deletAttention).performClick();
		// Each unfollow removes one point follow. The second is awaited by the toast count rising
		// past its earlier value.
		waitUntil(() -> server.find("pointFollows", "userId", me.get("id")).size() == 1
				&& "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		int toasts = ShadowToast.shownToastCount();
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.deletAttention).performClick();
		waitUntil(() -> server.find("pointFollows", "userId", me.get("id")).isEmpty() && ShadowToast.shownToastCount() > toasts);
		// a follow again that the server refuses, the point being gone, leaves the row unfollowed
		server.remove("points", "pointId", second);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.deletAttention).performClick();
		waitUntil(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.addattention_pic, shadowOf(rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.deletAttention).getBackground()).getCreatedFromResId());
	}

	@Test
	public void onesOwnFansListPagesOnAfterItsRefreshAndAFansRemoval() throws Exception {
		// amy gets 11 new fans on top of bob, 12 in all, and is logged in to see her own list.
		for (int i = 0; i < 11; i++) {
			server.add("follows", "userId", addUser("fan" + i).get("id"), "targetId", amy.get("id"));
		}
		loginAs(amy);
		PersonalDetailActivity p = open(amy.get("id"), 1, "0");
		p.findViewById(R.id.fansCountLayout).performClick();
		FansView fans = Robolectric.buildActivity(FansView.class, shadowOf(p).getNextStartedActivityForResult().intent).setup().get();
		final ListView list = fans.findViewById(R.id.fansInfolist);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		// First page 10; reaching the end offline, then online, brings the remaining 2.
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Refresh goes back to the first 10, and scrolling again brings 12.
		fans.findViewById(R.id.myfans_refresh).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Removing a fan reloads the first page, 10 of the 11 left, and one more scroll gives 11.
		list.getAdapter().getView(0, null, list).findViewById(R.id.removeFansBtn).performClick();
		waitUntil(() -> "已移除粉丝".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void onesFollowedPointsAskAgainForAPageAskedOfflineAndAFollowMarksOnlyThatAuthorsPoints() throws Exception {
		Object cat = addUser("cat").get("id");
		for (int i = 0; i < 11; i++) {
			// Eleven points, one post each, all followed by me; the post at i 9 is cat's and the
			// rest are amy's.
			Object p = TestData.addPoint(server, "116." + i, "39.9", "p" + i).get("pointId");
			TestData.addBlog(server, i == 9 ? cat : amy.get("id"), p, "t", "at " + i);
			server.add("pointFollows", "userId", me.get("id"), "pointId", p);
		}
		AttentionPointList mine = list(open(me.get("id"), 1, "0"), R.id.blogPointCountLayout, AttentionPointList.class);
		final ListView rows = mine.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> rows.getAdapter().getCount() == 10);
		scrollToEndOfflineThenOnline(context, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 11);
		// Following amy from row 0 marks only her rows: rows 0 to 2 open with 1, 0, 1, row 1 being
		// cat's.
		followInDetail(mine, rows, 0, "关注好友成功"); // amy, on rows 0 and 2
		String shown = "";
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
			shown += ((MicroBlog) shadowOf(mine).getNextStartedActivity().getSerializableExtra("MicroBlog")).getAttentionUser();
		}
		assertEquals("101", shown);
	}

	@Test
	public void theUsersFollowedUsersPostsAskAgainForAPageAskedOffline() throws Exception {
		for (int i = 0; i < 11; i++) {
			TestData.addBlog(server, me.get("id"), "0", "t", "mine " + i);
		}
		AttentionFriendList list = list(open(amy.get("id"), 1, "1"), R.id.personalCountLayout, AttentionFriendList.class);
		final ListView posts = list.findViewById(R.id.attentionsFriendlist);
		waitUntil(() -> posts.getAdapter().getCount() == 10);
		scrollToEndOfflineThenOnline(context, posts);
		waitUntil(() -> posts.getAdapter().getCount() == 11);
	}
}
