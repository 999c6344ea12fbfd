/*
 * Activity for composing and sending one private message to the receiver id passed in the
 * launching intent. A text watcher keeps a remaining-character counter at 140 minus the text
 * length and trims input beyond that limit. The send button posts the current user id, receiver id
 * and URL-encoded text from a background thread, and the handler turns the server reply into a
 * toast: "1" means success, "0" failure, and any other reply or an exception a connection error.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.melroto.common.LoginMessage;
import com.melroto.model.UserInfo;
import com.melroto.util.MyHttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PrivateMsgView extends Activity{
	Button cancleBtn;
	Button sendBtn;
	private UserInfo userInfo;
	EditText text;
	private String receiverId;
	private Intent pdIntent;
	ProgressDialog loginProgressDialog;
	TextView wordCount;
	/**
	 * Maximum message length; the counter shows num minus the current length, for example 140 - 12
	 * = 128.
	 */
	private int num = 140;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendprivatemsg);
		
		//获取传过来的接收者id
		pdIntent=getIntent();
		receiverId=pdIntent.getStringExtra("receiverId");
				
		cancleBtn=(Button)findViewById(R.id.cancelButton);
		sendBtn=(Button)findViewById(R.id.sendButton);
		text=(EditText)findViewById(R.id.editText2);
		cancleBtn.setOnClickListener(new MyButtonClickListener());
		sendBtn.setOnClickListener(new MyButtonClickListener());
		userInfo=LoginMessage.getCurrentUserInfo(this);
		
		wordCount = (TextView) findViewById(R.id.new_wordCount2);
		wordCount.setText(R.string.wordCount);
		

		
		text.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 变化后的文本
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("jzf", "change");
				temp = s;
				System.out.println("s=" + s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				Log.d("jzf", "ss");
				// 显示数目
				int number = num - s.length();
				wordCount.setText("" + number);
				selectionStart = text.getSelectionStart();
				selectionEnd = text.getSelectionEnd();
				// 当输入的字符大于规定值后，删除后面的输入的字符。
				if (temp.length() > num) {
					// Removes the character before the cursor plus any selection: at 141
					// characters with the cursor at the end, index 140 to 141 goes, leaving 140.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// setText fires this watcher again and moves the cursor, so the saved start
					// position is restored afterwards.
					text.setText(s);
					text.setSelection(tempSelection);
				}
			}
		});

	
	 }	
	/**
	 * One instance per button, dispatching on the clicked view's id.
	 */
	class MyButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancelButton:
				PrivateMsgView.this.finish();
				break;
			case R.id.sendButton:
				// The dialog stays up until the handler dismisses it for whichever code the worker
				// sends.
				loginProgressDialog = ProgressDialog.show(
						PrivateMsgView.this, "", getResources().getText(
								R.string.sendMsgStr), true);
				new Thread(new Runnable(){
					@Override
					public void run() {
						String url=getResources().getString(R.string.urlConnection)
						+ getResources().getString(R.string.sendMsg);
						Map<String, String> params=new HashMap<String, String>();
						params.put("userId", userInfo.getId());
						params.put("receiverId", receiverId);
						// The text is URL-encoded before it goes into the map, using the platform
						// default encoding of the one-argument URLEncoder.encode.
						params.put("text", URLEncoder.encode(text.getText().toString()));
						try {
							String responsCode=MyHttpUtil.getStringByPost(url, params, 30000);
							if("1".equals(responsCode)){
								Message msg =new Message();
    							msg.what=1;
    							handler.sendMessage(msg);
							}else if("0".equals(responsCode)){
								Message msg =new Message();
    							msg.what=0;
    							handler.sendMessage(msg);
							}else{
								Message msg =new Message();
    							msg.what=2;
    							handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg =new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}						
					}					
				}).start();
				break;
					
			}
			
			
		}
		
	}
	/**
	 * Bound to the thread that constructed the activity, so messages from the worker thread are
	 * handled where the dialog and toasts may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				
				loginProgressDialog.dismiss();
				Toast.makeText(PrivateMsgView.this,getResources().getString(R.string.sendMsgFail), Toast.LENGTH_SHORT).show();

				break;

			case 1:
				
				loginProgressDialog.dismiss();
				Toast.makeText(PrivateMsgView.this,
						getResources().getString(R.string.sendMsgSuccess), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(PrivateMsgView.this, MyPrivateMsgView.class);

				break;

			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(PrivateMsgView.this, getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
