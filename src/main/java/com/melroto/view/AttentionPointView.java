/*
 * Shows the current user's followed points as a paged list inside a RelativeLayout. init reads the
 * logged-in user, inflates the layout, then initData resets paging and loadList fetches the first
 * ten rows on a background thread. The reply is parsed into wbList and idPointsList, and a message
 * 0 or 1 goes to handler. On its thread, handler binds the rows and installs a scroll listener
 * that fetches further pages of ten. A row tap opens PointDetailBlogActivity for a result, and
 * onActivityResult with result code 3 updates the follow flag on every row by that author.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.model.AttentionPointAdapter;
import com.melroto.model.AttentionPointInfo;
import com.melroto.model.MicroBlog;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionPointView extends RelativeLayout {
	Context context;
	/**
	 * Rows being shown: replaced wholesale by the first-page load and appended to by paging.
	 */
	List<AttentionPointInfo> wbList;
	ListView attentionMsglistView;
	/**
	 * Shared request map used only by the first-page load, which clears it before filling it.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Set by the first-page thread and reused by every later page, so paging works only after a
	 * first load has run.
	 */
	String url;
	ProgressDialog loginProgressDialog;
	private AttentionPointAdapter pointAdapter;
	UserInfo userInfo;
	ImageView pointBtn;
	ImageView friendBtn;
	LinearLayout mapLyout;
	LinearLayout friendLyout;

	/**
	 * Index one past the last visible row, kept current by onScroll.
	 */
	private int lastItem;
	/**
	 * count is the row total expected once the latest page arrives; start and end are that page's
	 * 1-based inclusive range, e.g. after one extra page 20, 11 and 20.
	 */
	private int count = 10;
	private int start = 1;
	private int end = 10;
	  
	private List<String> idPointsList;//存储所有冒泡作者Id
	private boolean pointLoad = false;

	@SuppressWarnings("unused")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				pointAdapter.setWbList(wbList);
				pointAdapter.notifyDataSetChanged();
				// Setting the adapter again would reset the list to its top, so it is set only
				// when different.
				if (attentionMsglistView.getAdapter() != pointAdapter) attentionMsglistView.setAdapter(pointAdapter);
				// Installed again on every message 0, replacing the previous listener.
				attentionMsglistView
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// Fires on idle at the bottom while the last page came back full:
								// with 10 rows and count 10 it loads more, but if a page brings 7
								// rows the adapter holds 17 < 20 and paging stops.
								if (lastItem == pointAdapter.getCount()
										&& count <= pointAdapter.getCount()
										&& scrollState == SCROLL_STATE_IDLE) {
									// Counters advance before the network check and are rolled
									// back when offline, so the same range is asked for next time.
									count += 10;
									start += 10;
									end +=10;
									boolean netConnection = LocationUtil
											.checkNetWork(getContext());
									if(!netConnection){
										count -= 10; start -= 10; end -= 10;
										loginProgressDialog.dismiss();
										Toast.makeText(
												getContext(),
												"网络连接异常,请稍后再试",
												Toast.LENGTH_LONG).show();
									}else{
										new Thread(
												new Runnable() {
													public void run() {
														// A local map, so a page request never touches the
														// shared params field.
														Map<String, String> params = new HashMap<String, String>();
														params.put(
																"userId",
																userInfo.getId());
														params.put(
																"currentId",
																userInfo.getId());
														// start and end are read when the thread runs, after
														// the increment above.
														params.put("start",
																start + "");
														params.put("end", end
																+ "");
														try {
															String jsonWbList = MyHttpUtil.getStringByPost(
																			url,
																			params,
																			30000);
															if(jsonWbList!=null){
																final List<AttentionPointInfo> addList = JSONUtil
																.getPointListByJson(jsonWbList);
																// Each new author id is appended in the same order
																// as its row, so idPointsList index i matches wbList
																// index i. Row clicks and results read both on the
																// handler's thread, so they grow there.
																handler.post(new Runnable() {
																	public void run() {
																		wbList.addAll(addList);
																		if (addList!=null&&addList.size()>0) {
																			for (int i = 0; i < addList.size(); i++) {
																				idPointsList.add(addList.get(i).getAuthorId());
																			}
																		}
																	}
																});
																// The append was posted first and this message is
																// queued after it on the same handler, so the
																// rebinding sees the new rows.
																if (wbList != null) {
																	Message msg = new Message();
																	msg.what = 0;
																	handler.sendMessage(msg);
																}
															}else{
																// A null reply rolls the counters back so a later
																// idle scroll retries the same page.
																count -= 10; start -= 10; end -= 10;
																Message msg = new Message();
																msg.what = 1;
																handler.sendMessage(msg);
															}
														} catch (Exception e) {
															// Any failure also rolls the counters back before
															// reporting no data.
															count -= 10; start -= 10; end -= 10;
															e.printStackTrace();
															Message msg = new Message();
															msg.what = 1;
															handler.sendMessage(msg);
														}
													}
												}).start();
									}
									
								}
							}

							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								lastItem = firstVisibleItem + visibleItemCount;
							}
						});

				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Constructors only build the layout; init must be called before the view shows anything.
	 */
	public AttentionPointView(Context context) {
		super(context);
	}

	public AttentionPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttentionPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * userInfo must be set before initData starts the fetch thread, and initComponent must run
	 * first because loadList needs the list view and context.
	 */
	public void init() {
		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		initComponent();
		initData();
		hasInit = true;
	}
	boolean hasInit = false;

	public void initComponent() {
		LayoutInflater.from(getContext()).inflate(R.layout.attention_point,
				this);
		// Used by the progress dialog and the handler's toasts, so those need initComponent to
		// have run.
		this.context = getContext();
		attentionMsglistView = (ListView) findViewById(R.id.attentionsPointlist);
		Log.i("index", "point_______________________________");
		pointAdapter = new AttentionPointAdapter(context,
				R.layout.pointattentionitem);
		// Attached empty; rows arrive with the first message 0.
		attentionMsglistView.setAdapter(pointAdapter);
	}

	public void initData() {
		count = 10; start = 1; end = 10; // a reload starts again at the first page
		ApplicationContext.getFocusMap().clear(); // and with no follow state kept by row position
		// 加载数据
		Log.i("index", "data+++++++++++++++++++++++");
		loadList(R.layout.pointattentionitem);
	}

	private void loadList(final int layoutId) {
		// Installed on each load; a tap builds a MicroBlog from the tapped row's text views plus
		// wbList at the same position, so wbList must match the adapter's rows.
		attentionMsglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Button deletebtn = (Button) itemView
						.findViewById(R.id.deletAttention);
				TextView wbUser = (TextView) itemView.findViewById(R.id.wbuser);
				TextView wbText = (TextView) itemView.findViewById(R.id.wbtext);
				TextView wbTime = (TextView) itemView.findViewById(R.id.wbtime);
				TextView img = (TextView) itemView.findViewById(R.id.exist_id);
				TextView blogId = (TextView) itemView
						.findViewById(R.id.blog_micro_id);
				TextView authorId = (TextView) itemView.findViewById(R.id.author_id);
				TextView iconUrl = (TextView) itemView.findViewById(R.id.user_icon);
				TextView pointId = (TextView) itemView.findViewById(R.id.point_id);
				TextView attentionUser = (TextView) itemView
						.findViewById(R.id.attention_User);
				Log.i("jzf", "pointid"
						+ pointId.getText().toString());
				// 创建对象
				MicroBlog microBlog = new MicroBlog();
				microBlog.setBlogId(blogId.getText().toString());
				microBlog.setName(wbUser.getText().toString());
				microBlog.setImg(img.getText().toString());
				microBlog.setText(wbText.getText().toString());
				microBlog.setTime(wbTime.getText().toString());
				microBlog.setTitle(wbList.get(position).getTitle());
				microBlog.setOwnerId(authorId.getText().toString());
				microBlog.setIconUrl(iconUrl.getText().toString());
				microBlog.setPointId(pointId.getText().toString());
				microBlog.setAttentionUser(wbList.get(position)
						.getAttentionUser());
				microBlog.setImgUrl(wbList.get(position).getImgUrl());
				Intent intent = new Intent(getContext(),
						PointDetailBlogActivity.class);
				intent.putExtra("MicroBlog", microBlog);
				// The position comes back in the result so onActivityResult can find the row;
				// request code 1 is not checked there.
				intent.putExtra("position", position);
				intent.putExtra("flag", 6);
				((Activity)getContext()).startActivityForResult(intent, 1);
			}

		});
		// Only this layout id starts a load; any other value does nothing.
		switch (layoutId) {
		case R.layout.pointattentionitem:
			loginProgressDialog = ProgressDialog.show(context, "", getResources()
					.getText(R.string.LoadInfo), true);
			boolean netConnection = LocationUtil.checkNetWork(getContext());
			if(!netConnection){
				loginProgressDialog.dismiss();
				Toast.makeText(getContext(), 
					getResources().getString(R.string.noconnection_error), Toast.LENGTH_LONG)
					.show();
			}else{
				new Thread(new Runnable() {
					public void run() {
						url = getResources().getString(
								R.string.urlConnection)
								+ getResources().getString(
										R.string.attentionPointUrl);
						params.clear();
						params.put("userId", userInfo.getId());
						params.put("currentId", userInfo.getId());
						// The first page is always rows 1 to 10, whatever the paging fields hold.
						params.put("start", "1");
						params.put("end", "10");
						try {
							String jsonWbList = MyHttpUtil.getStringByPost(url, params,
									10000);
							if (jsonWbList != null && !"".equals(jsonWbList)) {
								// This literal reply counts as no data: the list is emptied and
								// message 1 is sent.
								if("[null]".equals(jsonWbList)){
									Log.i("jzf", "wbList1"+wbList);
									wbList = new ArrayList<AttentionPointInfo>();
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
									Log.i("jzf", "wbList2"+wbList);
									wbList = JSONUtil
									.getPointListByJson(jsonWbList);
									// Rebuilt only here, copying each author id in row order so
									// index i matches wbList index i.
									idPointsList = new ArrayList<String>();
									if (wbList.size() > 0 && wbList != null) {
										for (int i = 0; i < wbList.size(); i++) {
											idPointsList.add(wbList.get(i).getAuthorId());
										}
									}
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								}
								
							}else{
								Log.i("jzf", "wbList"+wbList);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}).start();
				// Set as soon as the thread starts, before any reply arrives.
				pointLoad = true;
			}
				
			break;
		}
	}

	public boolean isPointLoad() {
		return pointLoad;
	}

	public void setPointLoad(boolean pointLoad) {
		this.pointLoad = pointLoad;
	}

	/**
	 * hasInit is set by init, while the fetch may still be pending.
	 */
	public boolean isHasInit() {
		return hasInit;
	}

	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}

	/**
	 * Must be forwarded by the hosting activity; only result code 3 is handled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case 3:
			// A missing extra counts as followed, and a missing position falls back to 1.
			boolean attentionUser = data.getBooleanExtra("attentionUser", true);
			Log.i("point", attentionUser+"");
			int position = data.getIntExtra("position", 1);
			String authorId = wbList.get(position).getAuthorId();
			// Updates every row of this author between its first and last index in idPointsList.
			// This relies on idPointsList lining up with wbList.
			int first = idPointsList.indexOf(authorId);
			int last = idPointsList.lastIndexOf(authorId);
			for(int i = first;i<=last;i++){
				// Skips rows in the range that belong to another author: for ids [a, b, a, c] and
				// author a, first is 0 and last is 2, so only rows 0 and 2 change.
				if (authorId == null ? idPointsList.get(i) != null : !authorId.equals(idPointsList.get(i))) continue;
				if(attentionUser){
					wbList.get(i).setAttentionUser("1");
				}else{
					wbList.get(i).setAttentionUser("0");
				}
			}
			// The tapped row is set directly as well, whatever the scan above found.
			if(attentionUser){
				wbList.get(position).setAttentionUser("1");
			}else{
				wbList.get(position).setAttentionUser("0");
			}
			// Redraws the rows whose follow flag changed.
			pointAdapter.notifyDataSetChanged();
			break;
		}
	}
	
}
