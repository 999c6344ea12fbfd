/*
 * Screen for writing a private message of up to 140 characters to the user whose id arrives in the
 * receiverId extra. A text watcher keeps the remaining-count label current and trims input beyond
 * the limit, and tapping the label offers to clear the text. Send shows a progress dialog and
 * checks the network. A worker thread then asks the server whether the two users follow each
 * other, and only if so posts the message. The worker reports through handler codes 0 to 3, and
 * handleMessage dismisses the dialog and shows the matching toast; on success it also opens
 * TalkView for the receiver and finishes.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.UserInfo;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NewPrivateMsgActivity extends Activity {
	Button cancleBtn ;
	Button sendBtn ; 
	EditText text;
	/**
	 * Maximum message length; the counter shows num minus the current length.
	 */
	private int num = 140;
	TextView wordCount;
	ProgressDialog loginProgressDialog;
	String targetId = "";
	private UserInfo currentUser;//当前用户
	
	/**
	 * Reply of the mutual-fans check, kept in a field so handler case 3 can log it.
	 */
	String responsCode1 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendprivatemsg);
		this.cancleBtn = (Button) this.findViewById(R.id.cancelButton);
		this.sendBtn = (Button) this.findViewById(R.id.sendButton);
		this.text = (EditText)this.findViewById(R.id.editText2);
		this.cancleBtn.setOnClickListener(new MyButtonClickListener());
		this.sendBtn.setOnClickListener(new MyButtonClickListener());
		// getStringExtra returns null when the extra is absent, and targetId is then sent as null
		// in both requests.
		targetId = getIntent().getStringExtra("receiverId");	
		Log.d("jzf", "targetId=====" + targetId);
		currentUser = LoginMessage.getCurrentUserInfo(this);//获取当前登录的用户信息
		LogUtil.debug("-----------" + targetId );
		wordCount = (TextView) findViewById(R.id.new_wordCount2);
		wordCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NewPrivateMsgActivity.this)
						.setTitle("你确定要清空内容吗?").setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										text.setText("");
									}
								})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
			}
		});

		wordCount.setText(R.string.wordCount);
		text.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 130 characters shows 10; at 141 it briefly shows -1 until the trim
				// below re-enters this watcher with 140 and shows 0.
				int number = num - s.length();
				wordCount.setText(number + "");
				selectionStart = text.getSelectionStart();
				selectionEnd = text.getSelectionEnd();
				// Over the limit, the character before the cursor through the selection end is
				// removed, and setText puts the shortened text back into the field.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					text.setText(s);
					text.setSelection(tempSelection);
				}
			}
		});

	}
	class MyButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelButton:
				NewPrivateMsgActivity.this.finish();
				break;
			case R.id.sendButton:{
				// The dialog is shown first; the no-network branch dismisses it here, and every
				// worker path sends exactly one handler message, whose case dismisses it.
				loginProgressDialog = ProgressDialog.show(NewPrivateMsgActivity.this, "",getResources().getText(
				R.string.sendMsgStr), true);
				// 检测网络是否可用
				 boolean netConnection;
				 netConnection = LocationUtil.checkNetWork(NewPrivateMsgActivity.this);
				if (netConnection == false) {
					loginProgressDialog.dismiss();
					Toast.makeText(NewPrivateMsgActivity.this,getResources().getString(R.string.noconnection_error),
							Toast.LENGTH_LONG).show();
					break;
				}
				// Both network calls run on this worker thread, and results reach the screen only
				// through handler.
				new Thread(new Runnable() {
					public void run() {
						String url = getResources().getString(
								R.string.urlConnection)
								+ getResources()
										.getString(R.string.sendMsg);
						String isFansofeach = getResources().getString(
								R.string.urlConnection)
								+ getResources()
										.getString(R.string.isfans_ofeach);
						boolean isFansEach = false;
						Map<String, String> params = new HashMap<String, String>();
						Map<String,String> pp=new HashMap<String, String>();
						String userid = "";
						if (currentUser != null) {
							userid = currentUser.getId();// 获取用户ID
						}
						
						params.put("userId",userid); // 登录用户ID
						params.put("receiverId", targetId);// 发送消息目标用户的ID
						// The message body is URL-encoded before it is posted.
						params.put("text", URLEncoder.encode(text.getText().toString()));
						
						pp.put("userId", userid);
						pp.put("targetId", targetId);
						try {	
							// Only the exact reply "1" counts as mutual fans. Any other reply
							// sends code 3 and skips sending, and an exception sends code 2.
							responsCode1 = MyHttpUtil.getStringByPost(isFansofeach, pp, 10000);
							if ("1".equals(responsCode1)) {
								isFansEach = true;
							}else {
								isFansEach = false;
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						
						if (isFansEach) {
							try {
							// Reply "1" means success (code 1) and "0" a refusal (code 0); any
							// other reply, or an exception, is reported as a connection error
							// (code 2).
							String responsCode = MyHttpUtil.getStringByPost(
									url, params, 10000);
							if ("1".equals(responsCode)) {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
							else if("0".equals(responsCode)){
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						}
					}
				}).start();
				break;
			  }
			}
				
		}
	}
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and can update
	 * dialogs and views for messages sent from the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				Toast.makeText(NewPrivateMsgActivity.this, getResources().getString(R.string.sendMsgFail),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(NewPrivateMsgActivity.this, getResources().getString(R.string.sendMsgSuccess),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("friendId", targetId);
				intent.setClass(NewPrivateMsgActivity.this, TalkView.class);
				startActivity(intent);
				// Result 1 tells a caller that started this screen for a result that the message
				// was sent.
				NewPrivateMsgActivity.this .setResult(1);
				finish();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(NewPrivateMsgActivity.this, getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				loginProgressDialog.dismiss();
				Log.d("jzf", responsCode1+"123");
				Toast.makeText(NewPrivateMsgActivity.this, "此功能需要互为粉丝", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
