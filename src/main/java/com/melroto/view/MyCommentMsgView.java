/*
 * Shows the logged-in user's comment messages as a paged list. init inflates the layout, then
 * loadList fetches the first ten on a worker thread. The thread reports to handler, which runs on
 * the thread that built the view: message 0 binds the list and 1 shows an empty-data toast.
 * Binding also installs a scroll listener that fetches the next ten rows whenever the list comes
 * to rest at its end and the last page was full. start, end and count track the page window and
 * move back by ten when a fetch cannot go ahead.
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

import com.melroto.common.LoginMessage;
import com.melroto.model.MCommentMsgAdapter;
import com.melroto.model.MyCommentMsgInfo;
import com.melroto.model.TravelManager;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentMsgView extends RelativeLayout {
	private Context context;
	private ProgressDialog cProgressDialog;
	private MCommentMsgAdapter adapter;
	ListView mCommentListview;
	UserInfo userInfo;
	private List<MyCommentMsgInfo> mCommentList;
	private  ProgressBar progressBar;

	String url;
	/**
	 * One past the index of the last visible row, updated by onScroll; it equals the adapter count
	 * when the bottom row is on screen.
	 */
	private int lastItem;
	/**
	 * count is the number of rows expected so far, and start and end bound the page sent to the
	 * server; all three move by ten per page.
	 */
	private int count = 10;
	private int start = 1;
	private int end = 10;
	boolean netConnection;
	Map<String, String> params = new HashMap<String, String>();
	public MyCommentMsgView(Context context) {
		super(context);
	}

	public MyCommentMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCommentMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set by init even when no user is logged in and nothing was fetched.
	 */
	private boolean hasLoad = false;

	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}
	public MCommentMsgAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(MCommentMsgAdapter adapter) {
		this.adapter = adapter;
	}
	public void init() {

		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		// Must run first: it sets context, mCommentListview and adapter, which loadList and
		// handler use.
		initComponent();
		if (userInfo != null) {
			loadList();
		}
		hasLoad = true;
	}
	public void loadList() {
		count = 10; start = 1; end = 10; // a reload starts again at the first page
		// The dialog is shown before the network check, so the no-network branch can dismiss it at
		// once.
		cProgressDialog = ProgressDialog.show(context, "", getResources()
				.getText(R.string.LoadInfo), true);
		netConnection = LocationUtil.checkNetWork(context);
		if (!netConnection) {
			cProgressDialog.dismiss();
			Toast.makeText(context,
					getResources().getString(R.string.noconnection_error), Toast.LENGTH_LONG)
					.show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = getResources().getString(R.string.urlConnection)
							+ getResources().getString(R.string.myCommentMsgAction);
					String userId = userInfo.getId();
					String resultString = TravelManager.getMyCommentMsgResult(
							url, start, end, userId);
					// A null body or the literal "[]" counts as no data, as does JSON that parses
					// to a null or empty list.
					if (resultString != null && !"[]".equals(resultString)) {
						mCommentList = JSONUtil
								.getMyCommentMsgInfoListByJson(resultString);
						if (mCommentList != null && mCommentList.size() > 0) {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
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
	/**
	 * Built with the no-argument constructor while the view is constructed, so it is tied to the
	 * Looper of the thread creating the view; the worker threads send messages here so that view
	 * updates happen on that thread.
	 */
	private  Handler handler = new Handler() {
		@Override
		public  void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (cProgressDialog != null) {
					cProgressDialog.dismiss();
				}
				// After a later page, mCommentList holds every row fetched so far, so the adapter
				// gets the whole list again each time.
				adapter.setmCommentList(mCommentList);
				adapter.notifyDataSetChanged();
				// Each message 0 installs a fresh listener, which replaces the previous one.
				mCommentListview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// load the next page once the list has stopped at its last item
						if (lastItem == adapter.getCount()
								&& count <= adapter.getCount()
								&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// Example: if the adapter reports 10 rows after the first page and the
							// list rests at the bottom, lastItem is 10 and count 10 ≤ 10, so the
							// window moves to 11–20 with count 20. A first page of 7 rows leaves
							// count 10 > 7, and paging stops.
							count += 10;
							start += 10;
							end += 10;
							netConnection = LocationUtil.checkNetWork(context);
							if (!netConnection) {
								// Without a network the advance is undone, so the next scroll asks
								// for the same page again.
								count -= 10;
								start -= 10;
								end -= 10;
								cProgressDialog.dismiss();
								Toast.makeText(
										context,
										MyCommentMsgView.this.getResources().getString(
												R.string.noconnection_error), Toast.LENGTH_LONG)
										.show();
							} else {
								new Thread(new Runnable() {
									@Override
									public void run() {
										String url = getResources().getString(
												R.string.urlConnection)
												+ getResources().getString(
														R.string.myCommentMsgAction);
										
										String userId = userInfo.getId();
										String resultString = TravelManager
												.getSystemMsgList(url, userId,
														 start, end);
										if (resultString != null
												&& !"".equals(resultString)) {
											// A body of "0" is treated as no more data and leads
											// to the empty-data toast.
											if ("0".equals(resultString)) {
												Message msg = new Message();
												msg.what = 1;
												handler.sendMessage(msg);
											} else {
												List<MyCommentMsgInfo> sysMsgaddList = JSONUtil
														.getMyCommentMsgInfoListByJson(resultString);
												Log.i("list",
														"sysMsgList==============="
																+ mCommentList
																		.toString());
												// New rows are appended to the existing list, which
												// handler then passes to the adapter again.
												mCommentList
														.addAll(sysMsgaddList);
												if (mCommentList != null
														&& mCommentList.size() > 0) {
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
											// A null or empty body undoes the advance, as in the
											// no-network case.
											count -= 10;
											start -= 10;
											end -= 10;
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
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount;
					}
				});
				break;
			case 1:
				if (cProgressDialog != null) {
					cProgressDialog.dismiss();
				}
				Toast.makeText(context,"没有我的评论数据", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private void initComponent() {
		LayoutInflater.from(getContext()).inflate(R.layout.comment_msg,
				this);
		// context is assigned here rather than in the constructors, so it stays null until init
		// has run.
		context = getContext();
		mCommentListview = (ListView) this
				.findViewById(R.id.commentMsglist);

		adapter = new MCommentMsgAdapter(context);
		mCommentListview.setAdapter(adapter);
	}
}
