/*
 * Shows the logged-in user's name, avatar, counts and a paged list of that user's own posts. init
 * must run first: it reads the current user, inflates the layout, builds the adapter and starts
 * the first load. loadList posts a request on a background thread, which reports back to handler
 * with code 0 when posts arrive and code 1 when the reply is empty, unparsable or failed. Code 0
 * fills the counters, installs the list and attaches the scroll and click listeners. Scrolling to
 * the end fetches the next window of ten, and onActivityResult removes a row after the detail
 * screen returns.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.R;
import com.melroto.common.LoginMessage;
import com.melroto.model.MicroBlog;
import com.melroto.model.MyWeiBoListInfo;
import com.melroto.model.MyWeiboAdapter;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMicroBlogView extends RelativeLayout {
	private WebImageView wbIcon;
	private TextView myMiniName;
	private ListView mymsglistView;
	private ProgressBar progressBar;
	private LinearLayout layout;
	private ProgressDialog loginProgressDialog;
    private MyWeiBoListInfo wbList;
    private MyWeiboAdapter myWeiboAdapter;
    private String urlConnection;
	private String url;
	private TextView myFocus;
	private TextView myWeibo;
	private TextView myfans;
	/**
	 * resume reads avatar files named by user id from PHOTO_DIR and CAMERA_DATA.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()+ "/DCIM/Camera");
	private static final File CAMERA_DATA = new File(Environment
			.getExternalStorageDirectory()+ "/DCIM/DATA");
	private static Bitmap mBitmap;
	private UserInfo userInfo;
	private List<MicroBlog> wbInfoList;
	/**
	 * count, start and end are static, so every instance shares one paging window. start and end
	 * go out as request parameters, and each page moves all three up by 10, for example from 1..10
	 * to 11..20.
	 */
	private static int count = 10;
	private static int start = 1;
	private static int end = 10;
	/**
	 * One past the last visible row, written by onScroll and compared against the adapter size to
	 * detect the end of the list.
	 */
	private int lastItem;
	private Context mcontext;
	/**
	 * Set true only after init finishes, so callers can check isHasInit and avoid inflating the
	 * layout twice.
	 */
	boolean hasInit = false;

	public MyMicroBlogView(Context context) {
		super(context);
		this.mcontext = context;
	}

	public MyMicroBlogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
	}	

	public MyMicroBlogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mcontext = context;
	}
	
	/**
	 * Order matters: userInfo must be set before initData, because loadList reads it, and
	 * initComponent must run before initData, because initData uses myWeiboAdapter.
	 */
	public void init(Context mContext){
		this.mcontext = mContext;
		
		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		Log.i("mbview", "init===weibo");
		initComponent();
		initData();
		hasInit = true;
	}
	
	public boolean isHasInit() {
		return hasInit;
	}

	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}
	
	public void initComponent(){
		Log.i("mbview", "init===weibocomp");
		LayoutInflater.from(mcontext).inflate(R.layout.microblog, this);
		progressBar = new ProgressBar(mcontext);
		// 创建线性布局，并添加进度条
		RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout = new LinearLayout(mcontext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(progressBar, myLayoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout.setFocusable(true);

		wbIcon = (WebImageView) findViewById(R.id.wbicon);
		myMiniName = (TextView) findViewById(R.id.miniName);
		mymsglistView = (ListView) findViewById(R.id.Msglist);
		
		// The adapter starts empty. Handler code 0 gives it the loaded list, and later pages are
		// appended to that same list.
		myWeiboAdapter = new MyWeiboAdapter(mcontext,R.layout.microblogitem);
		mymsglistView.setAdapter(myWeiboAdapter);

	}
	
	/**
	 * Resets the shared window to the first page, so a reload does not continue from an earlier
	 * scroll position, and empties the list, so a reload that brings no posts leaves none of the old.
	 */
	public void initData(){
		Log.i("mbview", "init===weiboData");
		start = 1;
		end = 10;
		count = 10;
		myWeiboAdapter.getWbList().clear();
		myWeiboAdapter.notifyDataSetChanged();
		loadList();
	}
	
	/**
	 * Fills the name and avatar, shows a modal dialog, and then either toasts a network error or
	 * starts the background load. Every path of the thread sends a handler code that dismisses the
	 * dialog.
	 */
	private void loadList() {
		urlConnection = getContext().getString(R.string.imageUrlConnection);
		String showName = userInfo.getNickName();
		if(showName == null || "".equals(showName)){
			showName = userInfo.getLoginName();
		}
		myMiniName.setText(showName);
		StringBuffer sb = new StringBuffer();
		sb.append(urlConnection);
		String urlAddress = userInfo.getIconUrl();
		// The first character of the icon path is dropped before it is joined to the image base
		// URL, so "/a.jpg" becomes "a.jpg".
		if(urlAddress != null && (!"".equals(urlAddress))){
			urlAddress = urlAddress.substring(1);
		}
		sb.append(urlAddress);
		wbIcon.setImageconnUrl(sb.toString(), R.drawable.imgerr);		
		// Switched to the API base URL; the thread below rebuilds the same base from resources
		// itself.
		urlConnection = getContext().getString(R.string.urlConnection);
		loginProgressDialog = ProgressDialog.show(
				getContext(),
				"",
				getResources().getText(R.string.LoadInfo),
				true);

		boolean netConnection = LocationUtil.checkNetWork(getContext());		
		if (netConnection == false) {
			loginProgressDialog.dismiss();
			Toast.makeText(
					getContext(),
					getResources().getString(R.string.noconnection_error),
					Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuffer sb = new StringBuffer();
					sb.append(MyMicroBlogView.this.getResources().getString(
							R.string.urlConnection));
					sb.append(MyMicroBlogView.this.getResources().getString(
							R.string.myBlogList));
					Log.i("url", sb.toString());
					// Stored so that scroll loads post to the same endpoint.
					url = sb.toString();
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", userInfo.getId());
					params.put("currentId", userInfo.getId());
					params.put("start", String.valueOf(start));
					params.put("end", String.valueOf(end));

					Log.i("params",userInfo.getId()+","+String.valueOf(start)+","+String.valueOf(end));
					
					try {
						String jsonWbList = MyHttpUtil.getStringByPost(
								sb.toString(), params, 20000);
						// A null reply or the literal "[]" is treated as no data and gives code 1.
						if (jsonWbList != null && (!"[]".equals(jsonWbList))) {
							Log.i("microblog",jsonWbList);
							wbList = JSONUtil.getMyWeiboListByJson(jsonWbList);
							// A parse that returns null, or a list with zero posts, gives code 1;
							// otherwise code 0.
							if(wbList != null){ 								
								if(wbList.getBlogList().size()==0){
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}} else {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} else {
							Log.i("microblog",jsonWbList+"-----");
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}

				}

			}).start();

		}
	}
	
	/**
	 * Reloads the user, showing the nick name or else the login name. LoginMessage.flag picks
	 * the avatar file: 1 for PHOTO_DIR, 2 for CAMERA_DATA, and any other value keeps the current
	 * icon.
	 */
	public void resume() {
		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		String showName = userInfo.getNickName();
		if(showName == null || "".equals(showName)){
			showName = userInfo.getLoginName();
		}
		myMiniName.setText(showName);
		
		int flag = LoginMessage.flag;
		String userId = userInfo.getId();
		File photoFile = null;
		if (flag == 1) {// 从本地得到
			photoFile = new File(PHOTO_DIR, "/" + userId + ".jpg");
		} else if (flag == 2) {// 照相机拍照得到
			photoFile = new File(CAMERA_DATA, "/" + userId + ".jpg");
		}
		if (photoFile != null) {
			try {
				FileInputStream inStream = new FileInputStream(photoFile);
				Bitmap mbitmap = BitmapFactory.decodeStream(inStream);
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				wbIcon.setImageBitmap(mbitmap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on the thread that builds the view, so these messages and the listeners they attach
	 * run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				myFocus = (TextView)findViewById(R.id.myFocus);
				myWeibo = (TextView)findViewById(R.id.myWeibo);
				myfans = (TextView)findViewById(R.id.myfans);
				// When the user count is present and not "0", the focus count shows the sum of
				// both counts; "3" and "5" give "8". Otherwise it shows the point count alone.
				if(wbList.getUserCount() != null && !"0".equals(wbList.getUserCount())){
				myFocus.setText(String.valueOf(Integer.parseInt(wbList.getUserCount())+Integer.parseInt(wbList.getPointCount())));
				}else{
				    myFocus.setText(wbList.getPointCount());}
				myWeibo.setText(wbList.getBlogCount());
				myfans.setText(wbList.getFansCount());				

				wbInfoList = wbList.getBlogList();
				myWeiboAdapter.setWbList(wbInfoList);
				myWeiboAdapter.notifyDataSetChanged();

				// Scroll loads also send code 0, so these listeners are replaced with fresh ones
				// after every page.
				mymsglistView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount;
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads the next page only when the last row is visible, scrolling has
						// stopped and the adapter holds at least count rows. After a first page of
						// 10 rows, 10 <= 10 passes and count becomes 20. If the second page brings
						// only 5 rows, 20 <= 15 fails and no more pages load.
						if (lastItem == myWeiboAdapter.getCount()
								&& count <= myWeiboAdapter.getCount()
								&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {							
							// The window is advanced before the thread starts, so the thread reads
							// the new start and end. It is rolled back on every failure path.
							count = count + 10;
							start = start + 10;
							end = end + 10;
							Log.i("microblog","scrolling ++end");
					 		boolean netConnection = LocationUtil.checkNetWork(getContext());		
							// With no network the request is not sent, so the window is undone.
							if (netConnection == false) {
								count = count - 10;
								start = start - 10;
								end = end - 10;
								loginProgressDialog.dismiss();
								Toast.makeText(
										getContext(),
										"网络连接异常,请确认已连接网络",
										Toast.LENGTH_LONG).show();
							} else {
							new Thread(new Runnable() {
								public void run() {
									Map<String, String> params = new HashMap<String, String>();
									params.put("userId", userInfo.getId());
									params.put("currentId", userInfo.getId());
									params.put("start", String.valueOf(start));
									params.put("end", String.valueOf(end));
									
									try {
										String jsonWbList = MyHttpUtil.getStringByPost(
												url, params, 30000);
										if (jsonWbList != null) {											
											Log.i("microblog",jsonWbList);
											// New rows are appended to wbInfoList. An empty page
											// sends code 1.
											final List<MicroBlog> page = JSONUtil
													.getMyWeiboListByJson(
															jsonWbList)
													.getBlogList();
											// The append is posted to the handler so that the list
											// behind the adapter changes only on the UI thread.
											handler.post(new Runnable() {
												public void run() {
													wbInfoList.addAll(page);
													myWeiboAdapter.notifyDataSetChanged();
												}
											});
											// wbList still holds the first page's counts, and both
											// codes redraw the counters from it. An empty page
											// keeps the advanced window, so count then exceeds the
											// row count and further scroll loads stop.
											if (wbList != null) {
												if(page.size()==0){
													Message msg = new Message();
													msg.what = 1;
													handler.sendMessage(msg);
												}else{
												Message msg = new Message();
												msg.what = 0;
												handler.sendMessage(msg);}
											}
										} else {
											// A null reply undoes the window so the same page can
											// be requested again.
											count = count - 10;
											start = start - 10;
											end = end - 10;
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
										}
									} catch (Exception e1) {
										count = count - 10;
										start = start - 10;
										end = end - 10;
										e1.printStackTrace();
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}

								}
							}).start();}
						}
					}

				});					
					
				mymsglistView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> item,
									View view, int position, long id) {
								// Builds the detail object from the tapped row's text views.
								// Title, parent and image fields come from wbInfoList at the same
								// position, so that list must match the adapter's order.
								TextView textView = (TextView) view
										.findViewById(R.id.wbtext);
								TextView timeView = (TextView) view
										.findViewById(R.id.wbtime);
								TextView existView = (TextView) view
										.findViewById(R.id.exist_id);
								TextView blogView = (TextView) view
										.findViewById(R.id.blog_micro_id);
								TextView pointId = (TextView) view
										.findViewById(R.id.point_micro_id);
								MicroBlog microBlog = new MicroBlog();
								microBlog.setBlogId(blogView.getText().toString());
								microBlog.setPointId(pointId.getText()
										.toString());
								microBlog.setImg(existView.getText().toString());
								microBlog.setText(textView.getText().toString());
								microBlog.setTime(timeView.getText().toString());
								microBlog.setTitle(wbInfoList.get(position).getTitle());
								microBlog.setOwnerId(userInfo.getId());
								microBlog.setBlogId(blogView.getText()
										.toString());
								microBlog.setParentId(wbInfoList.get(position)
										.getParentId());
								microBlog.setParent(wbInfoList.get(position)
										.getParent());
								microBlog.setAttentionUser("0");
								microBlog.setIconUrl(userInfo.getIconUrl());
								microBlog.setImgUrl(wbInfoList.get(position).getImgUrl());
								if(userInfo.getNickName() != null && !"".equals(userInfo.getNickName())){
								microBlog.setName(userInfo.getNickName());
								}else{
								microBlog.setName(userInfo.getLoginName());}

								Intent intent = new Intent(getContext(),
										PointDetailBlogActivity.class);
								intent.putExtra("MicroBlog", microBlog);
								intent.putExtra("flag", 9);	
								// The detail screen returns this position, and onActivityResult
								// uses it to remove the row.
								intent.putExtra("position", position);
								((Activity)getContext()).startActivityForResult(intent, 1);
							}
						});


				break;
			// wbList is null when the very first load failed, so the counters are only refreshed
			// when a parsed result exists. The toast shows either way.
			case 1:
				loginProgressDialog.dismiss();
				TextView myFocus1 = (TextView)findViewById(R.id.myFocus);
				TextView myWeibo1 = (TextView)findViewById(R.id.myWeibo);
				TextView myfans1 = (TextView)findViewById(R.id.myfans);
				if(wbList!=null){
				if(wbList.getUserCount() != null && !"0".equals(wbList.getUserCount())){
				myFocus1.setText(String.valueOf(Integer.parseInt(wbList.getUserCount())+Integer.parseInt(wbList.getPointCount())));
				}else{
				    myFocus1.setText(wbList.getPointCount());}
				myWeibo1.setText(wbList.getBlogCount());
				myfans1.setText(wbList.getFansCount());}
				Toast.makeText(
						getContext(),
						getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(
						getContext(),
						"服务器连接超时,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;

			case 4:
				loginProgressDialog.dismiss();
				Toast.makeText(
						getContext(),
						"没有我的微博信息",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Expects data to be non-null and code 0 to have run already, since myFocus, myWeibo and
	 * wbInfoList are set there. It removes the row at the returned position, which defaults to 1,
	 * and lowers the shown post count by one unless it is empty or "0": "12" becomes "11".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String pointCount = data.getStringExtra("pointCount");
		if(pointCount != null && !"".equals(pointCount)){
		myFocus.setText(pointCount);
		wbList.setPointCount(pointCount);}   
		int position = data.getIntExtra("position", 1);
		wbInfoList.remove(position);
		myWeiboAdapter.setWbList(wbInfoList);  
		String blogCount = myWeibo.getText().toString();
		if(blogCount != null && (!"".equals(blogCount)) && !"0".equals(blogCount)){
		myWeibo.setText(String.valueOf(Integer.parseInt(blogCount)-1));}
		myWeiboAdapter.notifyDataSetChanged();
	}

}
