/*
 * Three Robolectric tests drive the point detail screen against the test server that
 * ServerTestCase provides. The first test builds a track for bob with one picture point and opens
 * TravelMapView as amy. It taps the point's flag and clicks the snippet to start StrategyDetail.
 * From there it follows the image viewer, CommentStrategy and CommentListStrategy, building each
 * screen from the intent the screen before it recorded. The second test builds StrategyDetail
 * straight from an in-memory TravelGeoPoint that has an empty file URL. The third test repeats the
 * map path on the user's own track after the network is cut.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.melroto.model.TravelGeoPoint;

/** A track point's detail, opened from its flag on the travel map, with its picture and comments. */
public class StrategyDetailTest extends ServerTestCase {

	@Test
	public void aFlagsSnippetOpensThePointWithItsPictureAndComments() throws Exception {
		// bob owns the track and amy views it, so the comment written later must come back under
		// amy's name.
		Map<String, Object> amy = addUser("amy"), bob = addUser("bob");
		String picture = PointDetailBlogActivityTest.picture(this);
		// The point array holds latitude, longitude, title, words, type and picture in that order,
		// which matches where the assertions below find the title and words.
		Map<String, Object> track = TravelMapViewTest.track(server, bob.get("id"), "北京一日", "1",
				new String[] { "39.91", "116.40", "天安门", "看升旗的人真多", "1", picture });
		loginAs(amy);
		// Puts the current location right beside the point before the map opens.
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		Intent open = new Intent(context, TravelMapView.class).putExtra("traid", track.get("trackId").toString())
				.putExtra("state", "1").putExtra("userid", bob.get("id").toString()).putExtra("friendName", "bob")
				.putExtra("friendIcon", ""); // as the friends' tracks list opens it
		final TravelMapView t = Robolectric.buildActivity(TravelMapView.class, open).setup().get();
		// Tapping before the flag overlay exists would find no item 0, so the test waits for both
		// the map to settle and the flags to appear.
		waitUntil(() -> TravelMapViewTest.settled() && TravelMapViewTest.flags(t) != null);
		// Tapping the first flag's point brings up its snippet bubble, which holds the
		// txtRecordString view.
		OnlineMapViewTest.tap((MapView) t.findViewById(R.id.mapView), TravelMapViewTest.flags(t).getItem(0).getPoint());
		View snippet = t.findViewById(R.id.txtRecordString);
		assertEquals("看升旗的人真多", text(t.getWindow().getDecorView(), R.id.txtRecordString));
		((View) snippet.getParent()).performClick();

		// The detail screen gets only the extras the map put into its started intent, so the
		// header checks below also test what the map passes on.
		final StrategyDetail d = Robolectric.buildActivity(StrategyDetail.class, shadowOf(t).getNextStartedActivity())
				.setup().get();
		View v = d.getWindow().getDecorView();
		// The user name shown is "bob", the friendName extra the map was opened with.
		assertEquals("bob 天安门 看升旗的人真多", text(v, R.id.strategy_userName) + " " + text(v, R.id.strategy_titleText) + " "
				+ text(v, R.id.strategy_blogItemText));
		final ImageView pic = (ImageView) d.findViewById(R.id.strategy_ImagePic);
		// The picture arrives asynchronously, so the click waits until the ImageView has a
		// drawable.
		waitUntil(() -> pic.getDrawable() != null);
		pic.performClick();
		// The image viewer is handed the same picture URL that was stored with the point.
		assertEquals(picture, shadowOf(d).getNextStartedActivity().getStringExtra("imageUrl"));

		d.findViewById(R.id.strategy_c_btn).performClick();
		final CommentStrategy c = Robolectric.buildActivity(CommentStrategy.class, shadowOf(d).getNextStartedActivity())
				.setup().get();
		type(c, R.id.editText, "下次一起去");
		c.findViewById(R.id.publishButton).performClick();
		// Publishing finishes the comment screen once the server answers, and only then is the
		// success toast in place.
		waitUntil(c::isFinishing);
		assertEquals(context.getString(R.string.commentSuccess), ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.strategy_clist_Btn).performClick();
		CommentListStrategy list = Robolectric.buildActivity(CommentListStrategy.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.commentList);
		waitUntil(() -> rows.getAdapter() != null);
		// A null convertView makes the adapter build a fresh row for position 0, which is amy's
		// comment and the only one on the server.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("amy 下次一起去", text(row, R.id.comment_nickName) + " " + text(row, R.id.comment_text));
	}

	@Test
	public void aPicturePointWithoutItsFileTriesNoDownload() throws Exception {
		Map<String, Object> amy = addUser("amy");
		loginAs(amy);
		// The point lives only in memory: it has type "1" but an empty file URL, so there is
		// nothing to fetch.
		TravelGeoPoint point = new TravelGeoPoint();
		point.setFriendID(amy.get("id").toString());
		point.setType("1");
		point.setFileUrl("");
		Robolectric.buildActivity(StrategyDetail.class, new Intent(context, StrategyDetail.class)
				.putExtra("strategyDetail", point)).setup();
		// No dialog at all means that no progress spinner and no error dialog was shown.
		assertNull(ShadowDialog.getLatestDialog()); // no spinner, no download, no error
	}

	@Test
	public void onesOwnPointShowsTheLoginNameAndItsWordsAlsoOffline() throws Exception {
		// With no nickname set, the detail screen must fall back to the login name "amy".
		Map<String, Object> amy = addUser("amy"); // no nickname yet
		Map<String, Object> track = TravelMapViewTest.track(server, amy.get("id"), "北京一日", "1",
				new String[] { "39.91", "116.40", "天安门", "看升旗", "1", PointDetailBlogActivityTest.picture(this) });
		loginAs(amy);
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		Intent open = new Intent(context, TravelMapView.class).putExtra("traid", track.get("trackId").toString())
				.putExtra("state", "1").putExtra("userid", amy.get("id").toString()); // as my tracks list opens it
		final TravelMapView t = Robolectric.buildActivity(TravelMapView.class, open).setup().get();
		waitUntil(() -> TravelMapViewTest.settled() && TravelMapViewTest.flags(t) != null);
		// The network is cut only after the map has loaded, so everything the detail screen shows
		// must come from the point carried in the intent.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OnlineMapViewTest.tap((MapView) t.findViewById(R.id.mapView), TravelMapViewTest.flags(t).getItem(0).getPoint());
		((View) t.findViewById(R.id.txtRecordString).getParent()).performClick();

		StrategyDetail d = Robolectric.buildActivity(StrategyDetail.class, shadowOf(t).getNextStartedActivity()).setup().get();
		View v = d.getWindow().getDecorView();
		assertEquals("amy 天安门 看升旗", text(v, R.id.strategy_userName) + " " + text(v, R.id.strategy_titleText) + " "
				+ text(v, R.id.strategy_blogItemText));
		d.findViewById(R.id.strategy_c_btn).performClick();
		// The comment button still starts CommentStrategy even while offline.
		assertEquals(CommentStrategy.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
