/*
 * Checks the form on the UI thread, then sends loginName, password and email as a multipart post
 * in the background and acts on the reply text. The checks run in order and only the first failure
 * is shown, with the network check last so it runs only on valid input. A "1" reply opens the
 * success dialog, whose button sends the name and password back to the caller.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 个人用户注册界面。注册成功后以结果码2返回登录界面,带回loginName和password。
 * 服务器返回:"1"成功,"0"失败,"2"用户名已存在。
 */
public class RegisterInfoActivity extends Activity {
	private EditText userName;
	private EditText password;
	private EditText rpassword;
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_single);
		userName = (EditText) findViewById(R.id.register_username);
		password = (EditText) findViewById(R.id.register_password);
		rpassword = (EditText) findViewById(R.id.register_rpassword);
		email = (EditText) findViewById(R.id.register_email);
		findViewById(R.id.register_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.register_regist).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * 按登录界面的规则检查输入,然后提交注册
	 */
	private void register() {
		final String name = userName.getText().toString();
		final String pwd = password.getText().toString();
		final String mail = email.getText().toString();
		String error = null;
		// A letter, then 5 to 15 more letters, digits or underscores: "abc12" has 5 characters and
		// fails, while "abc123" passes.
		if (!Pattern.matches("[a-zA-Z][a-zA-Z0-9_]{5,15}", name)) {
			error = "用户名为6-16位字母,数字或下划线,以字母开头";
		} else if (!Pattern.matches("[a-zA-Z0-9_]{6,16}", pwd)) {
			error = "密码为6-16位字母,数字或下划线";
		} else if (!pwd.equals(rpassword.getText().toString())) {
			error = "两次输入的密码不一致";
		} else if (!Pattern.matches("([a-z0-9]*[-_\\.]?[a-z0-9]+)*@[a-z0-9]+([-_\\.]?[a-z0-9]+)*[\\.][a-z]{2,3}([\\.][a-z]{2})?", mail)) {
			error = "邮箱格式不正确";
		} else if (!LocationUtil.checkNetWork(this)) {
			error = "网络连接异常,请确认已开启网络";
		}
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return;
		}
		// The values were taken into final locals before the task starts, so edits to the form
		// after this point do not change the request.
		new AsyncTask<Void, Void, String>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(RegisterInfoActivity.this, getText(R.string.wait_title),
						getText(R.string.wait_register), true);
			}

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("loginName", name);
				data.put("password", pwd);
				data.put("email", mail);
				try {
					// The file list argument is null. The last argument is the timeout read from
					// the timeOut string, and the reply bytes are decoded as UTF-8.
					return new String(HttpClientUtil.postAsMultipart(getString(R.string.urlConnection)
							+ getString(R.string.register), data, null, null, null,
							Integer.parseInt(getString(R.string.timeOut))), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					// After any failure, null falls through to the timeout toast in onPostExecute.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if ("1".equals(result)) {
					registered(name, pwd);
				} else if ("2".equals(result)) {
					Toast.makeText(RegisterInfoActivity.this, "用户名已存在,请换一个", Toast.LENGTH_LONG).show();
				} else if ("0".equals(result)) {
					Toast.makeText(RegisterInfoActivity.this, "注册失败", Toast.LENGTH_LONG).show();
				} else {
					// This branch covers every other reply as well as null, not only timeouts.
					Toast.makeText(RegisterInfoActivity.this, "服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/**
	 * 提示注册成功,确定后把用户名和密码带回登录界面
	 */
	private void registered(final String name, final String pwd) {
		View view = getLayoutInflater().inflate(R.layout.frame_alert_register, null);
		// Not cancelable, so the result is set only through the ok button.
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
		view.findViewById(R.id.register_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent data = new Intent();
				data.putExtra("loginName", name);
				data.putExtra("password", pwd);
				setResult(2, data);
				finish();
			}
		});
		dialog.show();
	}
}
