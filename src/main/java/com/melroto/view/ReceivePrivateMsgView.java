/*
 * Shows the current user's received private messages in a list, fetching them from a server on a
 * background thread and handing the outcome back to the UI thread through a Handler keyed on
 * message codes. init() must run first: it reads the logged-in user, inflates the layout and
 * builds the adapter, then calls loadList() only if a user exists. loadList() shows a progress
 * dialog, checks the network, posts the user id with a fixed start and end, and parses the reply
 * into wbList while recording each sender id in idList in the same order. onActivityResult uses
 * those two parallel lists to set the follow flag on every row from one sender.
 */
package com.melroto.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melroto.R;
import com.melroto.common.LoginMessage;
import com.melroto.model.PrivateMsgAdapter;
import com.melroto.model.PrivateMsgInfo;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceivePrivateMsgView extends RelativeLayout {

	ListView privateList;
	private Context context;
	
	List<PrivateMsgInfo> wbList;
	private int count = 10;
	private int start = 1;
	private int end = 10;
	String url;
	boolean netConnection;
	ProgressDialog loginProgressDialog;
	private LinearLayout layout;
	private ProgressBar progressBar;
	private PrivateMsgAdapter adapter;
	LinearLayout backLyout;
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Set true by init whether or not a load actually started, so isHasLoad reports true even when
	 * no user was found.
	 */
	private boolean hasLoad = false;

	/**
	 * Sender ids kept in the same order as wbList, so index i in both lists refers to the same
	 * message; rebuilt after each successful parse.
	 */
	private List<String> idList;
	
	/**
	 * Each branch dismisses loginProgressDialog, so a message must only arrive after loadList()
	 * has shown it. Code 0 means parsed rows, 2 means no reply or failure, and 5 means the server
	 * answered "0".
	 */
	private Handler handler = new Handler() {
		// 创建消息处理器对象
		public void handleMessage(Message msg) {
			// 处理消息
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 私信列表加载完成

				loginProgressDialog.dismiss();
				// Hands the list parsed on the worker thread to the adapter; notifyDataSetChanged
				// then redraws the rows.
				adapter.setWbList(wbList);
				Log.i("jzf", "wblisSize===" + wbList.size());
			
				adapter.notifyDataSetChanged();
				
				
				privateList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});	
				
				break;
				
			case 4:
				loginProgressDialog.dismiss();
				privateList = (ListView) findViewById(R.id.privateMsglist);
				// Rebinds the list to a new adapter built with the sent-tab selector id and the
				// current wbList.
				privateList.setAdapter(new PrivateMsgAdapter(context, R.id.sent_select, wbList));
				Toast.makeText(context, getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();
				break;
							
			case 2:

				loginProgressDialog.dismiss();
				Toast.makeText(context, getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				loginProgressDialog.dismiss();
				Toast.makeText(context, getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	UserInfo userInfo;

	ImageView receiveImg;
	ImageView sendImg;
	LinearLayout sendLyout;
	LinearLayout receiveLyout;
	
	public ReceivePrivateMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReceivePrivateMsgView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public ReceivePrivateMsgView(Context context) {
		super(context);

	}

	public List<PrivateMsgInfo> getWbList() {
		return wbList;
	}

	public void setWbList(List<PrivateMsgInfo> wbList) {
		this.wbList = wbList;
	}

	public PrivateMsgAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(PrivateMsgAdapter adapter) {
		this.adapter = adapter;
	}

	// 私信加载
	public void init() {
		// 获取用户数据
		userInfo = LoginMessage.getCurrentUserInfo(this.getContext());
		// 初始化组件
		initComponent();
		// 加载下载
		if (userInfo != null) {
			loadList();
		}
		// 已加载标志
		hasLoad = true;
	}

	/**
	 * Inflates into this view itself, so findViewById works afterwards; it also sets context,
	 * which loadList needs, so this must run before loadList.
	 */
	private void initComponent() {	
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		inflater.inflate(R.layout.receive_privatemsg, this);
        context = this.getContext();
		privateList = (ListView) findViewById(R.id.privateMsglist);
		adapter = new PrivateMsgAdapter(context, R.id.receive_select);
		privateList.setAdapter(adapter);
		
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(progressBar, myLayoutParams);
		layout.setGravity(Gravity.CENTER);
		layout.setFocusable(true);
	
		
	}

	public void loadList() {
		loginProgressDialog = ProgressDialog
		.show(context,
				"",
				getResources().getText(R.string.LoadInfo),
				true);
		// When offline the dialog is dismissed at once and no thread starts, so wbList and idList
		// keep their previous values.
		netConnection = LocationUtil.checkNetWork(context);
		if (!netConnection) {
			loginProgressDialog.dismiss();
			Toast.makeText(context, getResources().getString(R.string.noconnection_error),
					Toast.LENGTH_LONG).show();
		} else {
			// The request runs off the UI thread; results reach the views only through handler
			// messages, and wbList and idList are written here before the message is sent.
			new Thread(new Runnable() {

				public void run() {
					// 下载服务器数据
					url = getResources().getString(R.string.urlConnection)
							+ getResources().getString(R.string.receivedMsgList);
					params.clear();
					params.put("userId", userInfo.getId());
					params.put("start", "1");
					params.put("end", "30");
					try {
						
						// A null or blank reply gives code 2, the literal "0" gives an empty list
						// and code 5, and anything else is parsed as JSON.
						String jsonWbList = MyHttpUtil.getStringByPost(url,
								params, 30000);
						Log.i("jzf", jsonWbList);
						if (jsonWbList == null || jsonWbList.trim().equals("")) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} else if("0".equals(jsonWbList)){
							wbList = new ArrayList<PrivateMsgInfo>();
							Message msg = new Message();
							msg.what = 5;
							handler.sendMessage(msg);
							return;
						}
						else {
							wbList = JSONUtil
									.getPrivateMsgListByJson(jsonWbList);
							// A null parse result falls through to code 2, while a non-null list,
							// even an empty one, gives code 0.
							if(wbList != null) {
								idList = new ArrayList<String>();
								for(int i=0; i < wbList.size(); i++) {
									idList.add(wbList.get(i).getSenderId());
								}
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
								return;
							}
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						// Any exception, including one thrown while parsing, is reported as code
						// 2.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}
	
	/**
	 * Only resultCode 5 is handled; data must be non-null, and position, which defaults to 1, must
	 * be a valid index in wbList.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) {			
		case 5:

			boolean attentionUser = data.getBooleanExtra("attentionUser", true);
			int position = data.getIntExtra("position", 1);
			String senderId = wbList.get(position).getSenderId();
			// These locals hide the start and end fields; indexOf and lastIndexOf bound the scan,
			// and both are -1 if the sender is absent, so the loop then does nothing.
			int start = idList.indexOf(senderId);
			int end = idList.lastIndexOf(senderId);
			// Only rows from the sender's first to last index whose sender matches are updated, so
			// with idList [a, b, a] and sender a, rows 0 and 2 change and b's row does not.
			for(int i=start; i<=end; i++) {
				// Null-tolerant equality check, so a null sender id matches only rows whose id is
				// also null.
				if (senderId != null ? !senderId.equals(idList.get(i)) : idList.get(i) != null) {
					continue;
				}
				if (attentionUser) {
					wbList.get(i).setAttentionUser("1");
				} else {
					wbList.get(i).setAttentionUser("0");				
				}
			} 
	
			// The chosen row is set again directly, which also covers a sender id that idList did
			// not contain.
			if (attentionUser) {
				if (wbList != null && wbList.size() > 0) {
					wbList.get(position).setAttentionUser("1");
				}
			} else {
				if (wbList != null && wbList.size() > 0) {
					wbList.get(position).setAttentionUser("0");
				}
			}
			// Redraws the visible rows so the changed follow flags appear.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
				
	}

}
