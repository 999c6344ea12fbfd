/*
 * Robolectric tests of the favourites screens. The first checks that the three-row menu opens the
 * favourite posts and the two track lists. The second pages favourite posts, opens one and removes
 * one, which reloads the list. The third asks a page while offline, then follows an author in the
 * detail screen and checks that the result marks only that author's rows.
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
import android.view.View;
import android.widget.ListView;

import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

/** Favourites: the menu of three rows, and the favourite posts. */
public class MyFavoriteBlogViewTest extends ServerTestCase {
	@Test
	public void theMenuOpensFavouritePostsAndBothTrackLists() {
		FavorateListView menu = Robolectric.buildActivity(FavorateListView.class,
				new Intent(context, FavorateListView.class)).setup().get();
		ListView list = menu.findViewById(R.id.fovorList);
		// Menu rows and the screens they open pair by index.
		Class<?>[] opened = { MyFavoriteBlogView.class, MyTrackView.class, FriendTrackView.class };
		for (int i = 0; i < 3; i++) {
			list.getAdapter().getView(i, null, list).performClick();
			assertEquals(opened[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void favouritePostsArePagedOneOpensAndOneIsRemoved() throws Exception {
		Map<String, Object> me = addUser("me"), amy = addUser("amy");
		loginAs(me);
		// Eleven favourites, each with its own picture "/pN.png", plus a twelfth, newer one
		// without a picture.
		for (int i = 0; i < 11; i++) {
			Object id = TestData.addBlog(server, amy.get("id"), "0", "post " + i, "/p" + i + ".png", "0").get("blogId");
			server.add("favorites", "userId", me.get("id"), "blogId", id);
		}
		Object last = TestData.addBlog(server, amy.get("id"), "0", "翠湖公园北门看海鸥", "post 11").get("blogId");
		server.add("favorites", "userId", me.get("id"), "blogId", last);
		MyFavoriteBlogView view = Robolectric.buildActivity(MyFavoriteBlogView.class,
				new Intent(context, MyFavoriteBlogView.class)).setup().get();
		final ListView list = view.findViewById(R.id.favariteMsglist);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("天安门", text(list.getAdapter().getView(1, null, list), R.id.pointtext));

		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the newest favourite. It opens PointDetailBlogActivity with a plain start,
		// carrying the post's id, text and title.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(PointDetailBlogActivity.class.getName(), next.getComponent().getClassName());
		MicroBlog post = (MicroBlog) next.getSerializableExtra("MicroBlog");
		assertEquals(last + " post 11 翠湖公园北门看海鸥", post.getBlogId() + " " + post.getText() + " " + post.getTitle());

		// after a removal the list reloads: the next row opens with its own picture, and paging goes on
		row.findViewById(R.id.cancleFavarBtn).performClick();
		waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 10);
		assertTrue(server.find("favorites", "blogId", last).isEmpty());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("/p10.png", ((MicroBlog) shadowOf(view).getNextStartedActivity().getSerializableExtra("MicroBlog")).getImgUrl());
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void aPageAskedOfflineIsAskedAgainOnlineAndAFollowMarksOnlyThatAuthorsPosts() throws Exception {
		Map<String, Object> me = addUser("me"), amy = addUser("amy"), bob = addUser("bob");
		loginAs(me);
		for (int i = 0; i < 11; i++) {
			// Only post 9 is bob's, so rows 0, 1 and 2 hold amy, bob and amy.
			Object id = TestData.addBlog(server, (i == 9 ? bob : amy).get("id"), "0", "t", "post " + i).get("blogId");
			server.add("favorites", "userId", me.get("id"), "blogId", id);
		}
		MyFavoriteBlogView view = Robolectric.buildActivity(MyFavoriteBlogView.class,
				new Intent(context, MyFavoriteBlogView.class)).setup().get();
		final ListView list = view.findViewById(R.id.favariteMsglist);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		scrollToEndOfflineThenOnline(context, list);
		waitUntil(() -> list.getAdapter().getCount() == 11);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MyAttentionViewTest.followInDetail(view, shadowOf(view).getNextStartedActivity()); // amy, on rows 0 and 2
		String shown = "";
		for (int i = 0; i < 3; i++) {
			// Each row's attention mark is read straight from the redrawn view. "101" means amy's
			// rows 0 and 2 are marked after the follow.
			shown += text(list.getAdapter().getView(i, null, list), R.id.attention_User);
		}
		assertEquals("101", shown);
	}
}
