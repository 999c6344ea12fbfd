/*
 * Tests the two track lists the favourites menu opens, MyTrackView and FriendTrackView, and the
 * travel map a tapped row leads to. START and END are point arrays in the order that
 * TravelMapViewTest.track takes. row joins one row's texts into a single string, with a name
 * prefix only where the row layout has a friendName view. open taps a row and builds TravelMapView
 * from the intent the list started for a result. It returns only after the map has settled.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

/** My tracks and friends' tracks, as the favourites menu opens them, and a row's track on the travel map. */
public class TrackListsTest extends ServerTestCase {
	/**
	 * Each array holds latitude, longitude, title, words, type "0" and an empty picture, so
	 * neither point carries a file.
	 */
	private static final String[] START = { "39.9075", "116.3971", "天安门", "看升旗", "0", "" };
	private static final String[] END = { "39.9163", "116.3972", "故宫", "太和殿", "0", "" };

	private static String row(ListView rows, int i) {
		View v = rows.getAdapter().getView(i, null, rows);
		// My-track rows have no friendName view, so they get no name prefix. Friends' rows begin
		// with the owner's name, as in "bob ...".
		return (v.findViewById(R.id.friendName) == null ? "" : text(v, R.id.friendName) + " ") + text(v, R.id.title) + " "
				+ text(v, R.id.travel) + " " + text(v, R.id.time) + " " + text(v, R.id.finish);
	}

	/** Taps the row and opens the travel map it asks for; returns the map once its track is loaded. */
	private TravelMapView open(Activity list, ListView rows, int i) throws Exception {
		rows.performItemClick(null, i, i);
		// The list starts the map with startActivityForResult, so the intent is taken from the
		// result-start record.
		Intent map = shadowOf(list).getNextStartedActivityForResult().intent;
		TravelMapView t = Robolectric.buildActivity(TravelMapView.class, map).setup().get();
		waitUntil(TravelMapViewTest::settled);
		return t;
	}

	@Test
	public void myTracksComeInPagesAndAnEndedOneOpensReadOnly() throws Exception {
		Map<String, Object> amy = addUser("amy");
		loginAs(amy);
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		// Eleven unfinished tracks with no points, plus the finished one added after them, make
		// twelve; the first page shows ten of them.
		for (int i = 1; i <= 11; i++) {
			TravelMapViewTest.track(server, amy.get("id"), "轨迹" + i, "0");
		}
		TravelMapViewTest.track(server, amy.get("id"), "北京一日", "1", START, END);
		MyTrackView list = Robolectric.buildActivity(MyTrackView.class, new Intent(context, MyTrackView.class)).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.myTrackList);
		waitUntil(() -> rows.getAdapter().getCount() == 10);
		// The finished track was added last and is listed first, with its route running from the
		// start title to the end title.
		assertEquals("北京一日 天安门-故宫 2024-05-01 完  成", row(rows, 0));
		assertEquals("轨迹11 天安门- 2024-05-01 未完成", row(rows, 1));

		scrollToEnd(rows);
		// Scrolling to the end loads the next page: ten rows plus the remaining two make twelve.
		waitUntil(() -> rows.getAdapter().getCount() == 12);
		assertEquals("轨迹1 天安门- 2024-05-01 未完成", row(rows, 11));

		TravelMapView t = open(list, rows, 0);
		// One flag is shown for each of the two recorded points, and a finished track cannot be
		// edited.
		assertEquals(2, TravelMapViewTest.flags(t).size());
		assertFalse(TravelMapViewTest.editable(t));
		// Row 1 is the unfinished 轨迹11, which has no points, and its choose button stays enabled.
		assertTrue(open(list, rows, 1).findViewById(R.id.btnChoose).isEnabled()); // open, with no point recorded yet
	}

	@Test
	public void friendsTracksShowWhoseTheyAreAndOpenReadOnly() throws Exception {
		Map<String, Object> amy = addUser("amy"), bob = addUser("bob"), carl = addUser("carl");
		// amy follows only bob, so carl's track must not be listed; that is why the count is 1.
		server.add("follows", "userId", amy.get("id"), "targetId", bob.get("id"));
		TravelMapViewTest.track(server, bob.get("id"), "北京一日", "0", START, END);
		TravelMapViewTest.track(server, carl.get("id"), "上海", "1", START);
		loginAs(amy);
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		FriendTrackView list = Robolectric.buildActivity(FriendTrackView.class, new Intent(context, FriendTrackView.class))
				.setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.friendTrackListView);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("bob 北京一日 天安门- 2024-05-01 未完成", row(rows, 0));

		TravelMapView t = open(list, rows, 0);
		assertEquals(2, TravelMapViewTest.flags(t).size());
		assertFalse(TravelMapViewTest.editable(t));
		// The map intent carries the friend's id and name, which the detail screen later shows.
		assertEquals(bob.get("id") + " bob", t.getIntent().getStringExtra("userid") + " " + t.getIntent().getStringExtra("friendName"));
	}

	@Test
	public void aRefreshThatBringsNoRowsLeavesNoneToTap() throws Exception {
		Map<String, Object> amy = addUser("amy"), bob = addUser("bob");
		server.add("follows", "userId", amy.get("id"), "targetId", bob.get("id"));
		TravelMapViewTest.track(server, amy.get("id"), "轨迹", "0");
		TravelMapViewTest.track(server, bob.get("id"), "北京一日", "0");
		loginAs(amy);
		MyTrackView mine = Robolectric.buildActivity(MyTrackView.class, new Intent(context, MyTrackView.class)).setup().get();
		FriendTrackView friends = Robolectric.buildActivity(FriendTrackView.class, new Intent(context, FriendTrackView.class))
				.setup().get();
		ListView[] rows = { mine.findViewById(R.id.myTrackList), friends.findViewById(R.id.friendTrackListView) };
		waitUntil(() -> rows[0].getAdapter().getCount() == 1 && rows[1].getAdapter().getCount() == 1);

		// Both lists start with one row, then the server side is emptied: amy's tracks go, and so
		// does her follow of bob.
		server.remove("tracks", "userId", amy.get("id")); // the server has none of hers now
		server.remove("follows", "userId", amy.get("id")); // bob took her off his fans
		mine.findViewById(R.id.track_refresh).performClick();
		friends.findViewById(R.id.track_refresh).performClick();
		waitUntil(TravelMapViewTest::settled);
		// After a refresh that returns nothing, both adapters must be empty, so no stale row is
		// left to tap.
		assertEquals(0, rows[0].getAdapter().getCount() + rows[1].getAdapter().getCount());
	}
}
