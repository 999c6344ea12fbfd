/*
 * Exercises the search tab of MainActivity, whose header is split into thirds that choose a place,
 * friend or blog search. Each test adds users and posts to the server, types a keyword, presses
 * search and polls the result list with rows(), which leaves out the loading footer. Geocoding is
 * answered by ServerTestCase.Places, so any name resolves to one square at 39.9087, 116.3975.
 * Lists fill ten rows a page and ask for the next one when scrolled to the end. Profiles or post
 * details opened from a row hand their result back to the main screen, whose rows must then show
 * the new follow state.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.melroto.common.ApplicationContext;
import com.melroto.model.BlogPoint;
import com.melroto.model.FriendInfo;
import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

/**
 * Installs the geocoder shadow for every test in this class.
 */
@Config(shadows = ServerTestCase.Places.class)
public class SreachViewTest extends ServerTestCase {
	private MainActivity main;
	private Map<String, Object> me;

	@Before
	public void openTheTab() throws Exception {
		me = addUser("me");
		loginAs(me);
		// Logged in before the main screen is built, so the screen reads this user; the click
		// below opens the search tab.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyotSreach).performClick();
	}

	/** A touch on the header's map, friend or blog third (x 50, 160, 270 of 320 px). */
	private void tab(int x) {
		main.findViewById(R.id.my_search_view).dispatchTouchEvent(down(x, 10));
	}

	/**
	 * Switches tab before typing, so the keyword goes to that tab's search; the list is returned
	 * without waiting, so callers poll rows().
	 */
	private ListView search(int x, String text, int list) {
		tab(x);
		((EditText) main.findViewById(R.id.content_input)).setText(text);
		main.findViewById(R.id.search_info).performClick();
		return (ListView) main.findViewById(list);
	}

	static int rows(ListView l) {
		// -1 marks a list with no adapter yet, so a wait on a count cannot pass early; the footer
		// is subtracted, so a page of ten with the loading footer counts as 10.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private GeoPoint centre() {
		return OnlineMapViewTest.centre(OnlineMapViewTest.mapOf(main));
	}

	@Test
	public void theTabsSwitchAndAPlaceFoundPutsThePinOnTheMap() throws Exception {
		ViewGroup bottom = main.findViewById(R.id.bottom_layout_search);
		assertEquals(R.id.listview_1, bottom.getChildAt(0).getId()); // the map search shows first
		// Visiting 160, 270, then 50 ends back on the map tab, so the place search below starts
		// where the screen opened, and each third puts its own page at child 0.
		int[] xs = { 160, 270, 50 }, pages = { R.id.my_search_viewflipper, R.id.listview_2, R.id.listview_1 };
		for (int i = 0; i < 3; i++) {
			tab(xs[i]);
			assertEquals(pages[i], bottom.getChildAt(0).getId());
		}
		final ListView places = search(50, "天安门", R.id.listview_1);
		waitUntil(() -> rows(places) == 1);
		View row = places.getAdapter().getView(0, null, places);
		// The geocoder shadow appends 广场 to the name it was given.
		assertEquals("天安门广场", ((TextView) row.findViewById(R.id.list_data_item)).getText().toString());
		row.performClick();
		assertEquals(0, main.getVfContent().getDisplayedChild());
		// 39.9087 times one million is 39908700; the map centre may be off by up to 100 millionths
		// of a degree.
		assertEquals(39908700, ApplicationContext.getSreachPoint().getLatitudeE6());
		assertEquals(39908700, centre().getLatitudeE6(), 100);
		assertEquals(116397500, centre().getLongitudeE6(), 100);
	}

	@Test
	public void foundFriendsShowOnTheResultsPageAndTwoWordsAreOneKeyword() throws Exception {
		addUser("bob");
		// The nickname is set on the record addUser returned, and the search below is expected to
		// show it.
		addUser("amy").put("nickName", "Amy Lee");
		final ListView list = search(160, "bob", R.id.my_second_layout);
		waitUntil(() -> rows(list) == 1);
		// The friend list becomes the flipper's current page, and the filter icon appears with it.
		assertEquals(list, ((ViewFlipper) main.findViewById(R.id.my_search_viewflipper)).getCurrentView());
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_image).getVisibility());
		// The two words are sent as one keyword, so "amy lee" finds the nickname "Amy Lee" and not
		// bob.
		search(160, "amy lee", R.id.my_second_layout);
		waitUntil(() -> "Amy Lee".equals(((FriendInfo) list.getItemAtPosition(0)).getName()));
	}

	@Test
	public void friendsComeTenAPageAndByAddressAndSex() throws Exception {
		// Matching "Walker" takes one of the first page's ten slots, so that page yields 9 rows.
		me.put("nickName", "walker me"); // the viewer, on the first page of ten but not shown
		Map<String, Object> w = null;
		for (int i = 0; i < 12; i++) {
			w = addUser("walker" + i);
			w.put("province", "13");
			w.put("city", "1301");
			w.put("sex", i == 3 ? "女" : "男");
		}
		// After the loop w is walker11, the only followed user, so its row must show attention 1.
		server.add("follows", "userId", me.get("id"), "targetId", w.get("id"));
		final ListView list = search(160, "Walker", R.id.my_second_layout);
		waitUntil(() -> rows(list) == 9);
		// each reply is read at once and handed over later on the main thread: till then the list keeps its rows
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		scrollToEnd(list);
		assertEquals(9, rows(list));
		// The second page adds the last three walkers, 9 + 3 = 12, with walker11 last.
		waitUntil(() -> rows(list) == 12);
		assertEquals("walker11 1", ((FriendInfo) list.getItemAtPosition(11)).getName() + " " + ((FriendInfo) list.getItemAtPosition(11)).getAttention());

		main.findViewById(R.id.search_image).performClick();
		main.findViewById(R.id.frame_layout5).performClick();
		((Spinner) main.findViewById(R.id.frame_spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.frame_layout7).performClick();
		assertEquals("河北 石家庄 女", ((EditText) main.findViewById(R.id.content_input)).getText().toString());
		main.findViewById(R.id.search_info).performClick();
		// Right after pressing search the old 12 rows remain until the reply arrives.
		assertEquals(12, rows(list));
		// Only walker3 was given sex 女, so one row is left.
		waitUntil(() -> rows(list) == 1 && "walker3".equals(((FriendInfo) list.getItemAtPosition(0)).getName()));
		// picked again, the address filter is 不限 as it shows
		main.findViewById(R.id.search_image).performClick();
		main.findViewById(R.id.frame_layout1).performClick();
		main.findViewById(R.id.frame_layout5).performClick();
		main.findViewById(R.id.search_info).performClick();
		// The search returns a full first page of ten once the sex field reads 不限 again.
		waitUntil(() -> rows(list) == 10);
		assertEquals("河北 石家庄 不限", ((EditText) main.findViewById(R.id.content_input)).getText().toString());
	}

	@Test
	public void aPageAskedOfflineIsAskedAgainOnline() throws Exception {
		// Eleven users and eleven posts match "walk", one more than a page, so each list needs a
		// second page; the viewer, named "me", matches nothing.
		for (int i = 0; i < 11; i++) {
			addUser("walk" + i);
			TestData.addBlog(server, me.get("id"), "0", "t", "walk " + i);
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The same round runs on the friend tab (160) and the blog tab (270).
		for (int x : new int[] { 160, 270 }) {
			final ListView list = search(x, "walk", x == 160 ? R.id.my_second_layout : R.id.listview_2);
			waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
			shadowOf(cm).setActiveNetworkInfo(null);
			scrollToEnd(list);
			// The page asked offline removes the footer instead of counting as loaded.
			waitUntil(() -> list.getFooterViewsCount() == 0);
			shadowOf(cm).setActiveNetworkInfo(online);
			scrollToEnd(list);
			// Back online, the same page is asked again and brings the eleventh row.
			waitUntil(() -> rows(list) == 11);
		}
	}

	@Test
	public void aFriendRowFollowsAndUnfollows() throws Exception {
		Map<String, Object> amy = addUser("amy");
		final ListView list = search(160, "amy", R.id.my_second_layout);
		waitUntil(() -> rows(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		final TextView fans = row.findViewById(R.id.attention_fans);
		Button follow = row.findViewById(R.id.deleteFocus);
		// Follows amy from her row; her fans count is shown in brackets.
		follow.performClick();
		waitUntil(() -> "[1]".equals(fans.getText().toString()));
		// Once followed, the button's background switches to the cancel picture.
		assertEquals(R.drawable.cancel_attention_pic, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertEquals(1, server.find("follows", "userId", me.get("id"), "targetId", amy.get("id")).size());
		// The change lives in the row's data, not only in the old view.
		assertEquals("[1]", text(list.getAdapter().getView(0, null, list), R.id.attention_fans)); // drawn again
		follow.performClick();
		waitUntil(() -> "[0]".equals(fans.getText().toString()));
		assertTrue(server.find("follows").isEmpty());
	}

	/** Opens the profile the search asked for (of a user with no fans), follows there and goes back with the back key. */
	private void followOnTheProfile(int request) throws Exception {
		// Request code 1 comes from a friend row and 2 from a blog avatar in the tests below.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(request, asked.requestCode);
		final PersonalDetailActivity p = Robolectric.buildActivity(PersonalDetailActivity.class, asked.intent).setup().get();
		final TextView fans = p.findViewById(R.id.fansCount);
		// Waiting for "0" makes sure the profile has loaded before following; callers choose users
		// with no fans.
		waitUntil(() -> "0".equals(fans.getText().toString()));
		p.findViewById(R.id.attentionfromuser).performClick();
		waitUntil(() -> "1".equals(fans.getText().toString()));
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The result reaches main under the request that started the profile.
		shadowOf(main).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void aProfileOpenedFromAFriendRowABlogAvatarOrAPostLeavesItsFollowStateInTheRows() throws Exception {
		Map<String, Object> amy = addUser("amy"), bob = addUser("bob");
		final ListView friends = search(160, "amy", R.id.my_second_layout);
		waitUntil(() -> rows(friends) == 1);
		friends.getAdapter().getView(0, null, friends).performClick();
		followOnTheProfile(1);
		FriendInfo f = (FriendInfo) friends.getItemAtPosition(0);
		// The friend row now shows followed and one fan.
		assertEquals("1 1", f.getAttention() + " " + f.getFansCount());

		TestData.addBlog(server, bob.get("id"), "0", "t", "walk 1");
		TestData.addBlog(server, bob.get("id"), "0", "t", "walk 2");
		TestData.addBlog(server, amy.get("id"), "0", "t", "walk 3");
		// Newest first: row 0 is amy's walk 3, rows 1 and 2 are bob's walk 2 and walk 1.
		final ListView blogs = search(270, "walk", R.id.listview_2);
		waitUntil(() -> rows(blogs) == 3);
		blogs.getAdapter().getView(2, null, blogs).findViewById(R.id.wbportrait).performClick();
		followOnTheProfile(2);
		// Both of bob's rows are marked, not only the tapped one.
		assertEquals("1 1", ((MicroBlog) blogs.getItemAtPosition(1)).getAttentionUser() + " " + ((MicroBlog) blogs.getItemAtPosition(2)).getAttentionUser());

		// unfollowed on the profile opened from a post's detail
		blogs.getAdapter().getView(1, null, blogs).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The detail opened from row 1 was started for a result, so the profile's result can be
		// passed through it to main.
		PointDetailBlogActivity d = Robolectric.buildActivity(PointDetailBlogActivity.class, open.intent).setup().get();
		d.findViewById(R.id.userPortrait).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
		final PersonalDetailActivity p = Robolectric.buildActivity(PersonalDetailActivity.class, asked.intent).setup().get();
		// bob's one fan is the follow made above.
		waitUntil(() -> "1".equals(text(p.getWindow().getDecorView(), R.id.fansCount)));
		p.findViewById(R.id.attentionfromuser).performClick();
		waitUntil(() -> "0".equals(text(p.getWindow().getDecorView(), R.id.fansCount)));
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(d).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		shadowOf(main).receiveResult(open.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// bob's two rows go back to 0, while amy's row 0, followed from the friend row, stays 1.
		assertEquals("1 0 0", ((MicroBlog) blogs.getItemAtPosition(0)).getAttentionUser() + " "
				+ ((MicroBlog) blogs.getItemAtPosition(1)).getAttentionUser() + " " + ((MicroBlog) blogs.getItemAtPosition(2)).getAttentionUser());
	}

	@Test
	public void aFollowFromABlogAvatarMarksOnlyThatAuthorsRows() throws Exception {
		Map<String, Object> amy = addUser("amy"), bob = addUser("bob");
		for (int i = 0; i < 3; i++) {
			// Posts by bob, amy and bob; newest first, that puts bob on rows 0 and 2 and amy on
			// row 1.
			TestData.addBlog(server, (i == 1 ? amy : bob).get("id"), "0", "t", "walk " + i);
		}
		final ListView blogs = search(270, "walk", R.id.listview_2);
		waitUntil(() -> rows(blogs) == 3);
		blogs.getAdapter().getView(0, null, blogs).findViewById(R.id.wbportrait).performClick();
		followOnTheProfile(2); // bob, on rows 0 and 2
		String shown = "";
		for (int i = 0; i < 3; i++) {
			shown += ((MicroBlog) blogs.getItemAtPosition(i)).getAttentionUser();
		}
		// Only bob's rows change; amy's stays 0.
		assertEquals("101", shown);
	}

	@Test
	public void blogsComeTenAPageAndOneDeletedOnItsPageLeavesTheList() throws Exception {
		Map<String, Object> amy = addUser("amy");
		for (int i = 0; i < 11; i++) {
			// great wall 0 is amy's and the rest are the viewer's; "Great Wall" finding them shows
			// the match ignores case.
			TestData.addBlog(server, (i == 0 ? amy : me).get("id"), "0", "t", "great wall " + i);
		}
		final ListView list = search(270, "Great Wall", R.id.listview_2);
		waitUntil(() -> rows(list) == 10);
		scrollToEnd(list);
		// The second page holds the single oldest post.
		waitUntil(() -> rows(list) == 11);
		list.getAdapter().getView(3, null, list).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// Newest first, row 3 of posts 10 down to 0 is great wall 7, and the request code is the
		// row position.
		assertEquals("3 great wall 7", open.requestCode + " " + ((MicroBlog) open.intent.getSerializableExtra("MicroBlog")).getText());
		// The viewer deletes their own post there, and its result removes row 3.
		PointDetailBlogActivityTest.deleteThere(main, open.intent);
		assertEquals(10, rows(list));
		// The rows close up: great wall 8 stays on row 2 and great wall 6 moves up to row 3.
		assertEquals("great wall 8 great wall 6", ((MicroBlog) list.getItemAtPosition(2)).getText() + " "
				+ ((MicroBlog) list.getItemAtPosition(3)).getText());
		// Row 9 is now great wall 0, amy's post, and amy has no fans yet.
		list.getAdapter().getView(9, null, list).findViewById(R.id.wbportrait).performClick();
		followOnTheProfile(2);
		assertEquals("1", ((MicroBlog) list.getItemAtPosition(9)).getAttentionUser());
	}

	@Test
	public void aForwardRowDrawnAgainShowsItsOwnParentOrNone() throws Exception {
		Object gone = TestData.addBlog(server, me.get("id"), "0", "t", "deleted original").get("blogId");
		TestData.addBlog(server, me.get("id"), "0", "walk there", "", gone);
		Object kept = TestData.addBlog(server, me.get("id"), "0", "t", "kept original").get("blogId");
		TestData.addBlog(server, me.get("id"), "0", "walk here", "", kept);
		// Removed after its forward was added, so one forward points at a post that no longer
		// exists.
		server.remove("blogs", "blogId", gone);
		final ListView list = search(270, "walk", R.id.listview_2);
		waitUntil(() -> rows(list) == 2);
		// Row 1 is the older forward; the view made for it is then reused for row 0.
		View row = list.getAdapter().getView(1, null, list); // its original is gone
		list.getAdapter().getView(0, row, list);
		View forward = row.findViewById(R.id.searchfowardBlog);
		// Reused for row 0, the forward block shows again with the kept original's text.
		assertEquals(View.VISIBLE + " kept original", forward.getVisibility() + " " + text(row, R.id.searchfowardBlog));
		list.getAdapter().getView(1, row, list);
		// Drawn again for row 1, the block is hidden, so a reused view does not keep another row's
		// parent.
		assertEquals(View.GONE, row.findViewById(R.id.search_blog).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aBlogRowShowsItsPlaceOnTheMap() throws Exception {
		Map<String, Object> point = TestData.addPoint(server, "116.39", "39.9", "天安门");
		TestData.addBlog(server, me.get("id"), point.get("pointId"), "天安门", "flag");
		// Newest first, row 0 is 外滩 at 121.47, 31.23 and row 1 is 天安门.
		TestData.addBlog(server, me.get("id"), TestData.addPoint(server, "121.47", "31.23", "外滩").get("pointId"), "外滩", "flag");
		final ListView list = search(270, "flag", R.id.listview_2);
		waitUntil(() -> rows(list) == 2);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.title).performClick(); // at the first tap
		// The title tap sets the point list synchronously, with no wait.
		assertEquals("121.47", ((List<BlogPoint>) ApplicationContext.getAttribute("mBlogPointLst")).get(0).getX());
		// Reusing row 0's view for row 1 must rebind the place tap to row 1's post.
		list.getAdapter().getView(1, row, list).findViewById(R.id.weizhi).performClick(); // its view drawn again for the next row
		assertEquals(0, main.getVfContent().getDisplayedChild());
		BlogPoint shown = ((List<BlogPoint>) ApplicationContext.getAttribute("mBlogPointLst")).get(0);
		assertEquals("116.39 39.9", shown.getX() + " " + shown.getY());
		// 39.9 times one million is 39900000, within 100 of the map centre.
		assertEquals(39900000, centre().getLatitudeE6(), 100);
	}
}
