/*
 * Exercises the screen that creates a new point with its first post, opened from a map pin with
 * lat, lon and zoom extras. Config swaps in ServerTestCase's Places shadow and the Scanner below,
 * so geocoding and the camera's output file are served inside the test. The tests cover a camera
 * photo that passes through a crop step, an album that returns no picture, and a photo left on a
 * cancelled screen that must not reach the next post written from the same intent.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.MapView;

@Config(shadows = { ServerTestCase.Places.class, NewPointBlogActivityTest.Scanner.class })
public class NewPointBlogActivityTest extends ServerTestCase {
	/** The host's media scanner, which the platform asks when a camera intent names a file: the file stays as it is. */
	@Implements(MediaStore.class)
	public static class Scanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@Test
	public void postsAtTheMapPinWithACameraPhotoAndThePlaceFromGeocoding() throws Exception {
		loginAs(addUser("amy"));
		// The fix and the main screen come before the pin intent, so that after publishing the
		// main screen can be checked and its map refreshed.
		OnlineMapViewTest.fixAt(context, 39.9, 116.39, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pin = new Intent(main, NewPointBlogActivity.class).putExtra("lat", "39.9").putExtra("lon", "116.39")
				.putExtra("zoom", 15); // as the map's pin starts it
		final NewPointBlogActivity a = Robolectric.buildActivity(NewPointBlogActivity.class, pin).setup().get();
		final EditText place = (EditText) a.findViewById(R.id.pointAddress);
		// The address field is filled asynchronously once geocoding of 39.9, 116.39 answers; the
		// test waits for that name before going on.
		waitUntil(() -> "长安街".equals(place.getText().toString()));

		// Storage is marked mounted before item 0, the camera choice, is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.new_button).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_listview)).performItemClick(null, 0, 0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The camera intent names its output file in EXTRA_OUTPUT. The test plays the camera by
		// writing a 60x60 JPEG to that path before returning OK.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(shot));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// An OK camera result leads to a crop request, whose answer carries the cropped 30x30
		// bitmap in its data extra.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));

		type(a, R.id.editText1, "新地方");
		a.findViewById(R.id.publishButton1).performClick();
		waitUntil(() -> a.isFinishing());
		// The point is stored with x as longitude and y as latitude, so lat 39.9 and lon 116.39
		// become y 39.9 and x 116.39, under the geocoded name; the post is found through its
		// pointId.
		Map<String, Object> point = server.first("points", "x", "116.39", "y", "39.9", "pointName", "长安街");
		Map<String, Object> blog = server.first("blogs", "pointId", point.get("pointId"), "text", "新地方");
		assertNotEquals("", blog.get("imgUrl"));
		// Once publishing is done, the main screen shows child 2.
		assertEquals(2, main.getVfContent().getDisplayedChild());
		main.findViewById(R.id.lyotMain).performClick(); // back on the map, its refresh button shows the new point
		main.findViewById(R.id.btnList).performClick();
		// After the refresh the map carries one POI marker, the new point, titled with its name.
		MapView map = OnlineMapViewTest.mapOf(main);
		waitUntil(() -> OnlineMapViewTest.overlay(map, OnlineMapView.PoiItemizedOverlay.class) != null
				&& OnlineMapViewTest.overlay(map, OnlineMapView.PoiItemizedOverlay.class).size() == 1);
		assertEquals("长安街", OnlineMapViewTest.overlay(map, OnlineMapView.PoiItemizedOverlay.class).getItem(0).getTitle());
	}

	@Test
	public void anAlbumThatGivesNoPictureSaysSo() throws Exception {
		loginAs(addUser("amy"));
		Intent pin = new Intent(context, NewPointBlogActivity.class).putExtra("lat", "39.9").putExtra("lon", "116.39")
				.putExtra("zoom", 15);
		NewPointBlogActivity a = Robolectric.buildActivity(NewPointBlogActivity.class, pin).setup().get();
		// Item 1 of the picker is the album; an OK result with no data yields the missing-photo
		// toast.
		a.findViewById(R.id.new_button).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_listview)).performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterPostingFromTheTravelMapTheMainScreenOpensOnTheLoadedMicroBlogTab() throws Exception {
		loginAs(addUser("amy"));
		OnlineMapViewTest.fixAt(context, 39.9, 116.39, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The travel map is reached through the main screen's more popup, as a user reaches it.
		main.findViewById(R.id.lyotMore).performClick();
		main.popuView.findViewById(R.id.layout_popu1).performClick();
		TravelMapView t = Robolectric.buildActivity(TravelMapView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View pin = t.findViewById(R.id.btnPoint);
		// A drag from (10, 10) to (150, 300) drops the pin on the map before the post button is
		// tapped.
		pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 300, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 300, 0));
		t.findViewById(R.id.btnMicroBlog).performClick();
		Intent write = shadowOf(t).getNextStartedActivity();
		// The same write intent builds two screens in turn: the first takes an album photo and is
		// cancelled, and the second posts text only.
		NewPointBlogActivity left = Robolectric.buildActivity(NewPointBlogActivity.class, write).setup().get();
		pickFromAlbum(left, R.id.new_button);
		left.findViewById(R.id.concelButton1).performClick(); // a photo picked, the post left unsent
		NewPointBlogActivity a = Robolectric.buildActivity(NewPointBlogActivity.class, write).setup().get();
		type(a, R.id.editText1, "旅途中");
		a.findViewById(R.id.publishButton1).performClick();
		waitUntil(a::isFinishing);
		// An empty image address shows the cancelled screen's photo stayed out of the sent post.
		assertEquals("", server.first("blogs", "text", "旅途中").get("imgUrl"));
		// Finishing starts the main screen, which opens on child 2 with the new post as its only
		// row.
		MainActivity shown = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(2, shown.getVfContent().getDisplayedChild());
		ListView posts = shown.findViewById(R.id.Msglist);
		waitUntil(() -> posts.getAdapter().getCount() == 1);
		assertEquals("旅途中", text(posts.getAdapter().getView(0, null, posts), R.id.wbtext));
	}
}
