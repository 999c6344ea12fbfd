/*
 * Checks the private-message rule with one compose screen used for both sends. The first send
 * fails while only me follows amy. The second succeeds after amy follows back, without retyping,
 * and the result and the next started screen lead to the conversation.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

/** Writing a private message: only between mutual fans, then the conversation shows it. */
public class NewPrivateMsgActivityTest extends ServerTestCase {
	@Test
	public void sendsOnlyBetweenMutualFansAndTheConversationShowsIt() throws Exception {
		Map<String, Object> me = addUser("me"), amy = addUser("amy");
		loginAs(me);
		server.add("follows", "userId", me.get("id"), "targetId", amy.get("id"));
		final NewPrivateMsgActivity write = Robolectric.buildActivity(NewPrivateMsgActivity.class,
				new Intent(context, NewPrivateMsgActivity.class).putExtra("receiverId", (String) amy.get("id"))).setup().get();
		// The ampersand and percent sign show the text reaches the server and the conversation
		// unaltered.
		type(write, R.id.editText2, "你好 & 100%");
		write.findViewById(R.id.sendButton).performClick();
		waitUntil(() -> "此功能需要互为粉丝".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.find("privateMsgs").isEmpty());

		server.add("follows", "userId", amy.get("id"), "targetId", me.get("id"));
		write.findViewById(R.id.sendButton).performClick();
		waitUntil(() -> write.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(write).getResultCode()); // the conversation it was opened from closes
		// The next screen is the conversation with amy, keyed by friendId, whose list holds just
		// the sent message.
		Intent next = shadowOf(write).getNextStartedActivity();
		assertEquals(amy.get("id"), next.getStringExtra("friendId"));
		final ListView list = Robolectric.buildActivity(TalkView.class, next).setup().get().findViewById(R.id.privateMsglist);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("你好 & 100%", ((com.melroto.model.TalkItem) list.getAdapter().getItem(0)).getMsg());
	}
}
