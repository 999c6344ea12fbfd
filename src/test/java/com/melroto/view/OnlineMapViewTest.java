/*
 * Drives the main screen's online map and the travel map against the test server, with the device
 * location set by fixAt. The static helpers are also used by other tests: fixAt sets the GPS state
 * and last fix, mapOf reaches the MapView inside the main screen, overlay finds a marker layer by
 * class, centre reads the map's middle and tap presses on a marker. The tests follow a point from
 * its marker to its post list, then cover paging offline, the GPS settings round trip, the map
 * mode and zoom buttons, and dragging the pin to start a new point.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.melroto.common.ApplicationContext;
import com.melroto.model.MicroBlog;
import com.melroto.server.TestData;

public class OnlineMapViewTest extends ServerTestCase {

	/** The host's location: GPS on or off, its last fix at lat/lon; the user lets the app locate. */
	static void fixAt(Context c, double lat, double lon, boolean gps) {
		// The provider switch and the last fix are both set on the shadow, and the fix is stamped
		// with the current time.
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		ApplicationContext.setCurrentLocationFlag(c, true);
	}

	/** A finger tap on the map just above the point, where a marker standing on it is drawn. */
	static void tap(MapView map, GeoPoint p) {
		// The point's pixel position under the current projection. Press and release land 3 pixels
		// above it at the same time t, so together they form a tap.
		Point at = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 3, 0));
		map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y - 3, 0));
	}

	@SuppressWarnings("unchecked")
	static <T extends Overlay> T overlay(MapView map, Class<T> type) {
		// Returns the first overlay of the class, or null when the map has none yet; callers test
		// for null before reading its size.
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return (T) o;
			}
		}
		return null;
	}

	static GeoPoint centre(MapView map) {
		// Converts the middle pixel, half the width and half the height, back through the
		// projection.
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	static MapView mapOf(MainActivity main) {
		// The MapView sits inside the onlineMapview layout of the main screen.
		return (MapView) main.findViewById(R.id.onlineMapview).findViewById(R.id.mapView);
	}

	@Test
	public void locatesShowsTheBlogPointsAroundAndOpensAPointsBlogs() throws Exception {
		Map<String, Object> amy = addUser("amy");
		// near lies close to the fix set below, and far at 121.47, 31.23 is well away from it, so
		// only near's point is expected on the map.
		Map<String, Object> near = TestData.addPoint(server, "116.398", "39.906", "王府井");
		Map<String, Object> far = TestData.addPoint(server, "121.47", "31.23", "外滩");
		Map<String, Object> blog = TestData.addBlog(server, amy.get("id"), near.get("pointId"), "王府井", "今天人很多");
		TestData.addBlog(server, amy.get("id"), far.get("pointId"), "外滩", "夜景");
		loginAs(amy);
		fixAt(context, 39.9075, 116.3971, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MapView map = mapOf(main);
		waitUntil(() -> overlay(map, OnlineMapView.PoiItemizedOverlay.class) != null
				&& overlay(map, OnlineMapView.PoiItemizedOverlay.class).size() > 0);
		OnlineMapView.PoiItemizedOverlay pois = overlay(map, OnlineMapView.PoiItemizedOverlay.class);
		assertEquals(1, pois.size());
		assertEquals("王府井", pois.getItem(0).getTitle());
		// The map centres on the fix at zoom 14. Latitude is read in microdegrees and divided by
		// 1E6, within 0.0001.
		assertEquals(39.9075, centre(map).getLatitudeE6() / 1E6, 0.0001);
		assertEquals(14, map.getZoomLevel());
		assertEquals(1, overlay(map, OnlineMapView.PinItemOverlay.class).size()); // the device's marker
		for (int button : new int[] { R.id.btnLocation, R.id.btnList }) { // locating again and 刷新 show each point once
			main.findViewById(button).performClick();
			// Each button shows a dialog; once it closes, the POI layer still holds one item, so
			// reloading does not add duplicates.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1, pois.size());
		}

		// Tapping the marker shows the snippet with the author's name and the post's text.
		tap(map, pois.getItem(0).getPoint());
		final View snippet = main.findViewById(R.id.lyotSnippetContent);
		waitUntil(() -> snippet.isShown());
		assertEquals("amy 今天人很多", text(snippet, R.id.txtTitle) + " " + text(snippet, R.id.txtDistance));
		((View) snippet.getParent()).performClick();
		// Tapping the snippet starts the point list for a result. lat comes from the point's y and
		// lon from its x, e.g. 39.906 and 116.398.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(near.get("pointId") + " 39.906 116.398", open.getStringExtra("pointId") + " "
				+ open.getStringExtra("lat") + " " + open.getStringExtra("lon"));

		PointListActivity list = Robolectric.buildActivity(PointListActivity.class, open).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.pointListView);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		final Button follow = (Button) list.findViewById(R.id.attention_point1);
		// Each tap flips the follow label; after three taps the point is followed, and the main
		// screen's followed-points list shows its post.
		for (String label : new String[] { "取消关注", "关注", "取消关注" }) { // follow, unfollow, follow again
			follow.performClick();
			waitUntil(() -> label.equals(follow.getText().toString()));
		}
		main.findViewById(R.id.lyotAttention).performClick();
		final ListView followed = main.findViewById(R.id.attentionsPointlist);
		waitUntil(() -> followed.getAdapter().getCount() == 1);
		assertEquals("今天人很多", text(followed.getAdapter().getView(0, null, followed), R.id.wbtext));
		// A row tap starts the post's detail, with the MicroBlog as a serializable extra.
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(PointDetailBlogActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(blog.get("blogId"), ((MicroBlog) detail.getSerializableExtra("MicroBlog")).getBlogId());
		PointDetailBlogActivityTest.deleteThere(list, detail); // one's own post, deleted there, leaves the list
		assertEquals(0, rows.getAdapter().getCount());

		list.findViewById(R.id.newBlog1).performClick(); // writing at the point adds to its list
		NewBlogActivity write = Robolectric.buildActivity(NewBlogActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		type(write, R.id.editText1, "鼓楼前的鸽子");
		write.findViewById(R.id.publishButton1).performClick();
		waitUntil(write::isFinishing);
		// The point list rebuilt from the same open intent shows only the new post. The point
		// count stays at 2, so posting at a point adds no point.
		ListView again = Robolectric.buildActivity(PointListActivity.class, open).setup().get().findViewById(R.id.pointListView);
		waitUntil(() -> again.getAdapter().getCount() == 1);
		assertEquals("鼓楼前的鸽子", text(again.getAdapter().getView(0, null, again), R.id.ItemContent));
		assertEquals(2, server.find("points").size());
	}

	@Test
	public void aPointsNextPageAskedOfflineComesWhenAskedAgain() throws Exception {
		Map<String, Object> amy = addUser("amy");
		Object point = TestData.addPoint(server, "116.398", "39.906", "王府井").get("pointId");
		// Eleven posts at one point: the first page shows 10, and the 11th arrives only when the
		// end is reached again with the network back.
		for (int i = 0; i < 11; i++) {
			TestData.addBlog(server, amy.get("id"), point, "王府井", "post " + i);
		}
		loginAs(amy);
		final ListView rows = Robolectric.buildActivity(PointListActivity.class,
				new Intent(context, PointListActivity.class).putExtra("pointId", String.valueOf(point))).setup().get()
				.findViewById(R.id.pointListView);
		waitUntil(() -> rows.getAdapter().getCount() == 10);
		scrollToEndOfflineThenOnline(context, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 11);
	}

	@Test
	public void withGpsOffOpensTheLocationSettingsAndLocatesOnTheWayBack() throws Exception {
		loginAs(addUser("amy"));
		fixAt(context, 39.9075, 116.3971, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With GPS off, starting the main screen opens the location settings for a result with
		// request code 10, and no device marker is drawn.
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + " 10", settings.intent.getAction() + " " + settings.requestCode);
		MapView map = mapOf(main);
		assertNull(overlay(map, OnlineMapView.PinItemOverlay.class));

		// GPS is turned on before the settings screen returns. Even a cancelled result makes the
		// map locate, draw the device marker and centre on the fix's longitude.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, overlay(map, OnlineMapView.PinItemOverlay.class).size());
		assertEquals(116.3971, centre(map).getLongitudeE6() / 1E6, 0.0001);
	}

	@Test
	public void switchesSatelliteAndStreetAndZoomsOnBothMaps() throws Exception {
		loginAs(addUser("amy"));
		fixAt(context, 39.9075, 116.3971, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TravelMapView travel = Robolectric.buildActivity(TravelMapView.class).setup().get();
		// The same checks run on the main screen's map layout and on the travel map's whole
		// window.
		for (View screen : new View[] { main.findViewById(R.id.onlineMapview), travel.getWindow().getDecorView() }) {
			// The map-mode button toggles: the first tap goes to satellite with its pressed image,
			// the second goes back to street.
			View state = screen.findViewById(R.id.btnmapState);
			state.performClick();
			assertEquals("正在切换到卫星模式", ShadowToast.getTextOfLatestToast());
			assertEquals(R.drawable.mapmodel_click, shadowOf(state.getBackground()).getCreatedFromResId());
			state.performClick();
			assertEquals("正在切换到街道模式", ShadowToast.getTextOfLatestToast());

			MapView map = (MapView) screen.findViewById(R.id.mapView);
			ViewGroup zoom = null;
			// The zoom controls are found among the MapView's children by type.
			for (int i = 0; i < map.getChildCount(); i++) {
				if (map.getChildAt(i) instanceof ZoomControls) {
					zoom = (ViewGroup) map.getChildAt(i);
				}
			}
			int level = map.getZoomLevel();
			// Child 1 zooms in one level and child 0 zooms out. One in and two out leaves the map
			// one level below the start, e.g. 14, 15, 13.
			zoom.getChildAt(1).performClick();
			assertEquals(level + 1, map.getZoomLevel());
			zoom.getChildAt(0).performClick();
			zoom.getChildAt(0).performClick();
			assertEquals(level - 1, map.getZoomLevel());
		}
	}

	@Test
	public void aLongPressOnTheNewPostButtonSwitchesItsImageOnBothMaps() throws Exception {
		loginAs(addUser("amy"));
		fixAt(context, 39.9075, 116.3971, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TravelMapView travel = Robolectric.buildActivity(TravelMapView.class).setup().get();
		for (View screen : new View[] { main.findViewById(R.id.onlineMapview), travel.getWindow().getDecorView() }) {
			View post = screen.findViewById(R.id.btnMicroBlog);
			// Each long press switches the new-post button's image: first to the clicked one, then
			// back to the map one.
			for (int image : new int[] { R.drawable.bt_newblg_bg_click, R.drawable.bt_newblg_bg_map }) {
				post.performLongClick();
				assertEquals(image, shadowOf(post.getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void dragsThePinOntoTheMapAndOpensTheNewBlogScreenForThatSpot() throws Exception {
		loginAs(addUser("amy"));
		fixAt(context, 39.9075, 116.3971, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View online = main.findViewById(R.id.onlineMapview);
		// Before the pin is placed, the new-post button only shows the prompt message.
		online.findViewById(R.id.btnMicroBlog).performClick();
		assertEquals(context.getString(R.string.ponitMsg), message());

		View pin = online.findViewById(R.id.btnPoint);
		long t = SystemClock.uptimeMillis();
		// Down, move and up on the pin drag it from (10, 10) to (150, 300).
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 300, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 300, 0));
		online.findViewById(R.id.btnMicroBlog).performClick();
		Intent write = shadowOf(main).getNextStartedActivity();
		assertEquals(NewPointBlogActivity.class.getName(), write.getComponent().getClassName());
		MapView map = mapOf(main);
		GeoPoint spot = map.getProjection().fromPixels(180, 250 + 40); // the foot of the pin placed on the map
		// The expected lat and lon come from the same projection, so the check does not rest on
		// the map's scale; zoom 14 is passed along.
		assertEquals(spot.getLatitudeE6() / 1E6 + " " + spot.getLongitudeE6() / 1E6 + " 14",
				write.getStringExtra("lat") + " " + write.getStringExtra("lon") + " " + write.getIntExtra("zoom", 0));
	}
}
