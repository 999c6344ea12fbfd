/*
 * Lists the system messages of the logged-in user inside a custom layout, loaded in pages of ten
 * from the server. init must be called first: it reads the user, inflates the layout, starts the
 * first load and sets hasLoad. Each fetch runs on a new thread and posts message 0 to show the
 * list or 1 to show an empty notice through the handler, which runs on the thread that created
 * this view. Message 0 also installs a scroll listener that fetches the next page once the list is
 * scrolled to its end and comes to rest. The counters count, start and end are shared between the
 * main thread and these worker threads.
 */
package com.melroto.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.SysMsgAdapter;
import com.melroto.model.SystemMsgInfo;
import com.melroto.model.TravelManager;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.util.List;

public class SystemMsgView extends RelativeLayout {

	private Context context;
	/**
	 * count is the number of rows expected so far, and start and end are the range passed to the
	 * server. All three move by 10 per page, so the second page is start 11, end 20, count 20.
	 */
	private int count=10;
	private int start=1; 
	private int end=count;
	ListView sysList;
	ProgressDialog sysProgressDialog;
	List<SystemMsgInfo> sysMsgList;
	UserInfo userInfo;
	private SysMsgAdapter adapter;
	private ProgressBar progressBar;
	boolean netConnection;
	/**
	 * Set in onScroll to the position just past the last visible row, so it equals the row count
	 * when the bottom is on screen.
	 */
	private int lastItem;
	/**
	 * Set by init even when no user is found, so callers can tell that init has run.
	 */
	private boolean hasLoad=false;

	public SystemMsgView(Context context) {
		super(context);
	}

	public SystemMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public SystemMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (sysProgressDialog != null) {
					sysProgressDialog.dismiss();
				}
				adapter.setSysMsgList(sysMsgList);
				adapter.notifyDataSetChanged();
				// A fresh listener replaces the previous one each time message 0 arrives.
				sysList.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView arg0, int scrollState) {
						// Paging needs the bottom reached, the list idle and a full previous page.
						// For example, 10 rows with count 10 loads more, but a first page of 7
						// rows gives 10 > 7 and stops.
						if(lastItem==adapter.getCount()&&(count<=adapter.getCount())&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							count=count+10;
							start = start + 10;
							end = end + 10;
							netConnection = LocationUtil
							.checkNetWork(context);
							if (!netConnection) {
								// With no network the counters are stepped back, so a later scroll
								// asks for the same page again.
								count=count-10;
								start = start - 10;
								end = end - 10;
								sysProgressDialog.dismiss();
								Toast.makeText(
										context,
										getResources().getString(
												R.string.noconnection_error),
										Toast.LENGTH_LONG).show();
							} else {
								new Thread(new Runnable() {
									public void run() {
										String urlConnection = getResources().getString(
												R.string.urlConnection)
												+ getResources().getString(
														R.string.systemMsgViewAction);
										String userId = userInfo.getId();
										String SystemMsgListByJson = TravelManager
												.getSystemMsgList(urlConnection,
														userId, start, end);
										// A "[]" reply keeps the advanced counters, so count then
										// exceeds the row count and paging stops for good.
										if (SystemMsgListByJson != null && !"".equals(SystemMsgListByJson)
												&& !"[]".equals(SystemMsgListByJson)) {
											List<SystemMsgInfo> sysMsgaddList = JSONUtil
													.getSystemMsgInfoByJson(SystemMsgListByJson);
											Log.i("list","sysMsgList==============="+sysMsgList.toString());
										
											// New rows are appended to the list already shown;
											// message 0 then refreshes the adapter.
											sysMsgList.addAll(sysMsgaddList);
											if (sysMsgList != null
													&& sysMsgList.size() > 0) {
												Message msg = new Message();
												msg.what = 0;
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.what = 1;
												handler.sendMessage(msg);
											}
										} else {
											// A null or empty reply rolls the counters back so the
											// same page can be retried.
											if (SystemMsgListByJson == null || "".equals(SystemMsgListByJson)) {
												count=count-10;
												start = start - 10;
												end = end - 10;
											}
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
										}
									}
								}).start();
							}
							
						}
						
					}					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lastItem=firstVisibleItem+visibleItemCount;

					}
				});
				
				break;

			case 1:
				if (sysProgressDialog != null) {
					sysProgressDialog.dismiss();
				}
				Toast.makeText(context, "系统消息为空", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};


	public List<SystemMsgInfo> getSysMsgList() {
		return sysMsgList;
	}

	public void setSysMsgList(List<SystemMsgInfo> sysMsgList) {
		this.sysMsgList = sysMsgList;
	}

	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}

	public SysMsgAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(SysMsgAdapter adapter) {
		this.adapter = adapter;
	}

	private void initComponent() {
		LayoutInflater.from(getContext()).inflate(R.layout.system_msg,
				this);
		// Context is set here, and LoadList uses it for the network check and for toasts.
		context = getContext();
		sysList = (ListView) findViewById(R.id.SystemMsglist);
		adapter = new SysMsgAdapter(context);
		sysList.setAdapter(adapter);

	}

	public void init() {
		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		initComponent();
		// Without a logged-in user nothing is fetched and the list stays empty.
		if (userInfo != null) {
			LoadList();

		
		}		
		hasLoad=true;
	}

	public void LoadList() {
		count = 10; start = 1; end = 10; // a reload starts again at the first page
		// Shown on the calling thread before the worker starts; the handler dismisses it for
		// either message.
		sysProgressDialog = ProgressDialog.show(getContext(), "", getResources()
				.getText(R.string.LoadInfo));
		netConnection = LocationUtil
				.checkNetWork(context);
		if (!netConnection) {
			sysProgressDialog.dismiss();
			Toast.makeText(
					context,
					getResources()
							.getString(R.string.noconnection_error),
					Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					String urlConnection = getResources().getString(
							R.string.urlConnection)
							+ getResources().getString(
									R.string.systemMsgViewAction);
					String userId = userInfo.getId();
					String SystemMsgListByJson = TravelManager
							.getSystemMsgList(urlConnection, userId,
									start, end);
					LogUtil.debug("resultString ======sysMsgView========="+SystemMsgListByJson);
					if (SystemMsgListByJson != null
							&& !"".equals(SystemMsgListByJson)) {
						// A reply of "0" is treated as no messages and posts message 1.
						if("0".equals(SystemMsgListByJson)){
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							 // Replaces the whole list, unlike the scroll path, which appends to
							 // it.
							 sysMsgList = JSONUtil
							.getSystemMsgInfoByJson(SystemMsgListByJson);
							 Log.i("list","sysMsgList==============="+sysMsgList.toString());
							 if (sysMsgList != null
							 && sysMsgList.size() > 0) {
							 Message msg = new Message();
							 msg.what = 0;
							 handler.sendMessage(msg);
							 } else {
							 Message msg = new Message();
							 msg.what = 1;
							 handler.sendMessage(msg);
							 }
						}
					 
					} else {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}).start();

		}
	}	

}
