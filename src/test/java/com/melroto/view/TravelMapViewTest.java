/*
 * Drives TravelMapView and RecordTrackActivity under Robolectric against the server's tables,
 * checking how tracks and their points are created, resumed and ended as the user taps buttons and
 * answers dialogs. The map loads in the background, so each step first waits until no progress
 * dialog shows (settled) and, where a prompt is expected, until that prompt shows. track() seeds
 * rows, answer() and resume() act on the dialogs, and flags() reads the result off the map.
 * Assertions keep polling the row maps that track() or server.first() returned instead of querying
 * again.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.maps.MapView;
import com.melroto.common.ApplicationContext;
import com.melroto.model.BlogPoint;
import com.melroto.server.StandInServer;
import com.melroto.server.TestData;

public class TravelMapViewTest extends ServerTestCase {

	/** A track of the user, open ("0") or ended ("1"), with points given as lat, lon, site, text, type, file. */
	static Map<String, Object> track(StandInServer s, Object userId, String name, String state, String[]... points) {
		// The end name is filled only for an ended track: state "1" gives endName 故宫 and any other
		// state gives "".
		Map<String, Object> t = s.add("tracks", "trackId", s.nextId(), "userId", userId, "trackName", name,
				"startName", "天安门", "endName", "1".equals(state) ? "故宫" : "", "state", state, "createTime",
				"2024-05-01 08:00:00");
		for (String[] p : points) {
			// Each point array is read by position into the row, so p[0] becomes y and p[1]
			// becomes x; points are added in the order given.
			s.add("trackPoints", "trackPointId", s.nextId(), "trackId", t.get("trackId"), "y", p[0], "x", p[1], "site",
					p[2], "text", p[3], "type", p[4], "fileUrl", p[5], "createTime", "2024-05-01 09:00:00");
		}
		return t;
	}

	/** No load of the travel map is running: none of its progress dialogs shows. */
	static boolean settled() {
		// Every dialog shown so far is checked, not just the latest one, so a progress dialog
		// opened earlier still counts until it is dismissed; with no dialogs the map counts as
		// settled.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Types the text into the latest name dialog and confirms it. */
	static void answer(String text) {
		// The latest alert dialog must be a name prompt whose view is a single EditText, or the
		// cast fails.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Can be null before the map has added its TravelItemOverlay, which is why some waits test for
	 * null first.
	 */
	static TravelMapView.TravelItemOverlay flags(TravelMapView t) {
		return OnlineMapViewTest.overlay((MapView) t.findViewById(R.id.mapView), TravelMapView.TravelItemOverlay.class);
	}

	/** Waits for the open track's offer the travel map shows, and takes it up. */
	static void resume() throws Exception {
		// Waiting for settled() first keeps the prompt from being answered while a load is still
		// running; the wait after answering lets the resumed track's points load.
		waitUntil(() -> settled() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && "请完成上一条轨迹!".equals(message()));
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(TravelMapViewTest::settled);
	}

	/**
	 * True while any of the three track buttons can be pressed, so false means the map has locked
	 * every edit.
	 */
	static boolean editable(TravelMapView t) {
		return t.findViewById(R.id.btnChoose).isEnabled() || t.findViewById(R.id.btnBeginEnd).isEnabled()
				|| t.findViewById(R.id.btnRecord).isEnabled();
	}

	@Test
	public void showsItsHelpOnceThenCreatesRecordsWithAPhotoAndEndsATrack() throws Exception {
		Map<String, Object> amy = addUser("amy");
		loginAs(amy);
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		final TravelMapView t = Robolectric.buildActivity(TravelMapView.class).setup().get();
		// The first map ever opened starts the help screen before anything else.
		assertEquals(TravleHelpActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		waitUntil(TravelMapViewTest::settled);

		// Choose, then new point, opens the track-name prompt; answering it places the start flag.
		t.findViewById(R.id.btnChoose).performClick();
		t.findViewById(R.id.btnNewPoint).performClick();
		answer("北京一日");
		assertNotNull(t.findViewById(TravelMapView.MAP_BUTTON_TAG)); // the start flag, to drag
		// Begin/end asks for the start site; only after that answer does the track row appear,
		// with state "0".
		t.findViewById(R.id.btnBeginEnd).performClick();
		answer("天安门");
		waitUntil(() -> server.first("tracks", "trackName", "北京一日") != null && settled());
		final Map<String, Object> track = server.first("tracks", "trackName", "北京一日");
		assertEquals(amy.get("id") + " 天安门 0", track.get("userId") + " " + track.get("startName") + " " + track.get("state"));
		// One flag so far: the start, with no recorded point.
		assertEquals(1, flags(t).size());

		t.findViewById(R.id.btnRecord).performClick();
		// Robolectric only records the started intent, so the test builds RecordTrackActivity from
		// that intent itself.
		ShadowActivity.IntentForResult record = shadowOf(t).getNextStartedActivityForResult();
		final RecordTrackActivity r = Robolectric.buildActivity(RecordTrackActivity.class, record.intent).setup().get();
		assertEquals("天安门", ((EditText) r.findViewById(R.id.pointAddress)).getText().toString());
		type(r, R.id.editText_record, "看升旗");
		pickFromAlbum(r, R.id.record_pic);
		r.findViewById(R.id.publishButton_record).performClick();
		waitUntil(r::isFinishing);
		Map<String, Object> point = server.first("trackPoints", "trackId", track.get("trackId"));
		assertEquals("看升旗 天安门 1", point.get("text") + " " + point.get("site") + " " + point.get("type"));
		assertNotEquals("", point.get("fileUrl"));
		// Publishing finishes with result code 3; handing it back to the map makes it show the new
		// point as its first flag.
		assertEquals(3, shadowOf(r).getResultCode());
		shadowOf(t).receiveResult(record.intent, 3, shadowOf(r).getResultIntent());
		assertEquals(point.get("trackPointId"), flags(t).getmOverlays().get(0).getTravelPoint().getTrackPointId());

		// A second press of begin/end on an open track asks for the end site and sets state to
		// "1".
		t.findViewById(R.id.btnBeginEnd).performClick();
		answer("故宫");
		waitUntil(() -> "1".equals(track.get("state")) && settled());
		assertEquals("故宫 操作成功!", track.get("endName") + " " + ShadowToast.getTextOfLatestToast());
		assertFalse(editable(t));

		// Empties the queue of started intents so that the check below sees only what the second
		// map starts.
		while (shadowOf(t).getNextStartedActivity() != null) {
		}
		TravelMapView again = Robolectric.buildActivity(TravelMapView.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity()); // the help only the first time
	}

	@Test
	public void anOpenTrackIsOfferedAgainAlsoAfterTheMapJumpedToABlogsPlace() throws Exception {
		Map<String, Object> amy = addUser("amy");
		loginAs(amy);
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		track(server, amy.get("id"), "北京一日", "0", new String[] { "39.9075", "116.3971", "天安门", "看升旗", "0", "" },
				new String[] { "39.9163", "116.3972", "故宫", "太和殿", "0", "" });
		// a list's "位置" jump, as the adapters leave it for the map tab
		BlogPoint place = new BlogPoint();
		place.setPointId("9");
		place.setY("39.906");
		place.setX("116.398");
		// Coordinates here are microdegrees: 39906000 / 1E6 = 39.906, the latitude the main map
		// must centre on.
		ApplicationContext.setAttribute("latDouble", 39906000);
		ApplicationContext.setAttribute("lonDouble", 116398000);
		ApplicationContext.setAttribute("mBlogPointLst", Collections.singletonList(place));
		ApplicationContext.setAttribute("mapZoom", 15);
		ApplicationContext.setAttribute("isShowMsg", "yes");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(39.906, OnlineMapViewTest.centre(OnlineMapViewTest.mapOf(main)).getLatitudeE6() / 1E6, 0.0001);

		final TravelMapView t = Robolectric.buildActivity(TravelMapView.class).setup().get();
		// The jump left in ApplicationContext must not keep the travel map from offering the open
		// track.
		waitUntil(() -> settled() && ShadowAlertDialog.getLatestAlertDialog() != null && "请完成上一条轨迹!".equals(message()));
		answer(AlertDialog.BUTTON_POSITIVE);
		// Two flags, one for each seeded point, once the resumed track has loaded.
		waitUntil(() -> settled() && flags(t) != null && flags(t).size() == 2);
		assertTrue(t.findViewById(R.id.btnBeginEnd).isEnabled()); // it may be ended now
	}

	@Test
	public void aTrackLeftBeforeItsFirstPointEndsOrTakesPointsWhenResumed() throws Exception {
		Map<String, Object> amy = addUser("amy");
		loginAs(amy);
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		// A track with no points at all, still open.
		final Map<String, Object> left = track(server, amy.get("id"), "京城一日游", "0");
		TravelMapView t = Robolectric.buildActivity(TravelMapView.class).setup().get();
		resume();
		// A resumed track with no points can be ended at once, without a new point first.
		t.findViewById(R.id.btnBeginEnd).performClick();
		answer("天坛");
		waitUntil(() -> "1".equals(left.get("state")) && settled());
		assertEquals("天坛 操作成功!", left.get("endName") + " " + ShadowToast.getTextOfLatestToast());

		final Map<String, Object> track = track(server, amy.get("id"), "颐和园一日", "0");
		t = Robolectric.buildActivity(TravelMapView.class).setup().get();
		resume();
		t.findViewById(R.id.btnChoose).performClick();
		t.findViewById(R.id.btnNewPoint).performClick();
		// The resumed track already has its name, so the flag is placed without the name prompt.
		assertNotNull(t.findViewById(TravelMapView.MAP_BUTTON_TAG)); // at once, no name asked again
		assertTrue(t.findViewById(R.id.btnRecord).isEnabled());
		t.findViewById(R.id.btnRecord).performClick();
		RecordTrackActivity dropped = Robolectric.buildActivity(RecordTrackActivity.class,
				shadowOf(t).getNextStartedActivityForResult().intent).setup().get();
		pickFromAlbum(dropped, R.id.record_pic);
		// Cancelling drops the picked photo, so the point published next carries no file.
		dropped.findViewById(R.id.concelButton_record).performClick(); // the photo goes with the screen
		t.findViewById(R.id.btnRecord).performClick();
		ShadowActivity.IntentForResult record = shadowOf(t).getNextStartedActivityForResult();
		final RecordTrackActivity r = Robolectric.buildActivity(RecordTrackActivity.class, record.intent).setup().get();
		type(r, R.id.editText_record, "长廊");
		type(r, R.id.pointAddress, "颐和园");
		r.findViewById(R.id.publishButton_record).performClick();
		waitUntil(r::isFinishing);
		// The result code is taken from the activity rather than fixed, so whatever publishing
		// without a photo sets is what the map gets.
		shadowOf(t).receiveResult(record.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		Map<String, Object> point = server.first("trackPoints", "trackId", track.get("trackId"));
		// Without a photo the type is "0" and fileUrl is empty, which leaves the trailing space:
		// "长廊" + " 0" + " " + "".
		assertEquals("长廊 0 ", point.get("text") + " " + point.get("type") + " " + point.get("fileUrl"));
		assertTrue(t.findViewById(R.id.btnBeginEnd).isEnabled());
		t.findViewById(R.id.btnBeginEnd).performClick();
		answer("佛香阁");
		waitUntil(() -> "1".equals(track.get("state")) && settled());
		// After ending, the map shows one flag for the single recorded point.
		assertEquals(1, flags(t).size());
	}

	@Test
	public void theWayBackFromTheLocationSettingsAndLocateShowTheTrackOnce() throws Exception {
		Map<String, Object> amy = addUser("amy");
		loginAs(amy);
		// With the last argument false, the map starts the location settings for result with
		// request code 10 instead of locating.
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, false);
		track(server, amy.get("id"), "北京一日", "0", new String[] { "39.9075", "116.3971", "天安门", "看升旗", "0", "" },
				new String[] { "39.9163", "116.3972", "故宫", "太和殿", "0", "" });
		TestData.addBlog(server, amy.get("id"), TestData.addPoint(server, "116.398", "39.906", "王府井").get("pointId"), "王府井", "人多");
		TravelMapView t = Robolectric.buildActivity(TravelMapView.class).setup().get();
		ShadowActivity.IntentForResult settings = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + " 10", settings.intent.getAction() + " " + settings.requestCode);
		resume();
		OnlineMapViewTest.fixAt(context, 39.9075, 116.3971, true);
		// Coming back from the settings, even cancelled, the map locates again with the new fix:
		// one pin, centred on longitude 116.3971.
		shadowOf(t).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		MapView map = (MapView) t.findViewById(R.id.mapView);
		assertEquals(1, OnlineMapViewTest.overlay(map, TravelMapView.PinItemOverlay.class).size());
		assertEquals(116.3971, OnlineMapViewTest.centre(map).getLongitudeE6() / 1E6, 0.0001);
		waitUntil(TravelMapViewTest::settled);
		assertEquals(2, flags(t).size());

		// Locating again brings back the open-track offer.
		t.findViewById(R.id.btnLocation).performClick();
		resume();
		// Two points give 2 flags and 2 line points, and the blog at 王府井 gives 1 POI item, so "2 2
		// 1" shows nothing was added twice.
		assertEquals("2 2 1", flags(t).size() + " " + flags(t).getLinePoints().size() + " "
				+ OnlineMapViewTest.overlay(map, TravelMapView.PoiItemizedOverlay.class).size()); // and each point once
	}

	@Test
	public void aCameraPhotoThatCameBackOnlyAsDataIsCroppedFromItsSavedCopy() throws Exception {
		loginAs(addUser("amy"));
		RecordTrackActivity r = Robolectric.buildActivity(RecordTrackActivity.class, new Intent().putExtra("traid", "1")
				.putExtra("tralat", "39.9075").putExtra("tralon", "116.3971").putExtra("traSite", "天安门")).setup().get();
		// Sets the image name before the result arrives, ahead of the file the test expects.
		ApplicationContext.setImageName("1");
		// Request code 3023 is the camera's; here the photo comes back only as the "data" bitmap.
		r.onActivityResult(3023, Activity.RESULT_OK, // the camera's answer, with no file kept
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		Intent crop = shadowOf(r).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent must point at a file that exists, so the bitmap has been written to disk
		// before cropping.
		assertTrue(new File(crop.getData().getPath()).exists());
	}

	@Test
	public void anAlbumThatGivesNoPictureSaysSo() throws Exception {
		loginAs(addUser("amy"));
		RecordTrackActivity r = Robolectric.buildActivity(RecordTrackActivity.class, new Intent().putExtra("traid", "1")
				.putExtra("tralat", "39.9075").putExtra("tralon", "116.3971").putExtra("traSite", "天安门")).setup().get();
		// Request code 3021 is the album's; an intent with no data stands for no picture chosen.
		r.onActivityResult(3021, Activity.RESULT_OK, new Intent()); // the album's answer, with no picture
		assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
	}
}
