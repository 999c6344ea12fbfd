/*
 * Tests a single private conversation between two users on the test server. Two messages are
 * seeded, one sent each way, and TalkView is opened for amy. The test checks that rows show the
 * newest message first and that each row names its sender, including a row view reused for the
 * other side. A reply goes through NewPrivateMsgActivity, and the server refuses it because the
 * two users are not mutual fans. The activity result is passed back by hand, and the conversation
 * must stay open. Item 2 of a row's dialog then deletes one message, and item 3 deletes the rest
 * and closes the screen.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

/** One conversation: both sides' messages, deleting one or all, replying. */
public class TalkViewTest extends ServerTestCase {
	@Test
	public void showsBothSidesRepliesAndDeletesOneThenAll() throws Exception {
		Map<String, Object> me = addUser("me"), amy = addUser("amy");
		loginAs(me);
		// m1 goes from me to amy and m2 goes back; both have the same time value.
		server.add("privateMsgs", "msgId", "m1", "userId", me.get("id"), "receiverId", amy.get("id"), "msg", "hi", "time", "t");
		server.add("privateMsgs", "msgId", "m2", "userId", amy.get("id"), "receiverId", me.get("id"), "msg", "hello", "time", "t");
		final TalkView talk = Robolectric.buildActivity(TalkView.class, new Intent(context, TalkView.class)
				.putExtra("friendId", (String) amy.get("id")).putExtra("isFocus", "1").putExtra("position", 0)).setup().get();
		final ListView list = talk.findViewById(R.id.privateMsglist);
		// The adapter fills asynchronously after the screen is set up.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		final View newest = list.getAdapter().getView(0, null, list), older = list.getAdapter().getView(1, null, list);
		// Sender names fill in after the messages themselves, so the rows show empty names until
		// then.
		waitUntil(() -> text(older, R.id.wbuser).length() > 0 && text(newest, R.id.wbuser).length() > 0);
		assertEquals("amy hello", text(newest, R.id.wbuser) + " " + text(newest, R.id.wbtext));
		assertEquals("me hi", text(older, R.id.wbuser) + " " + text(older, R.id.wbtext));
		// a row drawn again for the other side shows that side's message at once
		final View row = list.getAdapter().getView(0, null, list);
		waitUntil(() -> "amy".equals(text(row, R.id.wbuser)));
		// Passing row as the convertView for position 1 makes the adapter reuse it; there is no
		// wait here, so the other side's name and text must appear at once.
		list.getAdapter().getView(1, row, list);
		assertEquals("me hi", text(row, R.id.wbuser) + " " + text(row, R.id.wbtext));

		talk.findViewById(R.id.reply_private).performClick();
		Intent reply = shadowOf(talk).getNextStartedActivity();
		assertEquals(NewPrivateMsgActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(amy.get("id"), reply.getStringExtra("receiverId"));
		NewPrivateMsgActivity write = Robolectric.buildActivity(NewPrivateMsgActivity.class, reply).setup().get();
		type(write, R.id.editText2, "yo");
		// me and amy do not follow each other, which is why the send is refused.
		write.findViewById(R.id.sendButton).performClick(); // refused: not mutual fans
		waitUntil(() -> "此功能需要互为粉丝".equals(ShadowToast.getTextOfLatestToast()));
		write.findViewById(R.id.cancelButton).performClick();
		// Hands the compose screen's result back to TalkView as onActivityResult would, so the
		// test can check that the result does not close the conversation.
		shadowOf(talk).receiveResult(reply, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		assertFalse(talk.isFinishing());

		list.performItemClick(newest, 0, 0);
		// Item 2 of a row's dialog deletes only that message, here m2, on the server and in the
		// list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertTrue(server.find("privateMsgs", "msgId", "m2").isEmpty());
		list.performItemClick(older, 0, 0);
		// Item 3 deletes every remaining message, and the screen then finishes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitUntil(() -> talk.isFinishing());
		assertTrue(server.find("privateMsgs").isEmpty());
	}
}
