/*
 * Drives the post-writing screen for a point through Robolectric against the test server, then
 * reads back what landed in the server's collections. setUp logs amy in and adds one point. open
 * builds the screen with that point's id and title as extras. bind stores a service token both on
 * the server and in SharedPreferencesUtil, so the screen counts the service as bound. Checks read
 * rows by field values with server.first and server.find, and toasts through ShadowToast.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroto.server.TestData;
import com.melroto.util.SharedPreferencesUtil;

public class NewBlogActivityTest extends ServerTestCase {
	/**
	 * me is the logged-in author and point the place every post here is written at; both are
	 * server rows read by key.
	 */
	private Map<String, Object> me, point;

	@Before
	public void setUp() throws Exception {
		me = addUser("amy");
		loginAs(me);
		point = TestData.addPoint(server, "116.39", "39.9", "天安门");
	}

	/**
	 * Builds the screen through its full setup, passing the pointId as a string and the title the
	 * point was added with.
	 */
	private NewBlogActivity open() {
		return Robolectric.buildActivity(NewBlogActivity.class, new Intent(context, NewBlogActivity.class)
				.putExtra("pointId", point.get("pointId").toString()).putExtra("title", "天安门")).setup().get();
	}

	/** Binds the service as the binding screens do: the access token its sign-in gave out, kept under its code. */
	private void bind(String code) {
		// Token and secret are derived from the code, e.g. sina gets sina-token and sina-secret,
		// and renren alone an empty secret. The same pair goes to the server as an access token
		// and into the preferences, and the cross-post checks below look posts up by that token.
		String token = code + "-token", secret = "renren".equals(code) ? "" : code + "-secret";
		server.add("weiboTokens", "service", code, "consumerKey", code + "_key", "oauth_token", token,
				"oauth_token_secret", secret, "verifier", "", "kind", "access");
		SharedPreferencesUtil.getInstance().setUseredWeibo(context, code);
		SharedPreferencesUtil.getInstance().setTokenAndSecret(context, code, token, secret);
	}

	@Test
	public void postsWithAGalleryPhotoAndCrossPostsToEachBoundService() throws Exception {
		// All six services are bound, so the post should reach each one.
		String[] codes = { "sina", "qq", "wangyi", "sohu", "kaixin", "renren" };
		for (String code : codes) {
			bind(code);
		}
		// The main screen is built first, so that after publishing the test can see it switch tabs
		// and reload its list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The screen is reached as a user reaches it: the detail of my earlier post at the point,
		// opened with flag 9, starts it for a result, and that started intent is built here.
		PointDetailBlogActivity detail = PointDetailBlogActivityTest.open(this,
				TestData.addBlog(server, me.get("id"), point.get("pointId"), "在这", "", "0"), me.get("id"), 9);
		detail.findViewById(R.id.d_addTwitter).performClick();
		final NewBlogActivity a = Robolectric.buildActivity(NewBlogActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// The ampersand shows whether the text reaches the server and each cross-post unaltered.
		type(a, R.id.editText1, "晴天 & sun");
		pickFromAlbum(a, R.id.new_button);
		a.findViewById(R.id.publishButton1).performClick();
		// Publishing completes asynchronously; the checks wait until the screen is finishing.
		waitUntil(() -> a.isFinishing());

		Map<String, Object> blog = server.first("blogs", "text", "晴天 & sun", "pointId", point.get("pointId"));
		assertEquals("天安门", blog.get("title"));
		assertNotEquals("", blog.get("imgUrl"));
		for (String code : codes) {
			Map<String, Object> post = server.first("weiboPosts", "service", code, "token", code + "-token");
			assertTrue(code, post.get("text").toString().startsWith("晴天 & sun"));
			if (!"wangyi".equals(code)) { // wangyi gets the photo first, then the text with the photo's address
				assertNotEquals(code, "", post.get("pic"));
			}
		}
		// Seven posts for six services: wangyi gets two, one with the photo and one with the text,
		// and every other service gets one.
		assertEquals(7, server.find("weiboPosts").size());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(2, main.getVfContent().getDisplayedChild()); // the micro-blog tab
		// Two rows: the new post at row 0 above my earlier one.
		ListView posts = main.getMicroBlogView().findViewById(R.id.Msglist);
		waitUntil(() -> posts.getAdapter().getCount() == 2);
		assertEquals("晴天 & sun", text(posts.getAdapter().getView(0, null, posts), R.id.wbtext));
	}

	@Test
	public void refusesEmptyTooLongAndOfflineTextsAndClearsOnACounterTap() throws Exception {
		NewBlogActivity a = open();
		final EditText text = (EditText) a.findViewById(R.id.editText1);
		TextView counter = (TextView) a.findViewById(R.id.new_wordCount1);
		// With no text, publishing stops at a toast and sends nothing.
		a.findViewById(R.id.publishButton1).performClick();
		assertEquals(a.getString(R.string.textNewBlog), ShadowToast.getTextOfLatestToast());

		// 141 copies of one character: the counter shows 140 minus the length, 140 - 141 = -1, and
		// publishing is refused with the over-limit toast.
		text.setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", counter.getText().toString());
		a.findViewById(R.id.publishButton1).performClick();
		assertEquals(a.getString(R.string.textOverTop), ShadowToast.getTextOfLatestToast());
		// A tap on the counter asks whether to clear the text; the positive button confirms, and
		// the counter goes back to the full 140.
		counter.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> text.length() == 0);
		assertEquals("140", counter.getText().toString());

		text.setText("hi");
		// With no active network, publishing stops at the network toast and the blogs collection
		// stays empty.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.publishButton1).performClick();
		assertEquals("网络连接异常,请确认已开启网络", ShadowToast.getTextOfLatestToast());
		assertTrue(server.find("blogs").isEmpty());
	}

	@Test
	public void onlyBoundServicesCanBeTickedAndATickedAgainOneStaysTickedWhenRedrawn() {
		// Only sina is bound. The loop runs the same checks on this screen and on the new-point
		// screen. Child 0 of group 0 is sina and child 3 is sohu: sina starts ticked, while a tap
		// on the unbound sohu is undone with a toast.
		SharedPreferencesUtil.getInstance().setUseredWeibo(context, "sina");
		for (Activity a : new Activity[] { open(), Robolectric.setupActivity(NewPointBlogActivity.class) }) {
			ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandListView);
			ExpandableListAdapter rows = list.getExpandableListAdapter();
			CheckBox sina = (CheckBox) rows.getChildView(0, 0, false, null, list).findViewById(R.id.expandcheckBox1);
			CheckBox sohu = (CheckBox) rows.getChildView(0, 3, false, null, list).findViewById(R.id.expandcheckBox1);
			assertTrue(sina.isChecked());
			sohu.performClick();
			assertFalse(sohu.isChecked());
			assertEquals("对不起,请先绑定此微博", ShadowToast.getTextOfLatestToast());
			sina.performClick();
			sina.performClick(); // unticked and ticked again, then the row is drawn anew
			// A fresh getChildView call shows the tick outlasts the redraw, not only on the box
			// that was clicked.
			assertTrue(((CheckBox) rows.getChildView(0, 0, false, null, list).findViewById(R.id.expandcheckBox1)).isChecked());
		}
	}

	@Test
	public void aPhotoPickedForAPostLeftUnsentIsNotSentWithTheNext() throws Exception {
		// The first screen picks an album photo and is cancelled, so its post stays unsent.
		NewBlogActivity left = open();
		pickFromAlbum(left, R.id.new_button);
		left.findViewById(R.id.concelButton1).performClick();
		final NewBlogActivity a = open();
		type(a, R.id.editText1, "无图");
		a.findViewById(R.id.publishButton1).performClick();
		waitUntil(a::isFinishing);
		// An empty image address shows the cancelled screen's photo did not carry over.
		assertEquals("", server.first("blogs", "text", "无图").get("imgUrl"));
	}

	@Test
	public void anAlbumThatGivesNoPictureSaysSo() {
		NewBlogActivity a = open();
		// Item 1 of the picker dialog is the album; the album returns OK with an empty intent,
		// holding no picture, and the screen answers with the missing-photo toast.
		a.findViewById(R.id.new_button).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_listview)).performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals("照片不存在", ShadowToast.getTextOfLatestToast());
	}
}
