/*
 * Hosts the main tabbed screen: a ViewFlipper whose children are the map, search, attention,
 * micro-blog and "more" views, switched by five bottom-bar layouts. Bottom-bar clicks go to
 * ViewOnclickListener, which lazily initialises the target view, shows its flipper child, records
 * currentIndex both here and in ApplicationContext, and repaints the bar through selectBottomMenu.
 * The options menu, the "more" popup and currentIndex are shared state: tab switches add or remove
 * the refresh item and dismiss the popup, and onRestart/initResumeData rebuild the screen from
 * currentIndex. A one-time preference prompt offers a background sync request to the server, and
 * Back asks before killing the process.
 */
package com.melroto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.ncg.ac.util.LogUtil;

import com.google.android.maps.MapActivity;
import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.util.MyHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends MapActivity {
	
	private LinearLayout lyotMain;
	private LinearLayout lyotMicroBlog;
	private LinearLayout lyotSearch;
	private LinearLayout lyotAttention;
	private LinearLayout lyotMore;
	/**
	 * Set to this activity in onCreate; read only through getCurrentContext.
	 */
	private Context currentContext;
	
	private GridView mTitleGridView;
	
	private ViewFlipper vfContent;
	
	private OnlineMapView onlineMapview;
	private MyMicroBlogView microBlogView;
	private MyAttentionView attentionView;
	private AttentionPointView attentionViewPoint;
	private AttentionFriendView attentionViewFriend;
	private MoreInfoView moreInfoView;
	private SreachView sreachView;
	
	private View bottomView;
	
	/**
	 * Built once in initComponent with popuView as content; the "more" tab toggles it, and
	 * lifecycle callbacks and tab switches dismiss it.
	 */
	private PopupWindow popup;
	
	/**
	 * Stays null until the framework calls onCreateOptionsMenu, which is why every use below
	 * checks for null first.
	 */
	private Menu menu;
	
	View popuView;
	
	/**
	 * Item ids for the options menu; REFRESH is added and removed as tabs change, and
	 * onOptionsItemSelected dispatches on both ids.
	 */
	public static final int EXIT = 100;
	public static final int REFRESH = 1;
	
	private int syncFlag = 0;
	LinearLayout layout;
	
	/**
	 * Filled in initComponent in the order main, search, attention, micro-blog, more;
	 * selectBottomMenu walks it to reset every tab's background.
	 */
	private ArrayList<View> bottomViewLst = new ArrayList<View>();
	
	/**
	 * Index of the displayed ViewFlipper child, compared against the
	 * ApplicationContext.VIEW_INDEX_* constants; it starts on the map view.
	 */
	private int currentIndex = 0;
	
	@Override
	protected void onResume() {
		LogUtil.debug("OnResume.........");
		// A popup left open when another activity was started would otherwise still be showing on
		// return.
		if(popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		LogUtil.debug("OnRestart.........");
		// Rebuilds tab state from currentIndex before the popup is dismissed; isReflush is read
		// only for logging.
		initResumeData();
		LogUtil.debug("重新加载........");
		String reflush = getIntent().getStringExtra("isReflush");
		LogUtil.debug("重新加载........ " + reflush);
		if(popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		super.onRestart();
	}
	
	/**
	 * Restores the screen for whichever tab currentIndex names: each branch initialises its view
	 * if needed, fixes the refresh item and highlights that tab, and the map view is always reset
	 * first. Each branch assigns currentIndex the value it just matched, so the later checks still
	 * compare the same index. When the index is the search tab, no branch matches and only the
	 * flipper is updated.
	 */
	public void initResumeData() {
		//恢复初始化
		onlineMapview.showMapTag();
		onlineMapview.setBackGroundWhite();
		
		if(getCurrentIndex() == ApplicationContext.VIEW_INDEX_ONLINEMAP) {
			if(!onlineMapview.isHasInit()) {
				onlineMapview.initPointData();
			}
			
			if(menu != null){
				menu.removeItem(REFRESH);
			}
			
			onlineMapview.showMapTag();
			
			this.currentIndex = ApplicationContext.VIEW_INDEX_ONLINEMAP;
			selectBottomMenu(getLyotMain());
		} 
		if(getCurrentIndex() == ApplicationContext.VIEW_INDEX_ATTENTION) {
			if(!attentionView.isHasInit()) {
				LogUtil.debug("刷新关注列表");
				attentionView.init();
			}
			this.currentIndex = ApplicationContext.VIEW_INDEX_ATTENTION;
			
			selectBottomMenu(getLyotAttention());
		}
		if(getCurrentIndex() == ApplicationContext.VIEW_INDEX_MICROBLOG) {
			LogUtil.debug("我的微薄重新加载......");
			
			// Removing before adding keeps exactly one refresh item, since Menu.add would
			// otherwise append a duplicate.
			if(menu != null){
				menu.removeItem(REFRESH);
				menu.add(Menu.NONE,REFRESH,0,"刷新");
			}
			
			
			if(!microBlogView.isHasInit()){
				microBlogView.init(this);
			} else {
				if(!microBlogView.isHasInit()){
					microBlogView.init(this);
				}
			}
			
			this.currentIndex = ApplicationContext.VIEW_INDEX_MICROBLOG;
			selectBottomMenu(getLyotMicroBlog());
			
		}
		if(getCurrentIndex() == ApplicationContext.VIEW_INDEX_MORE) {
			this.currentIndex = ApplicationContext.VIEW_INDEX_MORE;
			selectBottomMenu(getLyotMore());
			moreInfoView.resume();
		}
		
		// currentIndex doubles as the flipper child position, so the VIEW_INDEX_* constants must
		// match the child order in the layout.
		vfContent.setDisplayedChild(currentIndex);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, and initComponent needs
		// the content view in place for its findViewById calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.main);
		initComponent();
		initData();
		setWeiboMsg();
		
		setCurrentContext(this);
		// 发布微博后打开微博页
		if(getIntent().getIntExtra("showIndex", 0) == ApplicationContext.VIEW_INDEX_MICROBLOG) {
			currentIndex = ApplicationContext.VIEW_INDEX_MICROBLOG;
			initResumeData();
		}
		
		LogUtil.debug("重新加载........");
		String reflush = getIntent().getStringExtra("isReflush");
		LogUtil.debug("重新加载........ " + reflush);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtil.debug(" onCreateOptionsMenu ");
		this.menu = menu;
		if(currentIndex == ApplicationContext.VIEW_INDEX_ATTENTION || currentIndex == ApplicationContext.VIEW_INDEX_MICROBLOG) {
			menu.add(Menu.NONE,REFRESH,0,"刷新");
		}
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// Refresh reloads the data of the current tab; on any tab other than attention or
		// micro-blog it does nothing.
		if (item.getItemId() == REFRESH) {
			switch(currentIndex) {
			case ApplicationContext.VIEW_INDEX_ATTENTION:
				attentionView.initData();
				break;
			case ApplicationContext.VIEW_INDEX_MICROBLOG:
				microBlogView.initData();
				break;
			}
			
		}
		if (item.getItemId() == EXIT) {
			userExit();
		}
		return true;
	}
	
	/**
	 * Clears every key in "melroto", including "flag", so setWeiboMsg will prompt again after the
	 * next login.
	 */
	private void userExit() {
		Intent intent = new Intent(this,LoginActivity.class);
		SharedPreferences sharedPreferences  = getSharedPreferences("melroto",MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		startActivity(intent);
		finish();
	}
	
	private void initComponent() {
		bottomView = findViewById(R.id.bottomView);
		
		lyotMain = (LinearLayout) findViewById(R.id.lyotMain);
		lyotAttention = (LinearLayout) findViewById(R.id.lyotAttention);
		lyotSearch = (LinearLayout) findViewById(R.id.lyotSreach);
		lyotMore = (LinearLayout) findViewById(R.id.lyotMore);
		lyotMicroBlog = (LinearLayout) findViewById(R.id.lyotMicroBlog);
		
		
		
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with a null parent because it becomes the content of a PopupWindow rather than
	    // part of this layout.
	    popuView = inflater.inflate(R.layout.frame_alert_popup, null);
	    LinearLayout layout1 = (LinearLayout) popuView.findViewById(R.id.layout_popu1);
	    LinearLayout layout2 = (LinearLayout) popuView.findViewById(R.id.layout_popu2);
	    // The first popup entry opens TravelMapView without changing the current tab.
	    layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent travelIntent = new Intent();
				travelIntent.setClass(MainActivity.this, TravelMapView.class);
				startActivity(travelIntent);
			}
		});
	    
	    // The second popup entry switches to the "more" view the same way a bottom-bar tab does,
	    // but it does not call selectBottomMenu.
	    layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//hide refresh menu
				if(menu != null) {
					menu.removeItem(REFRESH);
				}
				if(!moreInfoView.isHasInit()) {
					moreInfoView.init();
				}
				vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_MORE);
				currentIndex = ApplicationContext.VIEW_INDEX_MORE;
				ApplicationContext.setCurrentViewIndex(currentIndex);
				if(popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
	    
		// WRAP_CONTENT sizes the popup to its inflated content.
		popup = new PopupWindow(popuView,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		vfContent = (ViewFlipper) findViewById(R.id.vfContent);
		
		lyotMain.setOnClickListener(new ViewOnclickListener());
		lyotSearch.setOnClickListener(new ViewOnclickListener());
		lyotAttention.setOnClickListener(new ViewOnclickListener());
		lyotMicroBlog.setOnClickListener(new ViewOnclickListener());
		lyotMore.setOnClickListener(new ViewOnclickListener());
		bottomViewLst.add(lyotMain);
		bottomViewLst.add(lyotSearch);
		bottomViewLst.add(lyotAttention);
		bottomViewLst.add(lyotMicroBlog);
		bottomViewLst.add(lyotMore);
		
		onlineMapview = (OnlineMapView)findViewById(R.id.onlineMapview);
		microBlogView = (MyMicroBlogView)findViewById(R.id.microBlogview);
		attentionView = (MyAttentionView)findViewById(R.id.attentionview); 
		attentionViewPoint = (AttentionPointView) findViewById(R.id.attentionPointView);
		attentionViewFriend = (AttentionFriendView) findViewById(R.id.attentionFriendView);
		moreInfoView = (MoreInfoView) findViewById(R.id.moreInfoView);
		sreachView = (SreachView) findViewById(R.id.searchView);
		// The map tab is the start screen, so it is initialised and shown here before any click.
		if(!onlineMapview.isHasInit()) {
			onlineMapview.init();
			vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
		}
		selectBottomMenu(this.lyotMain);
		
		syncFlag = 1;
	}

	/**
	 * Compares the clicked view by identity against each tab layout; a view that matches none
	 * still reaches selectBottomMenu and setBackGroundWhite at the end.
	 */
	class ViewOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Map and search hide the refresh item, while micro-blog and attention re-add it.
			if(v == lyotMain) {
				if(popup.isShowing()) {
					popup.dismiss();
				}
				//hide refresh menu
				if(menu != null) {
					menu.removeItem(REFRESH);
				}
				vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
				if(!onlineMapview.isHasInit()) {
					onlineMapview.init();
				}
				currentIndex = ApplicationContext.VIEW_INDEX_ONLINEMAP;
				ApplicationContext.setCurrentViewIndex(currentIndex);
			}
			if(v == lyotSearch) {
				if(popup.isShowing()) {
					popup.dismiss();
				}
				//hide refresh menu
				if(menu != null) {
					menu.removeItem(REFRESH);
				}
				if (!sreachView.isInit()){
					sreachView.init();
				}
				vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_SREACH);
				currentIndex = ApplicationContext.VIEW_INDEX_SREACH;
				ApplicationContext.setCurrentViewIndex(currentIndex);
			}
			
			
			if(v == lyotMicroBlog) {
				
				if(menu != null){
					menu.removeItem(REFRESH);
					menu.add(Menu.NONE,REFRESH,0,"刷新");
				}
				
				if(!microBlogView.isHasInit()){
					microBlogView.init(MainActivity.this);
				}
				
				if(popup.isShowing()) {
					popup.dismiss();
				}
				
				microBlogView.resume();
				
				vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_MICROBLOG);
				currentIndex = ApplicationContext.VIEW_INDEX_MICROBLOG;
				ApplicationContext.setCurrentViewIndex(currentIndex);
			}
			
			
			if(v == lyotAttention) {
				LogUtil.debug("关注............");
				//add refresh menu
				if(menu != null){
					menu.removeItem(REFRESH);
					menu.add(Menu.NONE,REFRESH,0,"刷新");
				}
				
				
				if(!attentionView.isHasInit()) {
					LogUtil.debug("初始化关注列表...............");
					attentionView.init();
				}
				if(popup.isShowing()) {
					popup.dismiss();
				}
				vfContent.setDisplayedChild(ApplicationContext.VIEW_INDEX_ATTENTION);
				currentIndex = ApplicationContext.VIEW_INDEX_ATTENTION;
				ApplicationContext.setCurrentViewIndex(currentIndex);
			}
			// The "more" tab only toggles the popup and leaves currentIndex and the flipper alone,
			// though the bottom bar is still repainted for it.
			if(v == lyotMore) {
				if(popup != null) {
					if(popup.isShowing()) {
						popup.dismiss();
					}else {
						// Anchored at the bottom-right of the window and lifted by the bottom
						// bar's measured height plus 10 px so it sits above the bar; that height
						// is 0 if the bar has not been measured yet.
						popup.showAtLocation(lyotMain, Gravity.BOTTOM|Gravity.RIGHT,0, bottomView.getMeasuredHeight()+10);
					}
					
				}
			}
			
			// Runs for every tab, including "more", after the branch above.
			selectBottomMenu(v);
			onlineMapview.setBackGroundWhite();
		}
	}
	
	/**
	 * Adapter over TextViews built once in the constructor, one per title, in array order.
	 */
	public class MenuTitleAdapter extends BaseAdapter{
		private int fontColor;
		private Context mContext;
		
		private TextView[] title;
		
		public MenuTitleAdapter(Context con,String[] titles,int fontSize,int color ) {
			mContext = con;
			fontColor = color;
			
			// An empty titles array gives an adapter with zero items; a null array throws here.
			title = new TextView[titles.length];
			
			for(int i=0;i<titles.length;i++) {
				title[i] = new TextView(mContext);
				title[i].setText(titles[i]);
				title[i].setTextSize(fontSize);
				title[i].setTextColor(fontColor);
				title[i].setGravity(Gravity.CENTER);
				title[i].setPadding(10, 10, 10, 10);
				title[i].setBackgroundResource(R.drawable.select_main);
			}
		}

		@Override
		public int getCount(){
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return title[position];
		}

		@Override
		public long getItemId(int position) {
			// Uses the TextView's view id, which is View.NO_ID unless an id has been assigned, so
			// all items can share the same id.
			return title[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A recycled convertView is returned unchanged, so only a first-time request returns
			// the prebuilt TextView for that position.
			if( null == convertView ) {
				v = title[position];
			}else{
				v = convertView;
			}
			return v;
		}
	}
	
	public ViewFlipper getVfContent() {
		return vfContent;
	}

	public void setVfContent(ViewFlipper vfContent) {
		this.vfContent = vfContent;
	}
	
	private void initData() {
		ApplicationContext.setAttribute( "currentContext", this);
		ApplicationContext.setCurrentContext("currentContext", this);
	}
	
	public void setWeiboMsg(){
		SharedPreferences preferences = this.getSharedPreferences("melroto", MODE_PRIVATE);
		// A missing "flag" reads as "true", so the prompt appears on first launch and again after
		// userExit clears the preferences.
		String flag = preferences.getString("flag", "true");
		if("true".equals(flag)) {
			SharedPreferences.Editor editor = preferences.edit();
			// "false" is committed before the dialog is shown, so the prompt is not repeated even
			// if the user dismisses it without answering.
			editor.putString("flag", "false");
			editor.commit();
			MessageBox.show(this, "是否绑定新浪微博?", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Only the positive button sends a request, with sync set to 1; the negative
					// button does nothing.
					syncServer(1);
					
				}
			}, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					
				}
			});
		}
	}

	
	/**
	 * The parameter hides the field of the same name, so the value sent is the caller's argument;
	 * the 0 passed to execute is never read.
	 */
	protected void syncServer(int syncFlag){
		new AsyncTask<Integer, Integer, String>() {
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected void onPostExecute(String result) {
					// "1" shows success; "0" and the "error" left by an IOException show failure.
					// Any other reply gives no feedback.
					if("1".equals(result)) {
						Toast.makeText(MainActivity.this, "同步微博成功", Toast.LENGTH_LONG).show();
					}else if("0".equals(result) || "error".equals(result)) {
						Toast.makeText(MainActivity.this, "同步微博失败", Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				protected String doInBackground(Integer... params) {
					StringBuffer sb = new StringBuffer();
					// The request URL is the two string resources joined, with no separator added
					// between them.
					sb.append(getString(R.string.urlConnection));
					sb.append(getString(R.string.syncBlog));
					Map<String,String> dataMap = new HashMap<String,String>();
					// Sends the logged-in user's id together with the sync value as query data for
					// MyHttpUtil.
					dataMap.put("id", LoginMessage.getCurrentUserInfo(MainActivity.this).getId());
					dataMap.put("sync", String.valueOf(syncFlag));
					
					// Starts as "error" so that an IOException leaves a value onPostExecute treats
					// as failure.
					String findResult = "error";
					try {
						findResult = 
								MyHttpUtil.getStringByGet(MainActivity.this, sb.toString(),
										dataMap, 2);
						
					} catch (IOException e) {
					}
			  		return findResult;
				}
			}.execute(0);
    }
	
	
	
	
	/**
	 * Sets each tab to bottom_btn_bg and then to its *_clicked drawable, then gives the passed
	 * view its *_unclicked drawable. For example, selecting lyotSearch leaves four tabs on their
	 * clicked images and search on search_logo_unclicked.
	 */
	public void selectBottomMenu(View v) {
		for(View tab:bottomViewLst) {
			tab.setBackgroundResource(R.drawable.bottom_btn_bg);
			int drawableID;
			if(tab == lyotMain) {
				drawableID = R.drawable.map_logo_clicked;
				LogUtil.debug("主界面....");
				lyotMain.setBackgroundDrawable(getResources().getDrawable(drawableID));
			}
			if(tab == lyotSearch) {
				drawableID = R.drawable.search_logo_clicked;
				LogUtil.debug("搜索....");
				lyotSearch.setBackgroundDrawable(getResources().getDrawable(drawableID));
			}
			if(tab == lyotMicroBlog) {
				drawableID  = R.drawable.micblog_logo_clicked;
				LogUtil.debug("微博....");
				lyotMicroBlog.setBackgroundDrawable(getResources().getDrawable(drawableID));
			}			
			if(tab == lyotAttention) {
				drawableID = R.drawable.attr_logo_clicked;
				LogUtil.debug("关注....");
				lyotAttention.setBackgroundDrawable(getResources().getDrawable(drawableID));
			}			
			if(tab == lyotMore) {
				drawableID = R.drawable.more_logo_clicked;
				LogUtil.debug("更多....");
				lyotMore.setBackgroundDrawable(getResources().getDrawable(drawableID));
			}
		}
		// A view that is not one of the five tabs falls back to map_logo_unclicked.
		int clickDrawable = R.drawable.map_logo_unclicked;
		if(v == lyotMain) {
			clickDrawable = R.drawable.map_logo_unclicked;
		}
		if(v == lyotSearch) {
			clickDrawable = R.drawable.search_logo_unclicked;
		}
		if(v == lyotMicroBlog) {
			clickDrawable = R.drawable.micblog_logo_unclicked;
		}
		if(v == lyotAttention) {
			clickDrawable = R.drawable.attr_logo_unclicked;
		}
		if(v == lyotMore) {
			clickDrawable = R.drawable.more_logo_unclicked;
		}
		v.setBackgroundResource(clickDrawable);
	}
	
	/**
	 * Dispatches on resultCode; a return from the location settings (request 10) locates. 2 finishes
	 * this activity, 4 only logs, and codes not listed are ignored. onCreate builds popup.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("MainActivity-------------------onActivityResult.............." + resultCode);
		if(popup.isShowing()) {
			popup.dismiss();
		}
		// A requestCode of 10 wins over any result code: requestCode 10 with resultCode 2 locates
		// instead of finishing, while requestCode 7 with resultCode 2 finishes.
		switch(requestCode == 10 ? 10 : resultCode) {
		case 10:
			onlineMapview.gotoMyLocation();
			onlineMapview.onResultForCode(10);
			break;
		case 1:
			sreachView.onActivityResult(requestCode, resultCode, data);
			break;
		case 3:
			attentionView.onActivityResult(requestCode, resultCode, data);
			break;
		case 4:
			LogUtil.debug("清空数据...........");
			break;
		case 5:
			microBlogView.onActivityResult(requestCode, resultCode, data);
			break;
		case 2:
			finish();
			break;
			
		}
	}

	/**
	 * MapActivity requires this method; the screen reports that no route is displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and asks for confirmation instead of finishing the activity; other keys
		// go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder quiteBuilder = new AlertDialog.Builder(this);
			quiteBuilder.setMessage(" 确定要退出吗? ");
			quiteBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming ends the whole process at once, skipping the usual activity
					// teardown.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			quiteBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			//创建对话框并显示出来!
			quiteBuilder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public LinearLayout getLyotSreach() {
		return lyotSearch;
	}

	public void setLyotSreach(LinearLayout lyotSreach) {
		this.lyotSearch = lyotSreach;
	}

	public LinearLayout getLyotMicroBlog() {
		return lyotMicroBlog;
	}

	public void setLyotMicroBlog(LinearLayout lyotMicroBlog) {
		this.lyotMicroBlog = lyotMicroBlog;
	}

	public LinearLayout getLyotAttention() {
		return lyotAttention;
	}

	public void setLyotAttention(LinearLayout lyotAttention) {
		this.lyotAttention = lyotAttention;
	}

	public LinearLayout getLyotMore() {
		return lyotMore;
	}

	public void setLyotMore(LinearLayout lyotMore) {
		this.lyotMore = lyotMore;
	}

	public MyMicroBlogView getMicroBlogView() {
		return microBlogView;
	}

	public void setMicroBlogView(MyMicroBlogView microBlogView) {
		this.microBlogView = microBlogView;
	}

	public LinearLayout getLyotMain() {
		return lyotMain;
	}

	public void setLyotMain(LinearLayout lyotMain) {
		this.lyotMain = lyotMain;
	}

	public OnlineMapView getOnlineMapview() {
		return onlineMapview;
	}

	public void setOnlineMapview(OnlineMapView onlineMapview) {
		this.onlineMapview = onlineMapview;
	}

	/**
	 * initResumeData reads the index through this getter, and setCurrentIndex lets callers choose
	 * the tab that the next initResumeData restores.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public MyAttentionView getAttentionView() {
		return attentionView;
	}

	public void setAttentionView(MyAttentionView attentionView) {
		this.attentionView = attentionView;
	}

	public AttentionFriendView getAttentionViewFriend() {
		return attentionViewFriend;
	}

	public void setAttentionViewFriend(AttentionFriendView attentionViewFriend) {
		this.attentionViewFriend = attentionViewFriend;
	}

	public AttentionPointView getAttentionViewPoint() {
		return attentionViewPoint;
	}

	public void setAttentionViewPoint(AttentionPointView attentionViewPoint) {
		this.attentionViewPoint = attentionViewPoint;
	}
	

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public Context getCurrentContext() {
		return currentContext;
	}

	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}
}
