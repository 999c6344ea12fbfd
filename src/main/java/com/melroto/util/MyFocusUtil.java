package com.melroto.util;

import java.util.HashMap;
import java.util.Map;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.melroto.view.R;

/**
 * Follow buttons of the attention lists: each button's state (0 not followed, 1 followed), each user's
 * state ("0"/"1"), and the request that flips them.
 */
public class MyFocusUtil {
	public static Map<Button, Integer> buttonMap = new HashMap<Button, Integer>();
	public static Map<String, String> mapDataList = new HashMap<String, String>();

	/**
	 * Follows (flag 0, url ends in focus) or unfollows (flag 1, deleteFocus) targetId for userId off the UI
	 * thread. On the reply "1" the button, buttonMap and mapDataList take the new state; otherwise buttonMap
	 * is set back to flag and a toast tells of the failure.
	 */
	public static void initFocus(final String targetId, final Button button, final StringBuffer url,
			final int flag, final String userId, final Context context) {
		new AsyncTask<Integer, Integer, String>() {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(context, null, "请稍候,正在处理关注……");
			}

			@Override
			protected String doInBackground(Integer... arg0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				params.put("targetId", targetId);
				try {
					return MyHttpUtil.getStringByGet(url.toString(), params, 20000);
				} catch (Exception e) {
					return "error";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				boolean done = "1".equals(result);
				buttonMap.put(button, done ? 1 - flag : flag);
				if (done) {
					mapDataList.put(targetId, String.valueOf(1 - flag));
					button.setText(flag == 0 ? R.string.canclefocusBtn : R.string.focusBtn);
					button.setBackgroundResource(flag == 0 ? R.drawable.unattbutton_bc : R.drawable.attbutton_bc);
				} else if ("error".equals(result)) {
					Toast.makeText(context, "服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, flag == 0 ? "关注失败" : "取消关注失败", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(0);
	}
}
