/*
 * Shows, in a full-screen activity, the people a user follows, fetched ten at a time by HTTP POST
 * on worker threads. onCreate reads the user and the follow count from the intent, then init
 * builds the list and loadList fetches rows 1 to 10. Replies reach the UI thread through the
 * handler; its success case fills the adapter and sets a scroll listener that asks for the next
 * ten rows when scrolling stops at the end of the list. Tapping a row opens a detail screen for a
 * result, whose reply updates that row's follow flag and the static follow count, and the back key
 * passes the count back to the caller for the user's own list.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.AttentionFreindInfo;
import com.melroto.model.AttentionWeiboListAdapter;
import com.melroto.model.MicroBlog;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyFocusUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionFriendList extends Activity {

	/******************** variable ********************/
	Map<String, String> params = new HashMap<String, String>();
	Context context;// context
	UserInfo userInfo;// 用户信息
	UserInfo currentUserInfo;

	/**
	 * count is how many rows the list should hold after the last requested page, and start and end
	 * are that page's 1-based inclusive row range; each advance adds 10 to all three, so the
	 * second page is start 11, end 20, count 20.
	 */
	private int count = 10;
	private int start = 1;
	private int end = 10;
	/**
	 * One past the index of the last visible row, updated on every scroll event and compared with
	 * the adapter size to detect the bottom of the list.
	 */
	private int lastItem;
	/**
	 * Set by the first-page thread and reused unchanged by every later page request.
	 */
	String url;// URL
	/**
	 * Static, so it is shared by every instance of this screen; it is lowered on unfollow and
	 * returned by the back key.
	 */
	public static int attentCount;
	List<AttentionFreindInfo> wbList; // 关注好友数据列表
	private AttentionWeiboListAdapter friendAdapter;
	ProgressDialog loginProgressDialog; // 进度条

	ListView attentionMsglistView;
	protected static final int MENU_Refresh = Menu.FIRST;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attention_friend_list);
		// Both extras are required: a missing or non-numeric attentionCount makes Integer.parseInt
		// throw, and the activity fails to start.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		String attentionCount = getIntent().getStringExtra("attentionCount");
		attentCount = Integer.parseInt(attentionCount);
		// The logged-in user, compared with userInfo to tell whether this is the viewer's own
		// follow list.
		currentUserInfo = LoginMessage.getCurrentUserInfo(this);
		init();
	}

	/** 返回键: 查看自己的关注时回传关注数, 然后关闭界面. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			// Only the viewer's own list reports back, with result code 1009 and the count as a
			// string; for anyone else the activity finishes with no result set.
			if (userInfo.getId().equals(currentUserInfo.getId())) {
				data.putExtra("pointListCount", String.valueOf(attentCount));
				setResult(1009, data);
			}
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("DEBUG", "Main onCreateOptionsMenu!");
		getMenuInflater();
		menu.add(0, MENU_Refresh, 0, "刷新");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_Refresh:
			// Resets paging and starts a new load; the notify below runs before that load
			// finishes, so the rows change only once the handler's success case fires.
			initData();
			friendAdapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	// 初始化
	public void init() {
		initComponent();
		initData();
		// hasInit is set as soon as the load has been started, not when the data arrives.
		hasInit = true;
	}

	// 初始化界面
	public void initComponent() {
		context = this;
		attentionMsglistView = (ListView) findViewById(R.id.attentionsFriendlist);
		friendAdapter = new AttentionWeiboListAdapter(context,
				R.layout.attentionlistitem);
		attentionMsglistView.setAdapter(friendAdapter);
	}

	// 初始化数据
	public void initData() {
		count = 10; start = 1; end = 10; // a reload starts again at the first page
		loadList(R.layout.attentionitem);
	}

	// 加载关注好友列表
	private void loadList(int lyout) {
		// The listener is set again on every load. It copies the tapped row into a MicroBlog,
		// partly from the row's text views and partly (icon, title, image URL) from wbList at the
		// same position, so wbList must match what the adapter shows.
		attentionMsglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				Button button = (Button) v.findViewById(R.id.deletAttention);
				TextView pointText = (TextView) v.findViewById(R.id.pointtext);
				TextView user = (TextView) v.findViewById(R.id.wbuser);
				TextView wbtext = (TextView) v.findViewById(R.id.wbtext);
				TextView wbtime = (TextView) v.findViewById(R.id.wbtime);
				TextView wbImage = (TextView) v.findViewById(R.id.exist_id);
				TextView wbId = (TextView) v.findViewById(R.id.blog_micro_id);
				TextView authorId = (TextView) v.findViewById(R.id.author_id);
				TextView attentionUser = (TextView) v
						.findViewById(R.id.attention_User);
				TextView pointId = (TextView) v.findViewById(R.id.point_id);
				// The follow flag is looked up in MyFocusUtil's shared map by the row's button and
				// passed on as a string.
				int flag = MyFocusUtil.buttonMap.get(button);
				MicroBlog microBlog = new MicroBlog();

				microBlog.setIconUrl(wbList.get(position).getIconUrl());

				microBlog.setBlogId(wbId.getText().toString());
				microBlog.setName(user.getText().toString());
				microBlog.setImg(wbImage.getText().toString());
				microBlog.setText(wbtext.getText().toString());
				microBlog.setTime(wbtime.getText().toString());
				microBlog.setTitle(wbList.get(position).getTitle());
				microBlog.setPointId(pointId.getText().toString());

				microBlog.setOwnerId(authorId.getText().toString());
				microBlog.setAttentionUser(String.valueOf(flag));
				microBlog.setImgUrl(wbList.get(position).getImgUrl());

				Intent intent = new Intent(AttentionFriendList.this,
						PointDetailBlogActivity.class);
				intent.putExtra("MicroBlog", microBlog);
				intent.putExtra("position", position);
				intent.putExtra("flag", 1022);
				// Request code 2 and flag 1022 go to the detail screen; a reply with result code 3
				// is handled in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		// The dialog is shown before the network check, so both branches dismiss it: directly when
		// offline, or through the handler once the thread finishes.
		loginProgressDialog = ProgressDialog.show(context, "",
				getResources().getText(R.string.LoadInfo), true);
		boolean netConnection = LocationUtil.checkNetWork(AttentionFriendList.this);
		if (!netConnection) {
			loginProgressDialog.dismiss();
			Toast.makeText(AttentionFriendList.this,
					getResources().getString(R.string.noconnection_error),
					Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// url is built on the worker thread and kept in the field for the scroll
					// listener's later page requests.
					url = getResources().getString(R.string.urlConnection)
							+ getResources().getString(
									R.string.attentionFriendUrl);
					params.clear();
					params.put("userId", userInfo.getId());
					// The first page always asks for rows 1 to 10 using literal values,
					// independent of the start and end fields.
					params.put("start", "1");
					params.put("end", "10");
					params.put("currentId", currentUserInfo.getId());
					try {
						String result = MyHttpUtil.getStringByPost(url, params,
								10000);
						Log.i("data", result);
						// Message 1 means wbList is ready and 2 means the first load failed; a
						// null or empty reply counts as a failure.
						if (result == null || "".equals(result)) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							// The reply "[null]" is read as no followed users: an empty list,
							// reported as success so the list shows empty.
							if (result.equals("[null]")) {
								wbList = new ArrayList<AttentionFreindInfo>();
							} else {
								wbList = JSONUtil
										.getFriendsListByJson(result);
							}
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						LogUtil.error(e.toString(), e.getCause());
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).start();
			friendLoad = true;
		}

	}

	/**
	 * Runs on the thread that created the activity, so all list updates and dialog dismissals
	 * happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 加载成功
				loginProgressDialog.dismiss();
				// The adapter gets the same list object, so later appends to wbList show after
				// notifyDataSetChanged.
				friendAdapter.setWbList(wbList);
				friendAdapter.notifyDataSetChanged();
				// A new scroll listener replaces the previous one after every success, including
				// after each appended page.
				attentionMsglistView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView arg0, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount;
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// More rows are loaded only when the last visible row is the adapter's
						// last, the list holds at least count rows, and scrolling has stopped. For
						// example, with 10 rows, count 10 passes, so the next request is start 11,
						// end 20, count 20; if that page brings 5 rows the list holds 15, 20 <= 15
						// fails, and no further page is requested.
						if (lastItem == friendAdapter.getCount()
								&& count <= friendAdapter.getCount()
								&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							count = count + 10;
							start = start + 10;
							end = end + 10;
							boolean netConnection = LocationUtil
									.checkNetWork(AttentionFriendList.this);
							if (!netConnection) {
								// When offline, the advance is undone so the same page is
								// requested on the next attempt.
								count = count - 10;
								start = start - 10;
								end = end - 10;
								loginProgressDialog.dismiss();
								Toast.makeText(
										AttentionFriendList.this,
										"网络连接异常,请确认已连接网络",
										Toast.LENGTH_LONG).show();
							} else {
								new Thread(new Runnable() {
									@Override
									public void run() {
										// A local map, so this request leaves the shared params
										// field untouched.
										Map<String, String> params = new HashMap<String, String>();
										params.put("userId", userInfo.getId());
										params.put("currentId",
												currentUserInfo.getId());
										params.put("start",
												String.valueOf(start));
										params.put("end",
												String.valueOf(end));
										try {
											String result = MyHttpUtil
													.getStringByPost(url, params,
															30000);
											if (result != null) {
												final List<AttentionFreindInfo> more = JSONUtil
														.getFriendsListByJson(result);
												// The append is posted to the UI thread so wbList
												// changes only there; message 1 is queued after it,
												// so it runs after the append and sets the adapter
												// and the scroll listener again.
												handler.post(new Runnable() {
													@Override
													public void run() {
														wbList.addAll(more);
														friendAdapter.notifyDataSetChanged();
													}
												});
												if (wbList != null) {
													Message msg = new Message();
													msg.what = 1;
													handler.sendMessage(msg);
												}
											} else {
												// A null reply, like any exception, reports code 3.
												Message msg = new Message();
												msg.what = 3;
												handler.sendMessage(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.what = 3;
											handler.sendMessage(msg);
										}
									}
								}).start();
							}
						}
					}
				});
				break;
			case 3:
				// 分页加载失败, 回退页码以便重试
				count = count - 10;
				start = start - 10;
				end = end - 10;
			case 2:
				// 加载失败
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	boolean hasInit = false;
	boolean friendLoad = false;

	public boolean isHasInit() {
		return hasInit;
	}

	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}

	public boolean isFriendLoad() {
		return friendLoad;
	}

	public void setFriendLoad(boolean friendLoad) {
		this.friendLoad = friendLoad;
	}

	/**
	 * The detail screen replies with result code 3, the follow flag and the row position (position
	 * defaults to 1 if absent); other result codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 3:
			boolean att = data.getBooleanExtra("attentionUser", true);
			int position = data.getIntExtra("position", 1);
			// Following again sets the row flag to "1"; unfollowing sets "0" and lowers the static
			// count, never below zero.
			if (att) {
				wbList.get(position).setAttentionUser("1");
			} else {
				if(attentCount>0) {
					attentCount-=1;
				}				
				wbList.get(position).setAttentionUser("0");
			}
			friendAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
