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
		Object last = null;
		for (int i = 0; i < 11; i++) {
			last = TestData.addBlog(server, amy.get("id"), "0", "t", "post " + i).get("blogId");
			server.add("favorites", "userId", me.get("id"), "blogId", last);
		}
		MyFavoriteBlogView view = Robolectric.buildActivity(MyFavoriteBlogView.class,
				new Intent(context, MyFavoriteBlogView.class)).setup().get();
		final ListView list = view.findViewById(R.id.favariteMsglist);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 11);

		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(PointDetailBlogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(last, ((MicroBlog) next.getSerializableExtra("MicroBlog")).getBlogId());
		assertEquals("post 10", ((MicroBlog) next.getSerializableExtra("MicroBlog")).getText());

		row.findViewById(R.id.cancleFavarBtn).performClick();
		waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(server.find("favorites", "blogId", last).isEmpty());
	}
}
