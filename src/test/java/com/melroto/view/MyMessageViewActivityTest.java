/*
 * Robolectric tests of the message centre. Its four tabs sit in a flipper: private conversations,
 * @-me, comments on my posts and system messages. A tab loads only when it is first chosen, by a
 * touch on the tab strip. Refresh reloads the current tab from its first page. Tests seed the
 * server first and then call open(), because the first tab loads as the activity starts.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

/** The message centre and its four tabs: private conversations, @-me, comments on my posts, system messages. */
public class MyMessageViewActivityTest extends ServerTestCase {
	Map<String, Object> me, amy;
	/**
	 * Set by open(); each test builds a fresh activity after seeding.
	 */
	MyMessageViewActivity activity;

	@Before
	public void users() throws Exception {
		me = addUser("me");
		amy = addUser("amy");
		loginAs(me);
	}

	void open() {
		activity = Robolectric.buildActivity(MyMessageViewActivity.class,
				new Intent(context, MyMessageViewActivity.class)).setup().get();
	}

	/** A finger on the tab strip over tab i. */
	void tab(int i) {
		// The strip is split into four equal parts, and the touch lands at the centre of part i.
		// With a 480-wide display, w is 120 and tab 2 is touched at x = 300.
		int w = activity.getWindowManager().getDefaultDisplay().getWidth() / 4;
		activity.findViewById(R.id.imageView_msg).dispatchTouchEvent(down(w * i + w / 2, 10));
	}

	int rows(int listId) {
		ListView l = activity.findViewById(listId);
		// The method returns -1 while the list or its adapter does not exist yet. This lets
		// waitUntil poll before a tab has loaded and tells not-loaded apart from empty.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	@Test
	public void eachTabLoadsWhenFirstChosenAndRefreshReloadsTheCurrentOne() throws Exception {
		server.add("privateMsgs", "msgId", "m1", "userId", amy.get("id"), "receiverId", me.get("id"), "msg", "hi", "time", "t");
		open();
		waitUntil(() -> rows(R.id.privateMsglist) == 1);
		// The system tab has not been chosen, so it has not loaded.
		assertFalse(((SystemMsgView) activity.findViewById(R.id.systemMsgView)).isHasLoad());
		// A message sent by me also belongs in the list, so refreshing the first tab shows two.
		server.add("privateMsgs", "msgId", "m2", "userId", me.get("id"), "receiverId", "99", "msg", "yo", "time", "t");
		activity.findViewById(R.id.refresh_private).performClick();
		waitUntil(() -> rows(R.id.privateMsglist) == 2);
	}

	/** Taps row 0 of the conversation list and picks an item of its dialog. */
	Intent pick(ListView list, int item) {
		// Tapping row 0 opens an item dialog. Picking an item starts at most one activity, which
		// the method reads and removes from the queue.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aConversationOffersReplyProfileTalkAndDeletingIt() throws Exception {
		server.add("privateMsgs", "msgId", "m1", "userId", amy.get("id"), "receiverId", me.get("id"), "msg", "hi", "time", "t");
		open();
		waitUntil(() -> rows(R.id.privateMsglist) == 1);
		ListView list = activity.findViewById(R.id.privateMsglist);
		assertEquals("hi", text(list.getAdapter().getView(0, null, list), R.id.wbtext));
		// Items 0, 1 and 2 open reply, profile and talk, each aimed at amy. Item 3 deletes the
		// conversation on the server and empties the list.
		Intent reply = pick(list, 0), profile = pick(list, 1), talk = pick(list, 2);
		assertEquals(NewPrivateMsgActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(amy.get("id"), reply.getStringExtra("receiverId"));
		assertEquals(PersonalDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(amy.get("id"), profile.getStringExtra("targetId"));
		assertEquals(TalkView.class.getName(), talk.getComponent().getClassName());
		assertEquals(amy.get("id"), talk.getStringExtra("friendId"));
		pick(list, 3);
		waitUntil(() -> rows(R.id.privateMsglist) == 0);
		assertTrue(server.find("privateMsgs").isEmpty());
	}

	@Test
	public void atMeIsPagedFromItsOwnAddressAndARowOpensTheBlog() throws Exception {
		server.add("sysMsgs", "msgId", "s1", "senderId", amy.get("id"), "userId", me.get("id"), "text", "x", "time", "t");
		Object last = null;
		for (int i = 0; i < 11; i++) {
			// Eleven posts mention "@me". The post added after them does not, so the tab shows ten
			// and then eleven.
			last = TestData.addBlog(server, amy.get("id"), "0", "t", "@me no." + i).get("blogId");
		}
		TestData.addBlog(server, amy.get("id"), "0", "t", "not for me");
		open();
		tab(1);
		waitUntil(() -> rows(R.id.AtMeMsglist) == 10);
		ListView list = activity.findViewById(R.id.AtMeMsglist);
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> rows(R.id.AtMeMsglist) == 11);
		// Rows run newest first, so row 10 is the oldest, "@me no.0".
		assertEquals("@me no.0", text(list.getAdapter().getView(10, null, list), R.id.ItemContent));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PointDetailBlogActivity.class.getName(), next.getComponent().getClassName());
		MicroBlog blog = (MicroBlog) next.getSerializableExtra("MicroBlog");
		// The attention mark is "0" because me does not follow amy. After the follow in the detail
		// screen and the returned result, row 0 reads "1".
		assertEquals("@me no.10 0", blog.getText() + " " + blog.getAttentionUser());
		assertEquals(last, blog.getBlogId());
		PointDetailBlogActivity d = Robolectric.buildActivity(PointDetailBlogActivity.class, next).setup().get();
		d.findViewById(R.id.attentiond_user).performClick(); // a follow there shows on the row
		waitUntil(() -> "关注好友成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.back2list).performClick();
		shadowOf(activity).receiveResult(next, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("1", ((MicroBlog) shadowOf(activity).getNextStartedActivity().getSerializableExtra("MicroBlog")).getAttentionUser());
	}

	@Test
	public void commentsOnMyPostsArePaged() throws Exception {
		// Eleven comments on one of my posts. Amy's own post has none and must not appear.
		Object blogId = TestData.addBlog(server, me.get("id"), "0", "t", "my post").get("blogId");
		TestData.addBlog(server, amy.get("id"), "0", "t", "amy's post");
		for (int i = 0; i < 11; i++) {
			server.add("comments", "commentId", "c" + i, "blogId", blogId, "userId", amy.get("id"), "text", "nice " + i,
					"publishTime", "t");
		}
		open();
		tab(2);
		waitUntil(() -> rows(R.id.commentMsglist) == 10);
		ListView list = activity.findViewById(R.id.commentMsglist);
		View row = list.getAdapter().getView(0, null, list);
		// A row shows the commenter, the newest comment and the text of my commented post.
		assertEquals("amy", text(row, R.id.commentMsg_name));
		assertEquals("nice 10", text(row, R.id.commentMsg_ItemContent));
		assertEquals("my post", text(row, R.id.commentMsg_text));
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> rows(R.id.commentMsglist) == 11);
	}

	@Test
	public void systemMessagesArePagedRefreshStartsAgainAndOneIsDeleted() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.add("sysMsgs", "msgId", "s" + i, "senderId", amy.get("id"), "userId", me.get("id"), "text", "m" + i,
					"time", "t");
		}
		open();
		tab(3);
		assertEquals(3, ((MyViewFlipper) activity.findViewById(R.id.vfContent)).getDisplayedChild());
		waitUntil(() -> rows(R.id.SystemMsglist) == 10);
		ListView list = activity.findViewById(R.id.SystemMsglist);
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> rows(R.id.SystemMsglist) == 11);
		// Refresh on the system tab drops the second page and shows the first ten again.
		activity.findViewById(R.id.refresh_private).performClick();
		waitUntil(() -> rows(R.id.SystemMsglist) == 10);

		View row = list.getAdapter().getView(0, null, list);
		// The name field joins sender and receiver, and row 0 is the newest message, s10.
		assertEquals("amy发送给me m10", text(row, R.id.sysMsg_username) + " " + text(row, R.id.sysMsg_text));
		row.findViewById(R.id.sysMsg_removeBtn).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The deleted row leaves the list without a reload, going from ten to nine, while the
		// server loses s10.
		assertEquals(9, rows(R.id.SystemMsglist));
		assertTrue(server.find("sysMsgs", "msgId", "s10").isEmpty());
	}
}
