/*
 * A RelativeLayout that lists the current user's "@ me" messages and loads them ten at a time from
 * the server on background threads. init inflates the layout and, when a user is logged in, calls
 * loadList. loadList fetches items 1 to 10 and posts SUCCESS or ERROR to a handler. SUCCESS gives
 * atMeList to the adapter and installs a scroll listener, which fetches the next ten when the list
 * rests at its bottom and appends them. onActivityResult updates the follow flag of the message
 * that was opened.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.AtMeMsgAdapter;
import com.melroto.model.AtMineMsgInfo;
import com.melroto.model.MicroBlog;
import com.melroto.model.TravelManager;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class AtMineMsgView extends RelativeLayout {
	private static final int SUCCESS = 0;
	private static final int ERROR = 1;
	/**
	 * The number of items expected so far; the next page is requested only while the adapter holds
	 * at least this many, so a short page stops paging.
	 */
	private int count = 10;
	boolean netConnection;
	List<AtMineMsgInfo> atMeList;
	/**
	 * The item window sent to the server, moved by ten for each page.
	 */
	private int start = 1, end = 10;

	UserInfo userInfo;
	ListView atMeListView;
	private Context context;
	private AtMeMsgAdapter atMeAdapter;
	private ProgressDialog atMeProgressDialog;
	/**
	 * One past the last visible row, updated in onScroll.
	 */
	private int lastItem;
	private ProgressBar progressBar;
	/**
	 * Set by init even when no user is logged in and nothing is loaded.
	 */
	private boolean hasLoad = false;

	public AtMeMsgAdapter getAtMeAdapter() {
		return atMeAdapter;
	}

	public void setAtMeAdapter(AtMeMsgAdapter atMeAdapter) {
		this.atMeAdapter = atMeAdapter;
	}

	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}

	public List<AtMineMsgInfo> getAtMeList() {
		return atMeList;
	}

	public void setAtMeList(List<AtMineMsgInfo> atMeList) {
		this.atMeList = atMeList;
	}

	public AtMineMsgView(Context context) {
		super(context);
	}

	public AtMineMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AtMineMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view, so worker
	 * threads post results here for UI updates.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				atMeProgressDialog.dismiss();
				atMeAdapter.setAtMeList(atMeList);
				atMeAdapter.notifyDataSetChanged();
				atMeListView
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								// Example: with 10 rows shown and the last one visible, lastItem
								// is 10 and count is 10, so count becomes 20 and the window
								// becomes 11 to 20. If only 5 items come back, the adapter holds
								// 15, which is less than 20, and paging stops.
								if (lastItem == atMeAdapter.getCount()
										&& count <= atMeAdapter.getCount()
										&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
									count += 10;
									start += 10;
									end += 10;
									final String url = getResources()
											.getString(R.string.urlConnection)
											+ getResources()
													.getString(
															R.string.atMineMsgAction);
									netConnection = LocationUtil
											.checkNetWork(context);
									// With no network, the window is rolled back so that the next
									// scroll retries the same page.
									if (!netConnection) {
										count -= 10;
										start -= 10;
										end -= 10;
										atMeProgressDialog.dismiss();
										Toast.makeText(
												context,
												getResources()
														.getString(
																R.string.noconnection_error),
												Toast.LENGTH_LONG).show();
									} else {
										new Thread(new Runnable() {
											String userId = userInfo.getId();

											@Override
											public void run() {
												String s = TravelManager
														.getSystemMsgList(url,
																userId, start,
																end);
												// A null or empty reply rolls the window back so the
												// page can be retried; "0" keeps it advanced, and
												// since count then exceeds the adapter size, paging
												// stops.
												if (s == null || "".equals(s) || "0".equals(s)) {
													if (!"0".equals(s)) {
														count -= 10;
														start -= 10;
														end -= 10;
													}
													Message msg = new Message();
													msg.what = ERROR;
													handler.sendMessage(msg);
												} else {
													List<AtMineMsgInfo> sysMsgList = JSONUtil
															.getAtMineMsgInfoListByJson(s);
													Log.i("list",
															"sysMsgList==============="
																	+ atMeList
																			.toString());
													// Builds a new list from the current one plus this
													// page; the SUCCESS message hands it to the adapter and
													// refreshes.
													List<AtMineMsgInfo> merged = new ArrayList<AtMineMsgInfo>(
															atMeList);
													merged.addAll(sysMsgList);
													atMeList = merged;
													// The merged list contains the earlier items, so
													// this sends SUCCESS even when the new page is
													// empty.
													if (atMeList != null
															&& atMeList.size() > 0) {
														Message msg = new Message();
														msg.what = SUCCESS;
														handler.sendMessage(msg);
													} else {
														Message msg = new Message();
														msg.what = ERROR;
														handler.sendMessage(msg);
													}
												}
											}
										}).start();
									}
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
								lastItem = firstVisibleItem + visibleItemCount;

							}
						});
				break;
			case ERROR:
				atMeProgressDialog.dismiss();
				Toast.makeText(
						context, "没有相应的@我信息",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;

			}

		}

	};

	/**
	 * Must run before loadList, because initComponent sets context, atMeListView and the adapter
	 * that loadList and the handler use.
	 */
	public void init() {
		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		initComponent();
		if (userInfo != null) {

			loadList();
		}
		hasLoad = true;
	}

	public void loadList() {
		count = 10; start = 1; end = 10; // a reload starts again at the first page
		// A tap copies the item into a MicroBlog, takes the follow text from the row, and opens
		// the detail activity with request code 1, the position and flag 31.
		atMeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				AtMineMsgInfo atMeInfo = atMeList.get(position);
				MicroBlog mMicroBlog = new MicroBlog();
				TextView attentionTextView = (TextView) v
						.findViewById(R.id.attentionTextView);
				mMicroBlog.setAttentionUser(attentionTextView.getText()
						.toString());
				mMicroBlog.setBlogId(atMeInfo.getBlogId());
				mMicroBlog.setIconUrl(atMeInfo.getIconUrl());
				mMicroBlog.setImg(atMeInfo.getImg());
				mMicroBlog.setImgUrl(atMeInfo.getImgUrl());
				mMicroBlog.setName(atMeInfo.getName());
				mMicroBlog.setOwnerId(atMeInfo.getOwnerId());
				mMicroBlog.setParent(atMeInfo.getParent());
				mMicroBlog.setParentId(atMeInfo.getParentId());
				mMicroBlog.setPointId(atMeInfo.getPointId());
				mMicroBlog.setText(atMeInfo.getText());
				mMicroBlog.setTime(atMeInfo.getTime());

				// An empty or missing title falls back to the info_up string.
				if (atMeInfo.getTitle() == null
						|| "".equals(atMeInfo.getTitle())) {
					mMicroBlog.setTitle(context.getResources().getString(
							R.string.info_up));
				} else {

					mMicroBlog.setTitle(atMeInfo.getTitle());
				}
				Intent intent = new Intent(getContext(),
						PointDetailBlogActivity.class);
				intent.putExtra("MicroBlog", mMicroBlog);
				Log.i("pointId", "pointId+++++++++++++++++="
						+ mMicroBlog.getPointId());
				intent.putExtra("position", position);
				intent.putExtra("flag", 31);
				((Activity) getContext()).startActivityForResult(intent, 1);
			}
		});
		// Every path dismisses this dialog, either directly below or through the SUCCESS or ERROR
		// handler case.
		atMeProgressDialog = ProgressDialog.show(context, "", getResources()
				.getText(R.string.LoadInfo));
		netConnection = LocationUtil.checkNetWork(context);
		if (!netConnection) {
			atMeProgressDialog.dismiss();
			Toast.makeText(context, getResources().getString(R.string.netError),
					Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				// The url and userId are read on the calling thread when the Runnable is built, so
				// userInfo must be non-null, which init checks.
				final String url = getResources().getString(
						R.string.urlConnection)
						+ getResources().getString(R.string.atMineMsgAction);
				String userId = userInfo.getId();

				@Override
				public void run() {

					// Unlike getSystemMsgList, this call takes start and end before userId.
					String result = TravelManager.getAtMimeMsgResult(url,
							start, end, userId);
					if (result == null || "".equals(result)) {

						Message msg = new Message();
						msg.what = ERROR;
						handler.sendMessage(msg);
					} else {
						// A reply of "0" is treated as having no messages.
						if ("0".equals(result)) {
							Message msg = new Message();
							msg.what = ERROR;
							handler.sendMessage(msg);
						} else {
							// Replaces any earlier list with the first page.
							atMeList = JSONUtil
									.getAtMineMsgInfoListByJson(result);
							if (atMeList != null && atMeList.size() > 0) {
								Message msg = new Message();
								msg.what = SUCCESS;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = ERROR;
								handler.sendMessage(msg);
							}

						}

					}

				}
			}).start();
		}
	}

	private void initComponent() {
		LayoutInflater.from(getContext()).inflate(R.layout.atme_msg, this);
		context = getContext();
		atMeListView = (ListView) findViewById(R.id.AtMeMsglist);
		atMeAdapter = new AtMeMsgAdapter(context);
		atMeListView.setAdapter(atMeAdapter);
	}

	/**
	 * Acts only on result code 31; a missing position defaults to 1 and a missing attentionUser
	 * defaults to true, which stores "1".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case 31:
			boolean attentionUser = data.getBooleanExtra("attentionUser", true);
			LogUtil.debug("atMineMsgView =  =============attentionUser============"
					+ attentionUser);
			int position = data.getIntExtra("position", 1);
			if (attentionUser) {
				atMeList.get(position).setAttentionUser("1");
			} else {
				atMeList.get(position).setAttentionUser("0");
			}
			atMeAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

}
