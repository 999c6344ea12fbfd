package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.server.StandInServer;
import com.melroto.server.TestData;
import com.melroto.util.JSONUtil;

/** Tests against the stand-in server, started in this process and emptied before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StandInServer server;
	protected Application context;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		server.clear();
		context = RuntimeEnvironment.getApplication();
		// as in a new process: no attribute left by another test's screens
		((Map<?, ?>) ReflectionHelpers.getStaticField(ApplicationContext.class, "attrs")).clear();
	}

	/** Lets the requests this test's screens started answer into this test, not into the next one's start. */
	@After
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
				|| Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-")))) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user registered on the server. */
	protected Map<String, Object> addUser(String loginName) {
		return TestData.addUser(server, loginName, "secret1", loginName + "@example.com");
	}

	/** Logs the user in as LoginActivity does: the server's profile stored by LoginMessage. */
	protected void loginAs(Map<String, Object> user) throws Exception {
		LoginMessage.setCurrentUserInfo(context, JSONUtil.getUserInfoByJson(StandInServer.json(user)));
	}

	/** Runs the main looper until the condition holds, while server replies and threads arrive. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The latest dialog's message. */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the latest dialog's button. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the album (row 1) in the photo dialog the button opens; the album gives back a picture. */
	static void pickFromAlbum(Activity a, int button) {
		a.findViewById(button).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_listview)).performItemClick(null, 1, 1);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
	}

	/** A finger put down at x, y. */
	static MotionEvent down(float x, float y) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	/** Scrolls a list to its last row and lets it rest, which asks for the next page. */
	static void scrollToEnd(ListView l) {
		int n = l.getAdapter().getCount();
		AbsListView.OnScrollListener s = shadowOf(l).getOnScrollListener();
		s.onScroll(l, 0, n, n);
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the end with no network, then again with it: the page is asked again. */
	static void scrollToEndOfflineThenOnline(Context c, ListView l) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(l);
		shadowOf(cm).setActiveNetworkInfo(online);
		scrollToEnd(l);
	}

	/**
	 * The host's geocoding: every place is on 长安街 in 东城区, 北京; a name is found as the square of that
	 * name at 39.9087, 116.3975.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("北京市");
			a.setLocality("北京");
			a.setSubLocality("东城区");
			a.setThoroughfare("长安街");
			return Collections.singletonList(a);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, name + "广场");
			a.setLatitude(39.9087);
			a.setLongitude(116.3975);
			return Collections.singletonList(a);
		}
	}
}
