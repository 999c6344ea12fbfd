/*
 * Hosts PrivateMsgListView, AtMineMsgView, MyCommentMsgView and SystemMsgView as the children of a
 * MyViewFlipper, switched by taps on the top strip of a MyMsgView image. currentIndex records the
 * shown tab. The refresh button reloads that tab's view, and a tab's view is initialized the first
 * time it is chosen if it has not loaded yet. Results from screens started by the views are routed
 * to one view by result code.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import cn.ncg.ac.util.LogUtil;

import com.melroto.model.PrivateMsgInfo;
import com.melroto.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageViewActivity extends Activity {
	private static final int MENU_Refresh = Menu.FIRST;
	private Button refreshButton;
	private MyViewFlipper vfContent;
	private MyMsgView imageViewMsg;
	private SystemMsgView sysMsgView;
	private PrivateMsgListView msgView;
	Button backLyout;
	/**
	 * Index of the shown tab, 0 to 3, in the same order as the flipper's children, the touch
	 * regions and the refresh switch.
	 */
	private int currentIndex = 0;
	private AtMineMsgView atMineMsgView;
	private int widthDisplay;

	private MyCommentMsgView myCommentMsgView;
	private SendPrivateMsgView sendMsg;

	String url;

	boolean netConnection;

	ListView privateList;

	List<PrivateMsgInfo> wbList;

	Map<String, String> params = new HashMap<String, String>();

	UserInfo userInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches by result code, not request code: 1007 goes to msgView, 4 to sendMsg when
		// set, and 31 to atMineMsgView; any other code is ignored.
		switch (resultCode) {
		case 1007:
			msgView.onActivityResult(requestCode, resultCode, data);
			Log.i("jzf", "ss");
			break;
		case 4:
			if (sendMsg != null)
				sendMsg.onActivityResult(requestCode, resultCode, data);
			break;
		case 31:
			atMineMsgView.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_view);
		// Screen width in pixels, used to split the tab strip into quarters.
		widthDisplay = getWindowManager().getDefaultDisplay().getWidth();

		refreshButton = (Button) this.findViewById(R.id.refresh_private);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Refresh acts only on the tab currently shown.
				switch (currentIndex) {
				case 0:
					msgView.loadList();
					break;
				case 1:
					atMineMsgView.loadList();
					break;
				case 2:
					 myCommentMsgView.loadList();
					break;
				case 3:
					sysMsgView.LoadList();
					break;
				default:
					break;
				}

			}
		});
		backLyout = (Button) this.findViewById(R.id.back);
		backLyout.setOnClickListener(new MyOnclickListener());
		vfContent = (MyViewFlipper) this.findViewById(R.id.vfContent);
		msgView = (PrivateMsgListView) this.findViewById(R.id.MsgListView);
		atMineMsgView = (AtMineMsgView) this.findViewById(R.id.atMeMsgView);
		sysMsgView = (SystemMsgView) this.findViewById(R.id.systemMsgView);
		imageViewMsg = (MyMsgView) this.findViewById(R.id.imageView_msg);
		myCommentMsgView = (MyCommentMsgView) this.findViewById(R.id.myCommentMsgView);

		// Tab 0 is the one shown at start, so its view is initialized right away if it has not
		// loaded.
		if (!msgView.isHasLoad())
			msgView.init();
		imageViewMsg.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The tab strip is split into four equal regions along the top edge.
				float touchX = event.getX();
				float touchY = event.getY();
				// Example: a width of 480 gives quarters of 120 px, so a touch at x 200, y 30 lies
				// between 120 and 240 and selects tab 1. Touches at y 45 or more, or exactly on a
				// quarter boundary, select nothing.
				int distanceX = widthDisplay / 4;
				int distanceY = 45;
				if (0 < touchX && touchX < distanceX && touchY < distanceY) {
					Log.i("Log", "0");
					currentIndex = 0;
					if (!msgView.isHasLoad())
						msgView.init();
					vfContent.clearDisappearingChildren();
					vfContent.setDisplayedChild(currentIndex);
					// Tells the tab image which tab is now selected.
					imageViewMsg.setFlag(currentIndex);
				}
				if (distanceX < touchX && touchX < distanceX * 2 && touchY < distanceY) {
					Log.i("Log", "1");
					currentIndex = 1;
					if (!atMineMsgView.isHasLoad())
						atMineMsgView.init();
					vfContent.clearDisappearingChildren();
					vfContent.setDisplayedChild(currentIndex);
					imageViewMsg.setFlag(currentIndex);
				}
				if (distanceX * 2 < touchX && touchX < distanceX * 3 && touchY < distanceY) {
					Log.i("Log", "2");
					currentIndex = 2;
					if (!myCommentMsgView.isHasLoad())
						myCommentMsgView.init();
					vfContent.setDisplayedChild(currentIndex);
					imageViewMsg.setFlag(currentIndex);
				}

				if (distanceX * 3 < touchX && touchX < distanceX * 4 && touchY < distanceY) {
					Log.i("Log", "3");
					currentIndex = 3;
					if (!sysMsgView.isHasLoad())
						sysMsgView.init();
					vfContent.clearDisappearingChildren();
					vfContent.setDisplayedChild(currentIndex);
					imageViewMsg.setFlag(currentIndex);
				}

				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void initResumeData() {
		// 10 marks that no showIndex extra was given, in which case the current tab is kept.
		int index = getIntent().getIntExtra("showIndex", 10);
		if (index == 10)
			index = currentIndex;

		LogUtil.debug("index ==========================" + index);
		// For tabs 0 and 1, the view is initialized the first time and reloaded after that; other
		// indexes only switch the flipper.
		if (index == 0) {
			currentIndex = 0;
			if (!msgView.isHasLoad())
				msgView.init();
			else
				msgView.loadList();
		}

		if (index == 1) {
			currentIndex = 1;
			if (!atMineMsgView.isHasLoad())
				atMineMsgView.init();
			else
				atMineMsgView.loadList();
		}
		vfContent.setDisplayedChild(index);
	}

	class MyOnclickListener implements View.OnClickListener {

		/**
		 * Only the back button is handled; it closes the activity.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				MyMessageViewActivity.this.finish();
				break;
			}
		}
	}

}
