/*
 * Drives the blog detail screen through Robolectric against the in-process server that
 * ServerTestCase empties before each test. Each test seeds users, a place and posts through
 * TestData. It opens the screen with open(), which hands over the viewer's parsed MicroBlog plus
 * position 4 and fansCount 7, the way a list would. It then clicks views and polls the main looper
 * for toasts, server rows or the result the screen hands back. open(), picture() and deleteThere()
 * are static so SreachViewTest can reuse them on its own lists.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melroto.common.ApplicationContext;
import com.melroto.model.BlogPoint;
import com.melroto.server.TestData;
import com.melroto.util.JSONUtil;

public class PointDetailBlogActivityTest extends ServerTestCase {
	/**
	 * Two users and one place, added again by setUp for every test because the server is cleared
	 * before each one.
	 */
	private Map<String, Object> amy, bob, point;

	@Before
	public void setUp() throws Exception {
		amy = addUser("amy");
		bob = addUser("bob");
		point = TestData.addPoint(server, "116.39", "39.9", "天安门");
	}

	/** Opens the blog as the lists do: the viewer's MicroBlog, its row and the list's flag. */
	static PointDetailBlogActivity open(ServerTestCase t, Map<String, Object> blog, Object viewer, int flag) {
		// The post's JSON, as this viewer sees it, is wrapped in brackets because the parser reads
		// a list, and its only element becomes the MicroBlog extra; position 4 and fansCount 7 are
		// echoed in the result that the back-key test checks.
		Intent i = new Intent(t.context, PointDetailBlogActivity.class).putExtra("position", 4).putExtra("flag", flag)
				.putExtra("fansCount", 7).putExtra("MicroBlog",
						JSONUtil.getBlogInfoListByJson("[" + TestData.microBlog(t.server, blog, viewer) + "]").get(0));
		// setup() runs create, start and resume, so the returned screen has already read its
		// extras.
		return Robolectric.buildActivity(PointDetailBlogActivity.class, i).setup().get();
	}

	static String picture(ServerTestCase t) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 20 PNG is enough for the screens to decode a drawable; the returned string goes
		// into addBlog as the post's picture.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return TestData.addPicture(t.server, png.toByteArray());
	}

	/** Deletes one's own post on the detail screen the list opened, then hands the list the detail's result. */
	static void deleteThere(Activity list, Intent detail) throws Exception {
		// Built from the very intent the list started, so the result handed back below matches the
		// list's request.
		final PointDetailBlogActivity d = Robolectric.buildActivity(PointDetailBlogActivity.class, detail).setup().get();
		d.findViewById(R.id.delete_button).performClick();
		// Confirms the delete dialog; the screen finishes only after the server replies, hence the
		// wait.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(d::isFinishing);
		shadowOf(list).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void showsAForwardWithItsParentFavouritesFollowsOpensTheProfileAndGoesBack() throws Exception {
		Map<String, Object> orig = TestData.addBlog(server, amy.get("id"), point.get("pointId"), "原文", picture(this), "0");
		Map<String, Object> fwd = TestData.addBlog(server, bob.get("id"), point.get("pointId"), "转发", "", orig.get("blogId"));
		loginAs(amy);
		// amy views bob's forward of her own post.
		final PointDetailBlogActivity a = open(this, fwd, amy.get("id"), 1023);
		View d = a.getWindow().getDecorView();
		assertEquals("bob 转发 amy 原文", text(d, R.id.userName) + " " + text(d, R.id.blogItemText) + " "
				+ text(d, R.id.parentName) + " " + text(d, R.id.parentTextView));
		final ImageView parentImage = (ImageView) a.findViewById(R.id.parentImageView);
		// The parent picture is fetched off the main thread, so it is polled rather than checked
		// once.
		waitUntil(() -> parentImage.getDrawable() != null && parentImage.getVisibility() == View.VISIBLE);

		View collect = a.findViewById(R.id.collect_button);
		collect.performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		collect.performClick();
		// A second tap is refused with another toast and leaves the button unclickable, and the
		// server still holds a single favourite.
		waitUntil(() -> "此微博已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(collect.isClickable());
		assertEquals(1, server.find("favorites", "userId", amy.get("id"), "blogId", fwd.get("blogId")).size());

		a.findViewById(R.id.attentiond_user).performClick();
		waitUntil(() -> "关注好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.find("follows", "userId", amy.get("id"), "targetId", bob.get("id")).size());
		a.findViewById(R.id.userPortrait).performClick();
		Intent profile = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PersonalDetailActivity.class.getName(), profile.getComponent().getClassName());
		// isFocus is "1" because amy followed bob just before opening the profile.
		assertEquals(bob.get("id") + " 1", profile.getStringExtra("targetId") + " " + profile.getStringExtra("isFocus"));
		a.findViewById(R.id.attentiond_user).performClick();
		waitUntil(() -> "取消关注好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// The same button toggles, so the second tap removes the only follow row.
		assertTrue(server.find("follows").isEmpty());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key gives result code 3 and echoes position 4; fansCount, sent as an int, comes
		// back as the string "7", and attentionUser is read with default true, so false proves the
		// screen wrote it after the unfollow.
		assertEquals(3, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals("4 7 false", back.getIntExtra("position", 0) + " " + back.getStringExtra("fansCount") + " "
				+ back.getBooleanExtra("attentionUser", true));
	}

	@Test
	public void deletesOnesOwnPostAndTellsTheListWhichRow() throws Exception {
		Map<String, Object> blog = TestData.addBlog(server, amy.get("id"), point.get("pointId"), "mine", "", "0");
		// bob forwards amy's post so that the forward can be opened once its original is deleted.
		Map<String, Object> fwd = TestData.addBlog(server, bob.get("id"), point.get("pointId"), "转发", "", blog.get("blogId"));
		loginAs(amy);
		final PointDetailBlogActivity a = open(this, blog, amy.get("id"), 9);
		// The delete button shows because the viewer wrote the post.
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete_button).getVisibility());
		a.findViewById(R.id.delete_button).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> a.isFinishing());
		assertEquals("删除微博成功", ShadowToast.getTextOfLatestToast());
		// Deleting finishes with result code 5 and the row's position, which is what lets a list
		// drop that row.
		assertEquals(5, shadowOf(a).getResultCode());
		assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("position", 0));
		assertNull(server.first("blogs", "blogId", blog.get("blogId")));
		// a forward of it still opens, without the parent
		PointDetailBlogActivity f = open(this, fwd, amy.get("id"), 2);
		assertEquals("转发", text(f.getWindow().getDecorView(), R.id.blogItemText));
		assertEquals(View.GONE, f.findViewById(R.id.forward_layout).getVisibility());
	}

	@Test
	public void showsThePlaceOnTheMapTab() throws Exception {
		loginAs(bob);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Child 2 is chosen first so that the later switch to child 0 proves the tap changed it.
		main.getVfContent().setDisplayedChild(2);
		Map<String, Object> blog = TestData.addBlog(server, amy.get("id"), point.get("pointId"), "这里", "", "0");
		PointDetailBlogActivity a = open(this, blog, bob.get("id"), 9);
		a.findViewById(R.id.addresslinearLayout).performClick();
		assertEquals(2, main.getVfContent().getDisplayedChild()); // the place is asked for off the main thread
		waitUntil(() -> main.getVfContent().getDisplayedChild() == 0);
		BlogPoint shown = ((List<BlogPoint>) ApplicationContext.getAttribute("mBlogPointLst")).get(0);
		assertEquals("116.39 39.9", shown.getX() + " " + shown.getY());
		// 39.9 degrees times one million is 39900000, the integer form a map GeoPoint takes.
		assertEquals(39900000, ApplicationContext.getAttribute("latDouble"));
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		// Exactly FLAG_ACTIVITY_CLEAR_TOP and nothing else, so screens above the running main
		// screen are closed.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, map.getFlags());
	}

	@Test
	public void showsThePictureFullScreenAndSavesIt() throws Exception {
		Map<String, Object> blog = TestData.addBlog(server, amy.get("id"), point.get("pointId"), "看", picture(this), "0");
		loginAs(bob);
		PointDetailBlogActivity detail = open(this, blog, bob.get("id"), 30);
		final ImageView pic = (ImageView) detail.findViewById(R.id.itemImagePic);
		// Waits for the picture to load before tapping it.
		waitUntil(() -> pic.getDrawable() != null);
		pic.performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(blog.get("imgUrl"), full.getStringExtra("imageUrl"));

		// The full-screen viewer is built from the started intent, whose imageUrl is the post's
		// stored picture.
		final PicViewActivity a = Robolectric.buildActivity(PicViewActivity.class, full).setup().get();
		final ImageView view = (ImageView) a.findViewById(R.id.imview);
		waitUntil(() -> view.getDrawable() != null);
		a.findViewById(R.id.savePic).performClick();
		// Checked right after the click with no wait, so saving runs on the main thread, and the
		// viewer finishes after it.
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
