/*
 * Runs the login screen. It restores saved login names, the two checkbox states and stored
 * credentials from shared preferences, then sends login and password-recovery requests to the
 * server on background threads. Those threads report back by posting integer codes to the handler,
 * which dismisses dialogs, shows messages or opens the main screen on the UI thread. A successful
 * button login saves the returned profile, the checkbox states and the name list before posting
 * code 4. When auto-login was saved, onCreate shows a progress dialog through code 15 and a timer
 * fires the outer loginSuccess two seconds later.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.SharedPreferencesUtil;
import com.melroto.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {
	/**
	 * Request code passed when the registration screen is started; onActivityResult switches on
	 * the result code, not on this value.
	 */
	private static final int REGISTER_SUCCESS = 1;
	private CheckBox rememberBox;
	private CheckBox loginBox;
	private ProgressDialog loginProgressDialog = null;
	private MyClickListener myClickListener;
	private EditText password;
	private AutoCompleteTextView userName;
	/**
	 * Login names previously saved under "content", used as the autocomplete list for the username
	 * field; stays null when nothing has been saved.
	 */
	private String[] names;
	/**
	 * Startup values read from the "status" preferences; after onCreate, the live checkbox state
	 * is held in statusMap instead.
	 */
	private boolean remember;
	private boolean loginMyself;
	/**
	 * Base server address from resources, prefixed to every request path; it must be set before
	 * any request thread starts.
	 */
	private String urlConnection;

	ServiceConnection serviceConnection = null;

	/**
	 * Checked state of rememberBox and loginBox, kept here instead of through CheckBox.isChecked
	 * while the button drawables are swapped by hand. Both keys must be present before any click,
	 * because unboxing a missing entry in the click listeners would throw NullPointerException;
	 * onCreate puts both.
	 */
	private Map<CheckBox, Boolean> statusMap = new HashMap<CheckBox, Boolean>();

	/**
	 * Builds the password-recovery dialog from the frame_alert layout. It uses myClickListener, so
	 * onCreate must create the listener before calling this.
	 */
	private void initDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View frame_view = inflater.inflate(R.layout.frame_alert, null);
		errorView = (TextView) frame_view.findViewById(R.id.alert_error);
		cancel = (Button) frame_view.findViewById(R.id.findpassword_cancel);
		find = (Button) frame_view.findViewById(R.id.findpassword_finded);
		findUserName = (EditText) frame_view
				.findViewById(R.id.findpassword_username);
		// When the recovery username field loses focus, an empty name is rejected at once;
		// otherwise a background request asks whether the user exists and posts 5 or 6. The
		// handler has no case for 6, so an existing user causes no visible change.
		findUserName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					errorView.setText("");
				} else {
					if ("".equals(findUserName.getEditableText().toString())) {
						// The recovery dialog is hidden while the message box shows, and the OK
						// button reopens it.
						alertDialog.dismiss();
						MessageBox.show(LoginActivity.this, "用户名不能为空",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										findEmail.clearFocus();
										alertDialog.show();
									}
								});
					} else {
						boolean netConnection = LocationUtil
								.checkNetWork(LoginActivity.this);
						if (!netConnection) {
							alertDialog.dismiss();
							MessageBox.show(LoginActivity.this, "网络连接异常,请确认已开启网络",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
						} else {
							// The existence check is network I/O, so it runs on its own thread and
							// reports only through the handler.
							new Thread(new Runnable() {

								@Override
								public void run() {

									StringBuilder sb = new StringBuilder();
									sb.append(urlConnection);
									sb.append(getString(R.string.checkUserExist));
									Map<String, String> data = new HashMap<String, String>();
									data.put(
											"loginName",
											findUserName.getEditableText()
													.toString());
									try {
										String result = HttpClientUtil
												.getStringByGet(
														sb.toString(), data);
										// A reply of "0" means the user does not exist, which
										// leads to code 5; any exception is only printed, so no
										// message is posted.
										if ("0".equals(result)) {
											Message msg = new Message();
											msg.what = 5;
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = 6;
											handler.sendMessage(msg);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
				}
			}
		});
		findEmail = (EditText) frame_view.findViewById(R.id.findpassword_email);

		builder = new AlertDialog.Builder(this);
		builder.setIcon(null).setTitle("找回密码提示框");
		builder.create();
		alertDialog = builder.create();

		// Zero padding lets the inflated layout fill the whole dialog.
		alertDialog.setView(frame_view, 0, 0, 0, 0);
		// Both dialog buttons go to the shared MyClickListener, which dispatches on the view id.
		cancel.setOnClickListener(myClickListener);
		find.setOnClickListener(myClickListener);
	}

	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;

	private TextView errorView;
	private Button cancel;
	private Button find;
	private EditText findEmail;
	private EditText findUserName;

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, and
	 * the worker threads send their results here. Codes 1, 2, 3, 8, 9, 10 and 11 call dismiss on
	 * loginProgressDialog, so a progress dialog must already have been shown before any of them
	 * arrives.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络连接失败,请检查网络", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "用户账号未激活,请先激活!", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,用户名或密码错误!", Toast.LENGTH_LONG)
						.show();
				break;
			case 4:
				// The progress dialog is dismissed only if it is still showing; onResume may
				// already have dismissed it.
				if (loginProgressDialog.isShowing()) {
					loginProgressDialog.dismiss();
				}
				// 已绑定的微博按登录用户保存
				SharedPreferencesUtil.getInstance().setCurrentUsername(
						userName.getEditableText().toString());
				Intent intent = new Intent(LoginActivity.this,
						com.melroto.view.MainActivity.class);
				startActivity(intent);
				// The activity is finished after the main screen starts, and then the fields are
				// cleared.
				finish();
				userName.setText("");
				password.setText("");
				break;
			case 5:
				alertDialog.dismiss();
				MessageBox.show(LoginActivity.this, "用户不存在,不能找回密码",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								alertDialog.show();
								findEmail.clearFocus();
								findUserName.selectAll();
							}
						});
				break;
			case 7:
				alertDialog.dismiss();
				MessageBox.show(LoginActivity.this, "邮箱格式不正确,请重新输入",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alertDialog.show();

							}
						});
				break;
			case 8:
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG)
						.show();
				break;
			case 9:
				alertDialog.dismiss();
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "发送邮件成功,注意查收邮件", Toast.LENGTH_LONG).show();
				break;
			case 10:
				alertDialog.dismiss();
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "发送邮件失败", Toast.LENGTH_LONG).show();
				break;
			case 11:
				alertDialog.dismiss();
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "email验证失败", Toast.LENGTH_LONG).show();
				break;
			// Posted once the recovery user has been confirmed to exist; the email check shows
			// dialogs, so it has to run here on the UI thread.
			case 12:
				checkMailAndFind();
				break;
			// Auto-login start: shows the progress dialog, and removes it again if there is no
			// network. The timer set in onCreate still fires the login request either way.
			case 15:
				boolean netConnection = LocationUtil
						.checkNetWork(LoginActivity.this);
				loginProgressDialog = ProgressDialog.show(
						LoginActivity.this,
						getResources().getText(R.string.wait_title),
						getResources().getText(R.string.wait_login), true);
				if (!netConnection) {
					loginProgressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "网络连接异常,请确认已开启网络",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Starts the notification service before the layout is set.
		final Intent intent = new Intent(this, ServiceNotification.class);
		startService(intent);
		setContentView(R.layout.my_login);
		urlConnection = getString(R.string.urlConnection);
		findViewById(R.id.login_layout);
		myClickListener = new MyClickListener();
		initDialog();
		userName = (AutoCompleteTextView) findViewById(R.id.username);
		SharedPreferences contentPreferences = getSharedPreferences("save",
				MODE_PRIVATE);
		SharedPreferences statusPreferences = getSharedPreferences("status",
				MODE_PRIVATE);
		// Both flags default to false on the first run, before anything has been saved.
		remember = statusPreferences.getBoolean("remember", false);
		loginMyself = statusPreferences.getBoolean("loginMyself", false);
		rememberBox = (CheckBox) findViewById(R.id.remember);
		loginBox = (CheckBox) findViewById(R.id.loginMyself);
		// The checked look is set through the button drawable, and the state is recorded in
		// statusMap to match.
		if (remember) {
			rememberBox.setButtonDrawable(R.drawable.checked_select);
			statusMap.put(rememberBox, true);
		} else {
			rememberBox.setButtonDrawable(R.drawable.check_select);
			statusMap.put(rememberBox, false);
		}
		if (loginMyself) {
			loginBox.setButtonDrawable(R.drawable.checked_select);
			statusMap.put(loginBox, true);
		} else {
			loginBox.setButtonDrawable(R.drawable.check_select);
			statusMap.put(loginBox, false);
		}

		// Unchecking "remember" also unchecks auto-login; for example, with both true, one click
		// on remember leaves both false. Checking it affects only itself.
		rememberBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				boolean status = statusMap.get(checkBox);
				boolean loginStatus = statusMap.get(loginBox);
				if (status) {
					if (loginStatus) {
						loginBox.setButtonDrawable(R.drawable.check_select);
						statusMap.put(loginBox, false);
					}
					checkBox.setButtonDrawable(R.drawable.check_select);
					statusMap.put(checkBox, false);
				} else {
					checkBox.setButtonDrawable(R.drawable.checked_select);
					statusMap.put(checkBox, true);
				}
			}
		});
		// Checking auto-login also checks "remember"; unchecking it clears only itself.
		loginBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				boolean status = statusMap.get(checkBox);
				boolean rememberStatus = statusMap.get(rememberBox);
				if (status) {

					checkBox.setButtonDrawable(R.drawable.check_select);
					statusMap.put(checkBox, false);
				} else {
					checkBox.setButtonDrawable(R.drawable.checked_select);
					statusMap.put(checkBox, true);
					rememberBox.setButtonDrawable(R.drawable.checked_select);
					statusMap.put(rememberBox, true);
				}
			}
		});
		// "content" holds login names joined by "&", and "none" is the default when the key is
		// absent. For example, "alice&bob" becomes ["alice", "bob"].
		String content = contentPreferences.getString("content", "none");

		if (content != null && !"".equals(content) && !"none".equals(content)) {
			String[] contentString = content.split("&");
			if (contentString != null && contentString.length > 0) {
				names = contentString;
			} else {
				// Reached only when split yields no elements, as for a value made only of "&"
				// characters; the whole string then becomes the single name.
				names = new String[1];

				names[0] = content;
			}
		}
		if (names != null && names.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, names);

			userName.setAdapter(adapter);
		}
		// Brings back the default hint whenever the field becomes empty, because the login
		// validation replaces the hint with a rule message.
		userName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable e) {
				String text = e.toString();
				if ("".equals(text)) {

					userName.setHint("帐号:请输入登录帐号");
				}
			}
		});
		password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable e) {
				String text = e.toString();
				if ("".equals(text)) {
					password.setHint("密码:请输入登录密码");
				}
			}
		});
		SharedPreferences sharedPreferences = getSharedPreferences("melroto",
				MODE_PRIVATE);
		// The last login name is always filled in, while the stored password is filled in only
		// when "remember" was saved.
		String user = sharedPreferences.getString("loginName", "");
		userName.setText(user);
		if (remember) {
			String orignalPassword = sharedPreferences.getString("password", "");
			password.setText(orignalPassword);
		}
		if (loginMyself) {
			// Code 15 is posted from a thread so the progress dialog is shown through the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 15;
					handler.sendMessage(msg);
				}
			}).start();
			// After 2000 ms the timer thread runs the outer loginSuccess, which keeps the blocking
			// network call off the UI thread.
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public long scheduledExecutionTime() {
					return super.scheduledExecutionTime();
				}

				@Override
				public void run() {
					loginSuccess();
				}
			};
			timer.schedule(timerTask, 2000);

		}

		Button login = (Button) findViewById(R.id.login);
		Button find_button = (Button) findViewById(R.id.find_mima);
		Button single_register = (Button) findViewById(R.id.single_register);
		find_button.setOnClickListener(myClickListener);
		single_register.setOnClickListener(myClickListener);
		login.setOnClickListener(myClickListener);

	}

	/**
	 * Auto-login request, called from the timer thread because it blocks on the network. Reply "0"
	 * posts 3 (wrong credentials), "2" posts 2 (account not activated), "3" posts 8 (timeout), and
	 * any other reply posts 4. Unlike the button path, it saves no profile data before posting 4.
	 */
	protected void loginSuccess() {
		StringBuilder sb = new StringBuilder();
		sb.append(urlConnection);
		sb.append(getString(R.string.login));

		Map<String, String> data = new HashMap<String, String>();
		data.put("loginName", userName.getEditableText().toString());
		data.put("password", password.getEditableText().toString());
		try {
			byte[] find = HttpClientUtil.postAsMultipart(sb.toString(), data,
					null, null, null,
					Integer.parseInt(getString(R.string.timeOut)));
			String findResult = new String(find, "utf-8");
			if ("0".equals(findResult)) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else if ("2".equals(findResult)) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			} else if ("3".equals(findResult)) {
				// 连接超时
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.fillInStackTrace();
			Log.i("conn", e.fillInStackTrace().toString());
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the UI thread through code 12. It first counts '@' and '.' so it can give a specific
	 * message, and only then applies the full pattern.
	 */
	private void checkMailAndFind() {

		Pattern pattern = Pattern
				.compile("([a-z0-9]*[-_\\.]?[a-z0-9]+)*@[a-z0-9]+([-_\\.]?[a-z0-9]+)*[\\.][a-z]{2,3}([\\.][a-z]{2})?");
		String email = findEmail.getEditableText().toString();
		int matcherCount = StringUtils.countMatches(email, "@");
		int matcherCountPoint = StringUtils.countMatches(email, ".");
		if (matcherCount == 0) {
			alertDialog.dismiss();
			MessageBox.show(this, "必须包含'@'字符",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK reopens the recovery dialog and selects the email text so it can
							// be retyped.
							alertDialog.show();
							findEmail.selectAll();
						}
					});
		} else if (matcherCountPoint == 0) {
			alertDialog.dismiss();
			MessageBox.show(this, "必须包含'.'字符",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.show();
							findEmail.selectAll();
						}
					});
		} else {
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				// The progress dialog is shown before the network check, so the no-network branch
				// dismisses it again.
				loginProgressDialog = ProgressDialog.show(this, "",
						getResources().getText(R.string.wait_find), true);
				alertDialog.dismiss();
				boolean netConnection = LocationUtil
						.checkNetWork(LoginActivity.this);
				Log.i("data", netConnection + "");
				if (!netConnection) {
					loginProgressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "网络连接异常,请确认已连接网络",
							Toast.LENGTH_LONG).show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {

							StringBuilder sb = new StringBuilder();
							sb.append(urlConnection);
							sb.append(getString(R.string.resetPassword));
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("loginName", findUserName
									.getEditableText().toString());
							dataMap.put("email", findEmail.getEditableText()
									.toString());
							try {
								byte[] find = HttpClientUtil.postAsMultipart(
										sb.toString(), dataMap, null, null,
										null, 2);
								String findResult = new String(find, "utf-8");
								// Reply "1" posts 9 (mail sent), "0" posts 10 (sending failed) and
								// "2" posts 11 (email check failed). Any other reply posts
								// nothing, so the progress dialog stays up.
								if ("1".equals(findResult)) {
									Message msg = new Message();
									msg.what = 9;
									handler.sendMessage(msg);
								} else if ("0".equals(findResult)) {
									Message msg = new Message();
									msg.what = 10;
									handler.sendMessage(msg);
								} else if ("2".equals(findResult)) {
									Message msg = new Message();
									msg.what = 11;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = 8;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			} else {
				alertDialog.dismiss();

				MessageBox.show(this, "邮箱格式不正确,重新输入",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alertDialog.show();
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 2 carries the login name and password back from the registration screen, and
		// they are placed in the fields.
		switch (resultCode) {
		case 2:
			String loginName = data.getStringExtra("loginName");
			userName.setText(loginName);
			String passwordedit = data.getStringExtra("password");
			password.setText(passwordedit);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any progress dialog still open when the activity comes back to the foreground.
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
		}
	}

	class MyClickListener implements OnClickListener {

		/**
		 * Button login: shows the progress dialog, checks the network, then posts the credentials
		 * on a new thread. On success the profile is saved before code 4 is posted, so the main
		 * screen can read it.
		 */
		private void loginSuccess() {
			boolean netConnection = LocationUtil
					.checkNetWork(LoginActivity.this);
			loginProgressDialog = ProgressDialog.show(
					LoginActivity.this,
					getResources().getText(R.string.wait_title),
					getResources().getText(R.string.wait_login), true);
			if (!netConnection) {
				loginProgressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络连接异常,请确认已开启网络",
						Toast.LENGTH_LONG).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {

						StringBuilder sb = new StringBuilder();
						sb.append(urlConnection);
						sb.append(getString(R.string.login));

						Map<String, String> data = new HashMap<String, String>();
						data.put("loginName", userName.getEditableText()
								.toString());
						data.put("password", password.getEditableText()
								.toString());
						try {
							byte[] find = HttpClientUtil.postAsMultipart(
									sb.toString(), data, null, null, null,
									Integer.parseInt(getString(R.string.timeOut)));
							String findResult = new String(find, "utf-8");
							if ("0".equals(findResult)) {
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							} else if ("2".equals(findResult)) {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);

							} else if ("3".equals(findResult)) {
								// 连接超时
								Message msg = new Message();
								msg.what = 8;
								handler.sendMessage(msg);
							} else {
								// Persisting the user must finish before code 4 is posted, because
								// the handler then moves on to the main screen.
								initLoginUserInfo(findResult);
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);

							}

						} catch (Exception e) {
							e.fillInStackTrace();
							Log.i("conn", e.fillInStackTrace().toString());
							Message msg = new Message();
							msg.what = 8;
							handler.sendMessage(msg);
						}
					}

					// Parses the JSON reply into a UserInfo, saves the checkbox states to
					// "status", adds the current name to the "content" list if it is missing, and
					// then updates the stored profile.
					private void initLoginUserInfo(String result) {
						if (result != null && !"".equals(result)) {

							UserInfo currentUserInfo = JSONUtil
									.getUserInfoByJson(result);
							currentUserInfo.setLoginName(userName
									.getEditableText().toString());
							SharedPreferences contentPreferences = getSharedPreferences(
									"save", MODE_PRIVATE);
							SharedPreferences statusPreferences = getSharedPreferences(
									"status", MODE_PRIVATE);
							Editor statusEditor = statusPreferences.edit();
							statusEditor.putBoolean("remember", statusMap
									.get(rememberBox));
							statusEditor.putBoolean("loginMyself", statusMap
									.get(loginBox));
							statusEditor.commit();
							Editor contentEditor = contentPreferences.edit();
							String content = contentPreferences.getString(
									"content", "none");
							if (content != null && !"".equals(content)
									&& !"none".equals(content)) {
								String[] contents = content.split("&");

								if (contents != null && contents.length > 0) {
									StringBuffer sb = new StringBuffer();
									// Each name is rewritten followed by "&", and the current name
									// is appended after the last one if it is absent. For example,
									// "alice&bob" with user carol becomes "alice&bob&carol&", and
									// the trailing "&" is trimmed; with user bob the list stays
									// "alice&bob".
									for (int i = 0; i < contents.length; i++) {
										sb.append(contents[i]);
										sb.append("&");
										if (i == contents.length - 1 && !java.util.Arrays.asList(contents).contains(userName
												.getEditableText().toString())) {
											sb.append(userName
													.getEditableText()
													.toString());
											sb.append("&");
										}
									}
									sb.delete(sb.length() - 1, sb.length());
									contentEditor.putString("content", sb.toString());
								} else {

									// Reached only when split returned no elements; the name is
									// appended unless it equals the whole stored string.
									if (!content.equals(userName
											.getEditableText().toString())) {
										contentEditor.putString(
												"content",
												content
														+ "&"
														+ userName
																.getEditableText()
																.toString());
									}
								}

							} else {
								contentEditor.putString("content", userName
										.getEditableText().toString());
							}

							contentEditor.commit();

							SharedPreferences sharedPreferences = getSharedPreferences(
									"melroto", MODE_PRIVATE);
							// With both defaults in place, flag "true" and loginName "flag", no
							// earlier login has been saved, so the full profile is written with
							// firstFlag "true".
							String flag = sharedPreferences.getString("flag",
									"true");
							String orginalName = sharedPreferences.getString(
									"loginName", "flag");
							if ("true".equals(flag)
									&& "flag".equals(orginalName)) {
								Editor editor = sharedPreferences.edit();
								editor.putString("loginName", userName
										.getEditableText().toString());
								editor.putString("password", password
										.getEditableText().toString());

								editor.putString("id",
										currentUserInfo.getId());
								editor.putString("email",
										currentUserInfo.getEmail());
								editor.putString("birthday",
										currentUserInfo.getBirthday());
								editor.putString("iconUrl",
										currentUserInfo.getIconUrl());
								editor.putString("mobile",
										currentUserInfo.getMobile());
								editor.putString("nickName",
										currentUserInfo.getNickName());
								editor.putString("firstFlag", "true");
								editor.putString("sex",
										currentUserInfo.getSex());
								editor.putString("sync",
										currentUserInfo.getSync());
								editor.putString("flag", "true");

								editor.commit();

							}
							// A stored name that differs from the typed one is overwritten with
							// the whole profile. Right after a first login the stored name is the
							// typed one, so the else branch runs and sets flag to "false". Any
							// name that passes the button-login pattern has 6 to 16 characters, so
							// it never equals the four-letter default "flag".
							if (!orginalName.equals(userName.getEditableText()
									.toString())) {
								Editor editor = sharedPreferences.edit();
								editor.putString("loginName", userName
										.getEditableText().toString());
								editor.putString("password", password
										.getEditableText().toString());
								editor.putString("id",
										currentUserInfo.getId());
								editor.putString("email",
										currentUserInfo.getEmail());
								editor.putString("birthday",
										currentUserInfo.getBirthday());
								editor.putString("iconUrl",
										currentUserInfo.getIconUrl());
								editor.putString("mobile",
										currentUserInfo.getMobile());
								editor.putString("nickName",
										currentUserInfo.getNickName());
								editor.putString("sex",
										currentUserInfo.getSex());
								editor.putString("sync",
										currentUserInfo.getSync());
								editor.putString("flag", "true");
								editor.commit();
							} else {
								// Same user as before: only the name and password are refreshed,
								// and flag becomes "false".
								Editor editor = sharedPreferences.edit();
								editor.putString("loginName", userName
										.getEditableText().toString());
								editor.putString("password", password
										.getEditableText().toString());

								editor.putString("flag", "false");
								editor.commit();
							}
							// 在比较过原来的用户名之后才保存新用户信息
							LoginMessage.setCurrentUserInfo(LoginActivity.this,
									currentUserInfo);
						}

					}
				}).start();
			}
		}

		public void onClick(View v) {
			Log.i("login", "login");
			int id = v.getId();
			switch (id) {

			// Clears the recovery fields and the error text so that each opening starts empty.
			case R.id.find_mima:
				findUserName.setText("");
				findEmail.setText("");
				errorView.setText("");
				alertDialog.show();
				break;
			case R.id.findpassword_cancel:
				alertDialog.dismiss();
				break;
			// Both fields are required. The user-existence check then runs off the UI thread and
			// posts 5 (no such user) or 12, which continues with the email check. This local
			// userName shadows the activity's field.
			case R.id.findpassword_finded: {
				String userName = findUserName.getEditableText().toString();
				String userEmail = findEmail.getEditableText().toString();
				if ("".equals(userName)) {
					Toast.makeText(LoginActivity.this, "用户名不能为空",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(userEmail)) {
					Toast.makeText(LoginActivity.this, "邮箱信息不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					boolean netConnection = LocationUtil
							.checkNetWork(LoginActivity.this);
					if (!netConnection) {
						alertDialog.dismiss();
						MessageBox.show(LoginActivity.this, "网络连接异常,请检查网络",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										alertDialog.show();
									}
								});
					} else {

						new Thread(new Runnable() {

							@Override
							public void run() {

								StringBuilder sb = new StringBuilder();
								sb.append(urlConnection);
								sb.append(getString(R.string.checkUserExist));
								Map<String, String> data = new HashMap<String, String>();
								data.put(
										"loginName",
										findUserName.getEditableText()
												.toString());
								try {
									String result = HttpClientUtil
											.getStringByGet(sb.toString(), data);
									if ("0".equals(result)) {
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 12;
										handler.sendMessage(msg);
									}

								} catch (Exception e) {
									// An exception is only printed, so no message is posted and
									// the dialog stays as it is.
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
				break;
			}
			case R.id.login:
				// The username must be a letter followed by 5 to 15 letters, digits or
				// underscores, 6 to 16 characters in all. The password must be 6 to 16 of the same
				// characters.
				Pattern pattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{5,15}");
				Pattern pattern_password = Pattern
						.compile("[a-zA-Z0-9_]{6,16}");
				if (userName == null
						|| "".equals(userName.getEditableText().toString())) {
					Toast.makeText(LoginActivity.this, "请输入用户名",
							Toast.LENGTH_LONG).show();
				} else if ((password == null || "".equals(password
						.getEditableText().toString()))) {
					Toast.makeText(LoginActivity.this, "请输入登录密码",
							Toast.LENGTH_LONG).show();
				} else {
					if (pattern
							.matcher(userName.getEditableText().toString())
							.matches()) {
						if (pattern_password.matcher(
								password.getEditableText().toString())
								.matches()) {
							loginSuccess();
						} else {
							// Clearing the field fires the TextWatcher, which sets the default
							// hint; the next line then replaces it with the rule hint.
							password.setText("");
							password.setHint("6-16位，除空白符以外的任意字母");
						}
					} else {
						userName.setText("");

						userName.setHint("6-16位,字母,数字或下划线,以字母开头");
					}

				}

				break;
			case R.id.single_register:
				Intent intent = new Intent(LoginActivity.this,
						RegisterInfoActivity.class);
				intent.putExtra("registerName", "single");
				// The registration screen returns its result to onActivityResult, where result
				// code 2 fills in the fields.
				startActivityForResult(intent, REGISTER_SUCCESS);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back ends the whole app process instead of just finishing this activity, and true marks
		// the key as handled.
		case KeyEvent.KEYCODE_BACK:
			android.os.Process.killProcess(android.os.Process.myPid());
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
