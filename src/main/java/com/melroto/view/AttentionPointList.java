/*
 * Shows a user's followed points in a list, loaded ten rows at a time by POST requests on
 * background threads. onCreate reads the viewed user from the intent and compares it with the
 * logged-in user. init then builds the list view and adapter, and loadList fetches the first page.
 * Worker threads report to the handler: message 1 pushes wbList into the adapter and arms the
 * scroll listener that fetches later pages, while messages 2 and 3 show errors. Row clicks open a
 * detail screen whose result updates follow states, and the back key returns a follow state and
 * the point count to the caller.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.AttentionPointInfo;
import com.melroto.model.AttentionPointListAdapter;
import com.melroto.model.MicroBlog;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionPointList extends Activity {
	private String attentionMyUser = null;
	protected static final int MENU_Refresh = 1;
	public static int flag;//0:朋友的关注列表,1:自己的关注列表

	/**
	 * Parsed from the pointCount extra in onCreate and sent back as text on the back key when the
	 * list is the user's own.
	 */
	public static int pointListCount;
	Context context;
	/**
	 * 关注列表
	 */
	ListView attentionMsglistView;

	/**
	 * Rows behind the list: replaced by the first-page load, grown by each later page, and read by
	 * position for clicks and detail results.
	 */
	List<AttentionPointInfo> wbList;




	/**
	 * Built by the first-page thread and reused by later page fetches, so paging relies on the
	 * first load having run.
	 */
	String url;

	UserInfo userInfo;
	/**
	 * Logged-in user; an id equal to userInfo's means the list is the user's own.
	 */
	UserInfo currentUserInfo;
	


	/** 后台访问的网址所带的参数 */
	Map<String, String> params = new HashMap<String, String>();

	/**
	 * Paging window: count is how many rows the loaded pages should hold, and start and end are
	 * the row range sent for the next fetch. Each page moves all three by 10, so 10, 1, 10 becomes
	 * 20, 11, 20, and a failed fetch moves them back.
	 */
	private int count = 10;
	private int start = 1;
	private int end = 10;
	ProgressDialog loginProgressDialog;
	/**
	 * Built with the activity on the main thread, so every case here may touch views and the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loginProgressDialog.dismiss();
				pointAdapter.setWbList(wbList);
				pointAdapter.notifyDataSetChanged();
				// Each message 1 sets a new scroll listener, replacing the one set before.
				attentionMsglistView
						.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// Fetches the next page only when the last row is visible and the
								// list holds at least count rows. A short page stops paging: with
								// count 20 and only 15 rows, 20 <= 15 fails.
								if (lastItem == pointAdapter.getCount()
										&& count <= pointAdapter.getCount()) {
									if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

										count = count + 10;
										start = start + 10;
										end = end + 10;
										boolean netConnection = LocationUtil
												.checkNetWork(AttentionPointList.this);
										if (!netConnection) {
											// Undo the window move so a later scroll retries the
											// same page.
											count = count - 10;
											start = start - 10;
											end = end - 10;
											loginProgressDialog.dismiss();
											Toast
													.makeText(
															AttentionPointList.this,
															"网络连接异常,请确认已连接网络",
															Toast.LENGTH_LONG)
													.show();
										} else {
											new Thread(new Runnable() {
												@Override
												public void run() {
													Map<String, String> params = new HashMap<String, String>();
													params.put("userId",
															userInfo.getId());
													params.put("currentId",
															currentUserInfo.getId());
													params.put("start", start
															+ "");
													params.put("end", end + "");
													String jsonWbList = "";
													try {
														jsonWbList = MyHttpUtil
																.getStringByPost(
																		url,
																		params,
																		30000);
														if (jsonWbList != null) {
															final List<AttentionPointInfo> list = JSONUtil
																	.getPointListByJson(jsonWbList);
															// Row clicks and results read wbList on the handler's thread, so the new rows are added there.
															handler.post(new Runnable() {
																@Override
																public void run() {
																	if (list!=null&&list.size()>0) {
																		wbList.addAll(list);
																		for(int i=0;i<list.size();i++){
																			idPointsList.add(list.get(i).getAuthorId());
																		}
																	}
																}
															});
															// The append was posted before this message and the
															// handler runs them in order, so message 1 finds the
															// new rows already in wbList.
															if (wbList != null) {
																Message msg = new Message();
																msg.what = 1;
																handler.sendMessage(msg);
																
															}
														} else {
															// A null body undoes the window move and reports
															// missing data.
															count = count - 10;
															start = start - 10;
															end = end - 10;
															Message msg = new Message();
															msg.what = 2;
															handler.sendMessage(msg);
														}
													} catch (Exception e) {
														// Any exception, including one from parsing, also
														// rolls the window back and shows the connection
														// error.
														count = count - 10;
														start = start - 10;
														end = end - 10;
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
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// lastItem equals the adapter count exactly when the last row is
								// on screen.
								lastItem = firstVisibleItem + visibleItemCount;
							}
						});
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(
						context,getResources().getString(R.string.dataNullError), Toast.LENGTH_SHORT).show();
				break;

			case 3:
				loginProgressDialog.dismiss();
				Toast.makeText(context,getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private int lastItem;

	/**
	 * Author id of each row, kept at the same index as in wbList so all rows by one author can be
	 * found.
	 */
	private List<String> idPointsList;

	private AttentionPointListAdapter pointAdapter;

	/**
	 * Set once init has built the views and started the first load.
	 */
	boolean hasInit = false;
	/** 列表是否已经加载过 */
	boolean friendLoad = false;

	/* 创建Menu菜单 **/
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("DEBUG", "Main onCreateOptionsMenu!");
		this.getMenuInflater();
		// The Refresh item reloads from the first page through initData.
		menu.add(Menu.NONE, MENU_Refresh, Menu.NONE, "刷新");
		return true;
	}

	/* 当Menu菜单项被选中时的回调函数 **/
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_Refresh:
			this.initData();
			pointAdapter.notifyDataSetChanged();
			break;
		}
		return true;
	}
	/** 创建，并加载 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attention_point_list);
		// 初始化用户信息

		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		String pointCount = getIntent().getStringExtra("pointCount");
		// pointCount must be a decimal integer string, otherwise parseInt throws here.
		pointListCount=Integer.parseInt(pointCount);
		// 登录用户浏览自己的关注列表时flag为1，浏览朋友的为0
		currentUserInfo = LoginMessage
				.getCurrentUserInfo(this);

		if (userInfo.getId().equals(currentUserInfo.getId())) {
			flag = 1;
		}

		else {
	
			flag = 0;
		}

		init();
	}

	public void init() {
		initComponent();
		initData();
		hasInit = true;
	}
	/** 按下返回键事件 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Result 1010 carries the follow state only after a detail screen changed the viewed
			// user's follow state, and carries the count only on the user's own list.
			if (attentionMyUser != null && !"".equals(attentionMyUser)) {
				Log.i("Log", "onKeyDown");
				intent.putExtra("attentionUser", attentionMyUser);
			}
			if (userInfo.getId().equals(currentUserInfo.getId())) {
				Log.i("Log", AttentionPointList.pointListCount+"-----------");
				intent.putExtra("pointListCount", pointListCount+"");
			}
			setResult(1010, intent);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/** 初始化控件 **/
	public void initComponent() {
		context = this;

		attentionMsglistView = (ListView) findViewById(R.id.attentionsPointlist);
		pointAdapter = new AttentionPointListAdapter(context,R.layout.pointattentionitem);
		attentionMsglistView.setAdapter(pointAdapter);
	}

	/** 加载数据 **/
	public void initData() {
			count = 10; start = 1; end = 10; // a reload starts again at the first page
			pointAdapter.getWbList().clear(); // and shows no row of the list it replaces
			loadList(R.layout.attentionitem);
	}
	/**
	 * 加载关注列表数据
	 * 
	 * @param lyout
	 */
	private void loadList(int lyout) {
		// 下面设置微博列表的选中事件
		attentionMsglistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long arg3) {
					

						Button deleteAttention = (Button) v
								.findViewById(R.id.deletAttention);

						
						TextView wbuserText = (TextView) v
						.findViewById(R.id.pointtext);
						// 微博用户
						TextView nameText = (TextView) v
								.findViewById(R.id.wbuser);
						// 微博内容
						TextView wbtext = (TextView) v
								.findViewById(R.id.wbtext);

						// 微博时间
						TextView wbtime = (TextView) v
								.findViewById(R.id.wbtime);

						TextView exist_id = (TextView) v
								.findViewById(R.id.exist_id);

						TextView blog_micro_id = (TextView) v
								.findViewById(R.id.blog_micro_id);

						TextView author_id = (TextView) v
								.findViewById(R.id.author_id);

						
						
						TextView attention_User = (TextView) v
								.findViewById(R.id.attention_User);

						TextView point_id = (TextView) v
						.findViewById(R.id.point_id);

						// The detail page gets row text from the clicked view and the icon, title,
						// author's follow state and image URL from wbList at the same position.
						MicroBlog microBlog = new MicroBlog();
						microBlog.setIconUrl(wbList.get(position).getIconUrl());
						microBlog.setBlogId(blog_micro_id.getText().toString());
						microBlog.setName(nameText.getText().toString());
						microBlog.setImg(exist_id.getText().toString());
						microBlog.setText(wbtext.getText().toString());
						microBlog.setTime(wbtime.getText().toString());
						microBlog.setTitle(wbList.get(position).getTitle());
						microBlog.setPointId(point_id.getText().toString());
						microBlog.setOwnerId(author_id.getText().toString());
						microBlog.setAttentionUser(wbList.get(position).getAttentionUser());
						microBlog.setImgUrl(wbList.get(position).getImgUrl());
						Log.i("attention", attention_User.getText().toString());
						Intent intent = new Intent(AttentionPointList.this,PointDetailBlogActivity.class);
						intent.putExtra("MicroBlog", microBlog);
						intent.putExtra("position", position);
						// onActivityResult switches on the result code, not on this request code
						// 2.
						intent.putExtra("flag",1024);
						startActivityForResult(intent, 2);

					}

				});
			 
		
		
		

		// The handler dismisses this dialog for every message; with no network it is dismissed at
		// once.
		loginProgressDialog = ProgressDialog.show(context, "",
				getResources().getText(R.string.LoadInfo), true);
		boolean netConnection = LocationUtil.checkNetWork(this);
		if (!netConnection) {
			loginProgressDialog.dismiss();
			Toast
					.makeText(this,getResources()
											.getString(R.string.noconnection_error),
							Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Joins the base and path strings; the result stays in url for later pages.
					url = getResources()
							.getString(R.string.urlConnection)
							+ getResources().getString(
									R.string.attentionPointUrl);
					params.clear();
					params.put("userId", userInfo.getId());
					params.put("currentId", currentUserInfo.getId());
					// The first page is always rows 1 to 10, whatever the paging fields hold.
					params.put("start", "1");
					params.put("end", "10");
					try {

						String jsonWbList = MyHttpUtil.getStringByPost(
								url, params, 10000);
						Log.i("data", jsonWbList);
						// An empty body and the literal [null] both count as no data; [null] also
						// sets wbList to a new empty list.
						if (jsonWbList == null || "".equals(jsonWbList)) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
						else if ("[null]".equals(jsonWbList)) {
							Log.i("jzf", "wbList1"+ wbList);
							wbList = new ArrayList<AttentionPointInfo>();
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}else {
							Log.i("jzf", "wbList2"+ wbList);
							wbList = JSONUtil
									.getPointListByJson(jsonWbList);
							// Rebuilt beside wbList so the two lists keep matching indexes.
							idPointsList=new ArrayList<String>();
							if(wbList.size()>0&&wbList!=null){
								for(int i=0;i<wbList.size();i++){
									idPointsList.add(wbList.get(i).getAuthorId());
								}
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
			// Set as soon as the thread starts, not when the data arrives.
			friendLoad = true;
		}
	}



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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode是所设定的哪个值
		switch (resultCode) {
		// Result 3 carries the new follow state and the clicked row's position, with defaults true
		// and 1.
		case 3:
			boolean attentionUser=data.getBooleanExtra("attentionUser", true);
			int position=data.getIntExtra("position", 1);
			String authorId=wbList.get(position).getAuthorId();
			// When the changed author is the user whose list this is, keep the state as 1 or 0 for
			// the back key.
			if(authorId!=null&&userInfo!=null&&authorId.equals(userInfo.getId())){
				
				Log.i("Log", userInfo.getId().toString());
				if(attentionUser){
				  attentionMyUser="1";
				}else{
					attentionMyUser="0";
				}
			}
			// Every row with this author id gets the new follow state, because idPointsList
			// indexes match wbList.
			int first=idPointsList.indexOf(authorId);
			int last=idPointsList.lastIndexOf(authorId);
			for(int i=first;i<=last;i++){
				// Rows between the first and last match may belong to other authors and are
				// skipped; the null branch matches rows whose author id is null.
				if (authorId == null ? idPointsList.get(i) != null : !authorId.equals(idPointsList.get(i))) {
					continue;
				}
				if(attentionUser){
				  wbList.get(i).setAttentionUser("1");
				}else{
					 wbList.get(i).setAttentionUser("0");
				}
			}
		
			// The clicked row itself is set again directly.
			if(attentionUser){
				wbList.get(position).setAttentionUser("1");
			  }else{
				 
				  wbList.get(position).setAttentionUser("0");
			  }

			pointAdapter.notifyDataSetChanged();
			

			
			break;
		default:
			break;
		}

	}

}
