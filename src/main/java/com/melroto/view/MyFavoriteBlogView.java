/*
 * Shows the current user's favorite posts in a paged list, fetched by POST from a server address
 * built from string resources. loadList resets paging to items 1–10 and fetches on a worker
 * thread. Results come back through the handler, whose message 0 hands wbList to the adapter and
 * installs the scroll and click listeners again. Scrolling to the bottom of a full page fetches
 * the next ten items and appends them to wbList and idList, which hold one entry per row in the
 * same order. Tapping a row opens a detail screen, and a result of 2 from that screen updates the
 * follow state of every row by the same author.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.FavoriteWeiBoInfo;
import com.melroto.model.FavoriteWeiboAdapter;
import com.melroto.model.MicroBlog;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteBlogView extends Activity {
	protected static final int MENU_Refresh = 1;

	/**
	 * Rows shown by the adapter. Each loadList replaces the list and each scroll load appends to
	 * it, so indexes match list positions and idList.
	 */
	private List<FavoriteWeiBoInfo> wbList = new ArrayList<FavoriteWeiBoInfo>();

	private FavoriteWeiboAdapter adapter;
	/**
	 * Paging window. start and end are the 1-based item range sent to the server, and count is the
	 * number of rows expected if every page so far came back full. All three move by 10 together,
	 * e.g. 1–10 with count 10, then 11–20 with count 20.
	 */
	private int count = 10;
	private int start = 1;
	private int end = 10;
	/**
	 * Author id of each row in wbList order, so idList.get(i) belongs to wbList.get(i); used to
	 * find all rows by one author.
	 */
	private List<String> idList;
	private ProgressDialog loginProgressDialog;
	private ProgressBar progressBar;
	private LinearLayout layout;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Number of rows up to the bottom of the visible area, set in onScroll; it equals the adapter
	 * count when the last row is on screen.
	 */
	private int lastItem;
	UserInfo userInfo;
	private ListView favoriteList;
	private String url;
    private boolean hasLoad;  
  	private LinearLayout loadingLayout; 
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Worker threads
	 * report through it with what 0 (data ready), 1 (connect_error toast), 2 (dataNullError toast)
	 * or 5 (redraw only).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loginProgressDialog.isShowing())
					loginProgressDialog.dismiss();
				// Message 0 arrives after the first load and after each page load, so the adapter
				// is pointed at the current wbList every time.
				adapter.setWbList(wbList);
				adapter.notifyDataSetChanged();

				// Set again on every message 0; each call replaces the previous listener, so only
				// one is active.
				favoriteList.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads more only when the last row is visible and the list holds at least
						// count rows, i.e. the previous page came back full. Example: 10 rows with
						// count 10 at the bottom passes; after a page returning 4 rows, 14 < 20
						// and no further load starts.
						if (lastItem == adapter.getCount() && count <= adapter.getCount()) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								// The window is advanced before the request. Each failure path
								// below moves all three back by 10, so the same page is asked for
								// again next time.
								count = count + 10;
								start = start + 10;
								end = end + 10;
								Log.i("jiangzhifeng", "scrolling ++end");
								boolean netConnection = LocationUtil
										.checkNetWork(MyFavoriteBlogView.this);
								if (!netConnection) {
									count = count - 10;
									start = start - 10;
									end = end - 10;
									loginProgressDialog.dismiss();
									Toast.makeText(MyFavoriteBlogView.this,
											"网络连接异常,请确认已连接网络",
											Toast.LENGTH_LONG).show();

								} else {
									// Reuses the url saved by loadList, with a 30-second timeout.
									new Thread(new Runnable() {
										public void run() {
											Map<String, String> params = new HashMap<String, String>();
											params.put("userId", userInfo.getId());
											params.put("start", start + "");
											params.put("end", end + "");
											try {
												String jsonWbList = MyHttpUtil
														.getStringByPost(url,
																params, 30000);

												if (jsonWbList != null) {
													Log.i("jiangzhifeng",
															jsonWbList);
													final List<FavoriteWeiBoInfo> addList = JSONUtil
															.getFavoriteWeiboListByJson(jsonWbList);

													if (addList != null && !"[]".equals(addList)) {
														if (!"0"
																.equals(jsonWbList)) {
															// The append is posted to the handler's queue before
															// message 0 is sent. Both run in order on the main
															// thread, so wbList and idList grow before the
															// adapter is refreshed.
															handler.post(new Runnable() {
																public void run() {
																	wbList.addAll(addList);
																	if (addList != null && addList.size() > 0) {
																		for (int i = 0; i < addList.size(); i++) 
																			idList.add(addList.get(i).getAuthorId());
																	}
																}
															});
														}
														Message msg = new Message();
														msg.what = 0;
														handler.sendMessage(msg);
													} else {
														Message msg = new Message();
														msg.what = 1;
														handler.sendMessage(msg);
													}
												} else {
													// A null response rolls the window back without
													// sending any message, so no toast is shown.
													count = count - 10;
													start = start - 10;
													end = end - 10;
												}
											} catch (Exception e) {
												e.printStackTrace();
												count = count - 10;
												start = start - 10;
												end = end - 10;
												Message msg = new Message();
												msg.what = 1;
												handler.sendMessage(msg);
											}
										}
									}).start();

								}
							}
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Example: first visible row 5 with 5 rows visible gives lastItem 10.
						lastItem = firstVisibleItem + visibleItemCount;
					}
				});

				favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long arg3) {
						TextView wbuser = (TextView) v
								.findViewById(R.id.wbuser);
						TextView wbtext = (TextView) v
								.findViewById(R.id.wbtext);
						TextView wbtime = (TextView) v
								.findViewById(R.id.wbtime);
						TextView existId = (TextView) v
								.findViewById(R.id.exist_id);
						TextView blogId = (TextView) v
								.findViewById(R.id.blog_micro_id);
						TextView authorId = (TextView) v
								.findViewById(R.id.author_id);
						TextView pointid = (TextView) v
								.findViewById(R.id.point_id);
						TextView attentionUser = (TextView) v
								.findViewById(R.id.attention_User);

						// The detail screen gets the values shown in the row's views. The icon, title
						// and image URL come from wbList at the same position.
						MicroBlog mb = new MicroBlog();
						mb.setIconUrl(wbList.get(position).getIconUrl());
						mb.setName(wbuser.getText().toString());
						mb.setBlogId(blogId.getText().toString());
						mb.setImg(existId.getText().toString());
						mb.setText(wbtext.getText().toString());
						mb.setTime(wbtime.getText().toString());
						mb.setTitle(wbList.get(position).getTitle());
						mb.setPointId(pointid.getText().toString());
						mb.setOwnerId(authorId.getText().toString());
						mb.setAttentionUser(attentionUser.getText().toString());
						mb.setImgUrl(wbList.get(position).getImgUrl());
						Intent intent = new Intent(MyFavoriteBlogView.this,
								PointDetailBlogActivity.class);
						intent.putExtra("MicroBlog", mb);
						// position comes back in the result data, where onActivityResult uses it
						// to find the row's author.
						intent.putExtra("position", position);
						intent.putExtra("flag", 11);
						startActivityForResult(intent, 1);
					}

				});
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(MyFavoriteBlogView.this,
						getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(MyFavoriteBlogView.this,
						getResources().getString(R.string.dataNullError), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;

			}

		}

	};
	private String urlConnection;

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfavarites);
		// Base server address; loadList appends the favorites path to it.
		urlConnection=getResources().getString(R.string.urlConnection);
		favoriteList = (ListView) findViewById(R.id.favariteMsglist);
		adapter = new FavoriteWeiboAdapter(this, R.layout.favariteitem);
		favoriteList.setAdapter(adapter);
		ImageView backBtn=(ImageView)findViewById(R.id.backBtn);
		ImageView refresh=(ImageView)findViewById(R.id.myfavorite_refresh);
		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// loadList returns before the fetch ends, so this redraw still shows the old list;
				// the new rows appear when message 0 arrives.
				loadList();
				adapter.notifyDataSetChanged();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyFavoriteBlogView.this.finish();
			}
		});
		
		
		progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(progressBar, myLayoutParams);
		layout.setGravity(Gravity.CENTER);
		layout.setFocusable(true);
		// userInfo must be set before loadList, because its worker thread reads userInfo.getId().
		if (!isHasLoad()) {
			userInfo=LoginMessage.getCurrentUserInfo(this);
			loadList();
			setHasLoad(true);
		}

	}

	public void loadList() {
		// Starts over at the first page: items 1–10, count 10.
		count = 10;
		start = 1;
		end = 10;
		// Dismissed by handler messages 0, 1 or 2, or by the no-network branch below.
		loginProgressDialog = ProgressDialog.show(MyFavoriteBlogView.this, "",
				getResources().getText(R.string.LoadInfo), true);
		boolean netConnection = LocationUtil.checkNetWork(MyFavoriteBlogView.this);
		if (!netConnection) {
			loginProgressDialog.dismiss();
			Toast.makeText(MyFavoriteBlogView.this,getResources().getString(R.string.noconnection_error),Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					StringBuilder sb=new StringBuilder();
					sb.append(urlConnection);
					sb.append(getResources().getString(R.string.favoriteUrl));
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", userInfo.getId());
					params.put("start", start + "");
					params.put("end", end + "");
					// Saved so scroll loads post to the same address.
					url=sb.toString();
					try {
						// The first page uses a 10-second timeout.
						String jsonWbList = MyHttpUtil.getStringByPost(sb.toString(),	params, 10000);
						Log.i("jzf", "favor:+++jsonlist+++++"+jsonWbList);
						// A null body or an empty JSON array gives message 2. A body of exactly
						// "0" gives an empty list. Anything else is parsed into wbList, and idList
						// is rebuilt from it.
						if (jsonWbList != null&&!"[]".equals(jsonWbList)) {
							
							if("0".equals(jsonWbList)){
								wbList = new ArrayList<FavoriteWeiBoInfo>();
							} else {
								wbList =JSONUtil.getFavoriteWeiboListByJson(jsonWbList);
								
								if(wbList!=null&&wbList.size()>0){
									idList=new ArrayList<String>();
									for (int i = 0;i<wbList.size();i++) 
										idList.add(wbList.get(i).getAuthorId());
									}
							}
							Log.i("jzf", "size:+++jsonlist+++++"+wbList.size());
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what =2;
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
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from the detail screen is handled. If the extras are missing, they
		// default to followed and position 1.
		switch (resultCode) {
		case 2:
			boolean isattention = data.getBooleanExtra("attentionUser", true);
			Log.i("jzf", isattention+"");
			int position=data.getIntExtra("position", 1);
			Log.i("Log", idList.size()+"");
			String authorId=wbList.get(position).getAuthorId();
			// Updates every row of this author between its first and last occurrence in idList, so
			// all their posts show the same follow state.
			int first=idList.indexOf(authorId);
			int last=idList.lastIndexOf(authorId);
			
			// Example: idList [a, b, a, c] with authorId a gives first 0 and last 2. Rows 0 and 2
			// are updated, and row 1 is skipped because its author differs.
			for(int i=first;i<=last;i++){ 
				// Compares with a null-safe test, so a null author id only matches null entries.
				if(authorId==null?idList.get(i)!=null:!authorId.equals(idList.get(i)))
					continue;
				if(isattention)
				  wbList.get(i).setAttentionUser("1");
				else
				  wbList.get(i).setAttentionUser("0");	
			}
				
			// The tapped row is also set directly from the returned flag.
			if(isattention)
				wbList.get(position).setAttentionUser("1");
			else
			  wbList.get(position).setAttentionUser("0");
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}  
}
