/*
 * Hosts a private-message screen with two pages in a ViewFlipper: received messages at index 0 and
 * sent messages at index 1. The top-bar tab layouts set currentIndex, call init() on the chosen
 * page the first time it is shown (guarded by isHasLoad()), and flip to it. The refresh button
 * reloads the received list only while currentIndex is 0. On resume the flipper shows the page
 * named by the "showIndex" intent extra, or currentIndex when the extra is absent. Results from
 * launched activities are passed to one page's onActivityResult, chosen by result code.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melroto.R;
import com.melroto.model.PrivateMsgInfo;
import com.melroto.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPrivateMsgView extends Activity{

	private static final int MENU_Refresh = 1;
	ImageView backLyout;
	private ImageView refreshButton;
	LinearLayout receiveLyout;
	LinearLayout sendLyout;
	TextView receiveText;
	TextView sendText;
	private ViewFlipper vfContent;
	private ReceivePrivateMsgView receiveMsgView;
	private SendPrivateMsgView sendMsgView;
	String url;
	boolean netConnection;
	ProgressDialog loginProgressDialog;
	List<PrivateMsgInfo> wbList;
	UserInfo userInfo;
	ListView privateList;
	/**
	 * Values used are 0 (received page) and 1 (sent page); both the refresh button and
	 * initResumeData read it.
	 */
	private int currentIndex = 0;//顶部按钮栏当前选择的按钮序号
	Map<String,String> params = new HashMap<String,String>();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routing goes by resultCode, not requestCode: 4 goes to the sent page, 5 to the received
		// page, and any other code is dropped after the superclass call.
		switch(resultCode){
		case 4:
			sendMsgView.onActivityResult(requestCode, resultCode, data);
			break;
		case 5:
			receiveMsgView.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.myprivatemsg);
		refreshButton = (ImageView)findViewById(R.id.refresh_private);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				switch(currentIndex){
				case 0:
					receiveMsgView.loadList();
					break;
				case 1:
					
					break;
				case 2:
					
					break;
				}
			}
		});
		backLyout = (ImageView)findViewById(R.id.back);
		receiveLyout = (LinearLayout)findViewById(R.id.receive_select);
		sendLyout = (LinearLayout)findViewById(R.id.sent_select);
		receiveText = (TextView)findViewById(R.id.receive_text);
		sendText = (TextView)findViewById(R.id.send_text);
		backLyout.setOnClickListener(new MyOnclickListener());
		receiveLyout.setOnClickListener(new MyOnclickListener());
		sendLyout.setOnClickListener(new MyOnclickListener());
		vfContent = (ViewFlipper) findViewById(R.id.vfContent);
		// Both pages are found by id and cast, so the layout must hold views of exactly these
		// types under these ids.
		receiveMsgView = (ReceivePrivateMsgView) findViewById(R.id.receiveMsgView);
		sendMsgView = (SendPrivateMsgView) findViewById(R.id.sendMsgView);
		// The received page is the one shown first (index 0), so it is initialised at creation and
		// not on its first tab tap.
		if(!receiveMsgView.isHasLoad()){
			receiveMsgView.init();
		}
	}
	
	protected void onResume(){
		initResumeData();
		super.onResume();
	}
	private void initResumeData() {
		// The default 10 marks "no showIndex extra", and then the last selected page is kept. The
		// launching intent does not change, so when it carries showIndex, that index is shown
		// again on every resume, even after the user switched tabs.
		int index = getIntent().getIntExtra("showIndex",10);
		if(index==10){
			index = currentIndex;
		}
		vfContent.setDisplayedChild(index);
	}
	class MyOnclickListener implements View.OnClickListener{

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.receive_select:
				// Selecting the received tab highlights its layout background and black text and
				// dims the sent tab to white text.
				currentIndex = 0;
				if(!receiveMsgView.isHasLoad()){
					receiveMsgView.init();
				}
				vfContent.setDisplayedChild(0);
				receiveLyout.setBackgroundResource(R.drawable.selected_left_background_search);
				sendLyout.setBackgroundResource(R.drawable.right_background_search);
				receiveText.setTextColor(Color.BLACK);
				sendText.setTextColor(Color.WHITE);
				break;
			case R.id.sent_select:
				// The sent page runs init() only on its first selection; later selections just
				// flip to index 1.
				currentIndex = 1;
				if(!sendMsgView.isHasLoad()){
					sendMsgView.init();
				}
				vfContent.setDisplayedChild(1);
				receiveText.setTextColor(Color.WHITE);
				sendText.setTextColor(Color.BLACK);
				break;
			}
		}
		
	}

}
