/*
 * Builds three users, a place, an original blog by the first user and a forward of it by the
 * second, then acts as the third user from a blog's detail screen. Results are checked in the
 * server's blogs and comments tables rather than only on screen.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.melroto.server.TestData;

/** Forwarding a blog (ForwardBlogActivity), commenting on it (CommentBlogActivity) and listing its comments (CommentListActivity). */
public class ForwardAndCommentTest extends ServerTestCase {
	private Map<String, Object> amy, bob, carl, orig, fwd;

	@Before
	public void setUp() throws Exception {
		amy = addUser("amy");
		bob = addUser("bob");
		carl = addUser("carl");
		Object pointId = TestData.addPoint(server, "116.39", "39.9", "天安门").get("pointId");
		orig = TestData.addBlog(server, amy.get("id"), pointId, "原文", "", "0");
		fwd = TestData.addBlog(server, bob.get("id"), pointId, "转发", "", orig.get("blogId"));
	}

	/** The screen the blog's detail screen starts when the button is tapped. */
	private Intent fromDetail(Map<String, Object> blog, int button) throws Exception {
		// Logs in as the third user and returns the intent the detail screen starts for the tapped
		// button.
		loginAs(carl);
		PointDetailBlogActivity detail = PointDetailBlogActivityTest.open(this, blog, carl.get("id"), 2);
		detail.findViewById(button).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void forwardsAForwardAlsoAsAComment() throws Exception {
		final ForwardBlogActivity a = Robolectric.buildActivity(ForwardBlogActivity.class,
				fromDetail(fwd, R.id.forward_button)).setup().get();
		EditText words = (EditText) a.findViewById(R.id.forwardeditext);
		// The box starts with the forward's own words after an @ of its author, so the chain is
		// kept.
		assertEquals("@bob转发", words.getText().toString());
		words.setText("好");
		((CheckBox) a.findViewById(R.id.forwardcheckBox)).setChecked(true);
		a.findViewById(R.id.publishforward).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals(a.getString(R.string.fowardSuccess), ShadowToast.getTextOfLatestToast());
		// The new blog's parent is the original, not the forward it was made from. Its text puts
		// the new words before the earlier chain.
		assertNotNull(server.first("blogs", "ownerId", carl.get("id"), "parentId", orig.get("blogId"), "text",
				"@carl  好//@bob转发"));
		// With the box checked, one comment lands on the forward and one on the original.
		assertEquals(1, server.find("comments", "blogId", fwd.get("blogId"), "userId", carl.get("id")).size());
		assertEquals(1, server.find("comments", "blogId", orig.get("blogId"), "userId", carl.get("id")).size());
	}

	@Test
	public void commentsAlsoForwardingAndListsTheComments() throws Exception {
		Intent list = fromDetail(orig, R.id.btnCommentList);
		final CommentListActivity none = Robolectric.buildActivity(CommentListActivity.class, list).setup().get();
		// With no comments yet, the list screen closes itself after a no-data toast.
		waitUntil(() -> none.isFinishing());
		assertEquals(none.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

		final CommentBlogActivity a = Robolectric.buildActivity(CommentBlogActivity.class,
				fromDetail(orig, R.id.comment_button)).setup().get();
		// Surrounding spaces are trimmed; the stored forward text is the comment followed by the
		// original's chain.
		type(a, R.id.editText, " 不错 ");
		((CheckBox) a.findViewById(R.id.commentcheckBox)).setChecked(true);
		a.findViewById(R.id.publishButton).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals(a.getString(R.string.commentSuccess), ShadowToast.getTextOfLatestToast());
		assertNotNull(server.first("blogs", "ownerId", carl.get("id"), "parentId", orig.get("blogId"), "text",
				"不错//@amy  原文"));

		CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class, list).setup().get();
		final ListView rows = (ListView) c.findViewById(R.id.commentList);
		// The adapter is set only once the comments have loaded.
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("carl 不错", text(row, R.id.comment_nickName) + " " + text(row, R.id.comment_text));
		// Only presence is checked, since the time text depends on the clock.
		assertTrue(text(row, R.id.comment_time).length() > 0);
	}
}
