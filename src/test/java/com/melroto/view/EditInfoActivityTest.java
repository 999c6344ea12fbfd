/*
 * Drives the profile editor against the test server. The @Before step adds and logs in a user
 * whose record map, me, the assertions read after saves to see what the server stored. ask opens a
 * row's dialog, types and confirms, and field reads a value back from the window. waitUntil is
 * used wherever the answer arrives after the click rather than during it.
 */
package com.melroto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melroto.common.LoginMessage;

/** One's own profile, opened from the More tab's header icon, and its editing. */
public class EditInfoActivityTest extends ServerTestCase {
	Map<String, Object> me;
	EditInfoActivity edit;

	@Before
	public void user() throws Exception {
		me = addUser("me");
		loginAs(me);
	}

	/** Opens a field's dialog, types into it and confirms. */
	AlertDialog ask(int row, String text) {
		edit.findViewById(row).performClick();
		// The dialog just opened by the row click is the latest one shown.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.alert_title_edit)).setText(text);
		d.findViewById(R.id.alert_ok).performClick();
		return d;
	}

	String field(int id) {
		return text(edit.getWindow().getDecorView(), id);
	}

	@Test
	public void theMoreTabsHeaderOpensOnesProfileWhoseEditsAreSavedAndShown() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reaches the editor the way a user does, and opens it for a result so the centre's list
		// can be refreshed from it later.
		MainActivityTest.showMoreTab(main);
		main.findViewById(R.id.userIcon).performClick();
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		center.findViewById(R.id.edit_info).performClick();
		Intent e = shadowOf(center).getNextStartedActivityForResult().intent;
		edit = Robolectric.buildActivity(EditInfoActivity.class, e).setup().get();
		// Rows 2, 3 and 5 hold the nickname, email and mobile; each value appears in its field
		// only once accepted.
		ask(R.id.layout_2, "小明");
		waitUntil(() -> "小明".equals(field(R.id.orignal_mini_name)));
		ask(R.id.layout_3, "me@new.org");
		waitUntil(() -> "me@new.org".equals(field(R.id.orignal_email)));
		ask(R.id.layout_5, "13912345678");
		waitUntil(() -> "13912345678".equals(field(R.id.orignal_phone_Number)));
		((RadioButton) edit.findViewById(R.id.sex_women)).setChecked(true);

		// Picks an album picture for the avatar and confirms the upload; the stored icon address
		// then starts with the upload path.
		pickFromAlbum(edit, R.id.layout_1);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(String.valueOf(me.get("iconUrl")).startsWith("/upload/"));

		edit.findViewById(R.id.register_save).performClick();
		waitUntil(() -> edit.isFinishing());
		// Saving sends the nickname, chosen sex, email and mobile together.
		assertEquals("小明 女 me@new.org 13912345678", me.get("nickName") + " " + me.get("sex") + " " + me.get("email") + " "
				+ me.get("mobile"));
		// Hands the editor's result back; rows 0 and 2 of the centre's list then show the new
		// nickname and sex.
		shadowOf(center).receiveResult(e, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ListView rows = center.findViewById(R.id.list);
		assertEquals("小明 女", text(rows.getAdapter().getView(0, null, rows), R.id.list_data) + " "
				+ text(rows.getAdapter().getView(2, null, rows), R.id.list_data));
	}

	@Test
	public void checksTheNicknameEmailBirthdayMobileAndPassword() throws Exception {
		// Another user already holds this nickname, so choosing it must be refused.
		addUser("amy").put("nickName", "阿明");
		edit = Robolectric.buildActivity(EditInfoActivity.class, new Intent(context, EditInfoActivity.class)).setup().get();
		ask(R.id.layout_2, "阿明");
		waitUntil(() -> "昵称已经存在,请重新输入".equals(message()));
		ask(R.id.layout_3, "me.org");
		// There is no wait here: a missing '@' is refused as soon as the dialog confirms.
		assertEquals("必须包含'@'字符", message());
		ask(R.id.layout_5, "12345");
		waitUntil(() -> "手机号格式不正确".equals(message()));
		ask(R.id.layout_5, "1391234"); // seven digits
		waitUntil(() -> "手机号格式不正确".equals(message()));

		edit.findViewById(R.id.layout_4).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = d.findViewById(R.id.year), month = d.findViewById(R.id.month), day = d.findViewById(R.id.day);
		// Year indexes count from 1900 and month indexes from 0, so these select 2000 and
		// February. Calling the scroll-end hook does what the end of a drag would.
		year.setCurrentItem(2000 - 1900);
		month.setCurrentItem(1);
		month.notifyScrollingListenersAboutEnd();
		day.setCurrentItem(28); // 29 February 2000
		// Changing the year to 1990 refits February to 28 days. Index 30 lies past them, so
		// setCurrentItem ignores it, and the date saved is the 1st.
		year.setCurrentItem(1990 - 1900);
		year.notifyScrollingListenersAboutEnd();
		day.setCurrentItem(30); // February 1990 has 28 days
		d.findViewById(R.id.alert_ok).performClick();
		assertEquals("1990-02-01", field(R.id.orignal_birthday));

		edit.findViewById(R.id.layout_6).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The first attempt uses a wrong old password, which the server rejects; the second uses
		// the right one.
		String[] typed = { "wrong1", "newpass1", "newpass1" };
		int[] ids = { R.id.alert_title_edit_orignalpassword, R.id.alert_title_edit_password, R.id.alert_title_edit_rpassword };
		for (int i = 0; i < 3; i++) {
			((EditText) d.findViewById(ids[i])).setText(typed[i]);
		}
		d.findViewById(R.id.alert_ok).performClick();
		waitUntil(() -> "旧密码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) d.findViewById(ids[0])).setText("secret1");
		d.findViewById(R.id.alert_ok).performClick();
		waitUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass1", me.get("password"));
		// The new password must not appear in any requested address.
		assertFalse(server.asked.toString(), server.asked.toString().contains("newpass1")); // not in an address
	}

	@Test
	public void offlineTheSexIsStillShownAndARefusedSaveKeepsTheStoredProfile() throws Exception {
		me.put("iconUrl", "/upload/1_a.png");
		me.put("sex", "女");
		loginAs(me);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the editor still fills in the sex from the profile stored at
		// login.
		shadowOf(cm).setActiveNetworkInfo(null);
		edit = Robolectric.buildActivity(EditInfoActivity.class, new Intent(context, EditInfoActivity.class)).setup().get();
		assertTrue(((RadioButton) edit.findViewById(R.id.sex_women)).isChecked());

		shadowOf(cm).setActiveNetworkInfo(network);
		ask(R.id.layout_2, "小明");
		waitUntil(() -> "小明".equals(field(R.id.orignal_mini_name)));
		// Deleting the user's record makes the save fail, and the stored profile keeps its empty
		// nickname rather than the edited one.
		server.remove("users", "id", me.get("id"));
		edit.findViewById(R.id.register_save).performClick();
		waitUntil(() -> "修改用户信息失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", LoginMessage.getCurrentUserInfo(context).getNickName());
	}

	@Test
	public void theCameraBesideTheNameUploadsTheNewShot() throws Exception {
		edit = Robolectric.buildActivity(EditInfoActivity.class, new Intent(context, EditInfoActivity.class)).setup().get();
		// The camera path is taken with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two sizes let the width of the fetched picture tell the second upload from the first.
		for (int size : new int[] { 20, 40 }) { // an earlier avatar, then a new one
			edit.findViewById(R.id.uploadImage).performClick();
			((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_listview)).performItemClick(null, 0, 0);
			// Returns a bitmap in the data extra, as a camera capture answers.
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
			answer(AlertDialog.BUTTON_POSITIVE);
			waitUntil(() -> String.valueOf(me.get("iconUrl")).startsWith("/upload/")
					&& ImageIO.read(new URL("http://127.0.0.1:8090/melroto" + me.get("iconUrl"))).getWidth() == size);
		}
	}
}
