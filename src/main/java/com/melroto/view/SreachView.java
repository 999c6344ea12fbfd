/*
 * Runs a search screen with three modes: places, people and posts. Touching the left, middle or
 * right third of the header strip sets the active mode in flag and swaps the matching panel into
 * bottomLayout, under one shared text field. Tapping the search icon reads that text, resets the
 * static paging window (start, end, count) and starts an AsyncTask for the active mode. Place
 * search fills the index-aligned childrenList and blogPoints. Friend and blog search post to the
 * server and bind friendList or blogList, then add ten more rows each time the list is scrolled to
 * its end. initComponent (or init) must run before anything else, because it inflates the layouts
 * and creates the adapters, lists, flag map and listeners that every other method reads.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.ncg.ac.util.HttpClientUtil;
import cn.ncg.ac.util.LogUtil;

import com.google.android.maps.GeoPoint;
import com.melroto.common.ApplicationContext;
import com.melroto.common.AsyncImageLoader;
import com.melroto.common.LoginMessage;
import com.melroto.model.BlogPoint;
import com.melroto.model.BlogPointManager;
import com.melroto.model.BlogSite;
import com.melroto.model.City;
import com.melroto.model.ForwardblogInfo;
import com.melroto.model.FriendInfo;
import com.melroto.model.MicroBlog;
import com.melroto.model.MyButton;
import com.melroto.model.Provice;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;
import com.melroto.util.ReaderXmlUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面视图类
 */
public class SreachView extends RelativeLayout{

	/**
	 * Context given to the constructor. It is later cast to Activity for startActivityForResult
	 * and to MainActivity for the map jumps, so those paths throw ClassCastException unless the
	 * view lives in a MainActivity.
	 */
	private Context mContext;
	
	/**
	 * The three panels (place, friend, blog) are inflated in initComponent with no parent. Only
	 * the panel for the active tab is attached to bottomLayout at any time.
	 */
	View mapViewLayout;
	View friendViewLayout;
	View blogViewLayout;
	private MySearchView mySearchView;
	private EditText inputEditText;
	private LinearLayout bottomLayout;
	private ListView mapListView;
	private ListView friendListView;
	private ListView blogListView;
	private ViewFlipper viewFlipper;
	private Spinner spinner1;
	private Spinner spinner2;
	/**
	 * Backing list for MyFriendAdapter. A first-page search replaces it, each further page appends
	 * to it, and attention changes edit its entries in place.
	 */
	private List<FriendInfo> friendList;
	/**
	 * Backing list for MyBlogAdapter. It is kept index-aligned with micBlogUserIdList.
	 */
	private List<MicroBlog> blogList;
	/**
	 * Owner id of each row in blogList, at the same index. onActivityResult searches it with
	 * indexOf and lastIndexOf to find every row by one author, so any add or remove on blogList
	 * must be mirrored here.
	 */
	private List<String> micBlogUserIdList;
	private MyMapAdapter mapAdapter;
	private MyFriendAdapter friendAdapter;
	private MyBlogAdapter blogAdapter;
	private LinearLayout frameLayout1;
	private LinearLayout frameLayout2;
	private LinearLayout frameLayout3;
	private LinearLayout frameLayout4;
	private LinearLayout frameLayout5;
	private LinearLayout frameLayout6;
	private LinearLayout frameLayout7;
	private LinearLayout frameLayout8;
	private ImageView addressImageView;
	private ImageView manImageView;
	private ImageView womenImageView;
	private ImageView noImageView;
	private ImageView address1;
	private ImageView address2;
	private ImageView address3;
	private ImageView address4;
	private AlertDialog.Builder builder;
	private View viewAttention;
	private AlertDialog alertDialogs;
	private ImageView backBefore;
	//地点搜索结果
	private static List<BlogPoint> blogPoints;
	//地图搜索提示信息
	private static List<String> childrenList;
	/**
	 * Values for flag. Each one selects a branch in searchContent and is set by the header touch
	 * listener.
	 */
	private static final int MAP = 0;
	private static final int FRIEND = 1;
	private static final int BLOG = 2;
	private MyClickListener myClickListener;
	//除去AndView内部自带的状态栏获取的手机的分辨率
	DisplayMetrics dm;
	/**
	 * Which search tab is active: MAP, FRIEND or BLOG. searchContent branches on this field.
	 */
	private int flag ;
	/**
	 * Key in flagMap for the chosen friend-search option (nickname, map, enterprise, tag or
	 * address). The key "SEX" holds the sex filter.
	 */
	private static String status_1 = "SELECT";
	private static String status_2 = "USELECT";
	private List<String> groups;
	private int[] to = { R.id.grid_text}; 
	/**
	 * One past the index of the last visible row, set by onScroll. Both the friend and blog scroll
	 * listeners write and read this one field.
	 */
	private int lastItem = 0;
	private int lastBlogItem  = 0;
	/**
	 * Footer row with a spinner and a loading label. It is added under a result list only when a
	 * page came back with exactly ten rows, and removed once a shorter, empty or failed page
	 * arrives.
	 */
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private static boolean isExpandHasFoot ;
	private static TextView selectId;
	private static String currentClickId ;
	private static int currentPosition;
	private boolean isInit = false;
	private static int displayFlag;
	private static Map<String, Integer> dataMap;
	/**
	 * Holds exactly two entries, status_1 → option and "SEX" → sex filter, both seeded in
	 * initComponent. Every listener unboxes flagMap.get(...) into an int, so a missing key would
	 * throw NullPointerException.
	 */
	private Map<String,Integer> flagMap = new HashMap<String,Integer>();
	/**
	 * Static paging window sent as start and end; count is the row total expected after the latest
	 * page. A new search resets them to 1, 10 and 10, and each scroll load shifts all three by
	 * ten. For example, after two scroll loads they are 21, 30 and 30. Because they are static,
	 * the friend and blog lists share them.
	 */
	private static int start = 1;
	private static int end = 10;
	private static int count = 10;
	private int footFlag ;
	/**
	 * Keyword sent as "key" in friend searches. The search_info click derives it from the token
	 * count of the text field.
	 */
	private static String importentWord;
	/**
	 * Province and city values sent with friend searches. searchContent fills them only under the
	 * address option, using Provice and City getValue rather than the shown names.
	 */
	private String paramProvince = "";
	private String paramCity = "";
	private int sexFlag = 1;
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Dismissed by the handler for message codes 1, 3 and 5, so it must be shown before such a
	 * message arrives.
	 */
	private ProgressDialog loginProgressDialog = null;
	private ProgressDialog alertDialog;
	/**
	 * Static map from a row's attention button to 0 (not followed) or 1 (followed). getView writes
	 * it, initFocus flips it after a successful request, and the click listeners read it at click
	 * time to choose the follow or unfollow URL.
	 */
	private static Map<Button, Integer> buttonMap = new HashMap<Button, Integer>(); 
	private static String blogStatus;
	/**
	 * Static map from user id to the attention value "0" or "1" last shown or set for that user.
	 */
	private static Map<String, String> mapDataList = new HashMap<String, String>();
	private static String mapStatus;
	private static String  friendStatus;
	private ImageView mapView;
	private ImageView friendView;
	private ImageView blogView;
	private ImageView blogImage;
	private Bitmap bitmap;
	private EditText content;
	private Map<String, WebImageView> dataImageView;
	private View friendLayout;
	private String iconUrl;
	private View refreshView;
	
	private LinearLayout mapSelect;
	private TextView mapTextView;
	private LinearLayout friendSelect;
	private TextView friendTextView;
	private LinearLayout blogSelect;
	private TextView blogTextView;
	private LinearLayout searchWhere;
	private UserInfo currentUserInfo;
	
	private String[] from = {  "content" };
	private String[] citysData;
	private String[] provicesData;
	
	String contentString;
	
	/**
	 * Option value sent as paramOne. It is copied from flagMap's status_1 entry at each friend
	 * search.
	 */
	private int paramOne;
	/**
	 * Sex value sent as paramSex: 1 for man, 0 for woman, -1 for no restriction. It is assigned
	 * only inside the address-option branch of searchContent.
	 */
	private int paramSex;
	/**
	 * Province tree read by ReaderXmlUtil. The index into this list matches spinner1 positions,
	 * and the index into a province's child list matches spinner2 positions.
	 */
	private List<Provice> provices;
	/**
	 * Whichever base URL was last read from resources. The adapters overwrite it with the image
	 * base before appending an icon path.
	 */
	private String urlConnection;
	private GridView mGridView;
	/**
	 * 监听事件
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle data = message.getData();
			switch (message.what) {
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(getContext(),"未查询到相关好友信息",Toast.LENGTH_LONG).show();
				break;
			
				
			case 3:
				loginProgressDialog.dismiss();
				Toast.makeText(getContext(),"未查询到相关微博信息",Toast.LENGTH_LONG).show();
				break;
			case 5:
				loginProgressDialog.dismiss();
				break;
			// Code 16 expects a bundle with a "content" string and a serialized MyButton under
			// "attentionButton". The wrapped Button's label is replaced with that string.
			case 16:
				alertDialog.dismiss();
				String content  = data.getString("content");
				MyButton myButton = (MyButton) data.getSerializable("attentionButton");
				Button button = myButton.getButton();
				button.setText(content);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each constructor only stores the context. No child views exist until initComponent inflates
	 * them.
	 */
	public SreachView(Context context) {
		super(context);
		mContext = context;
	}

	public SreachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SreachView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * True once initComponent has run. Each call to initComponent inflates R.layout.sreach into
	 * this view again, so the flag lets a caller tell whether that has already happened.
	 */
	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Builds the whole screen in dependency order. Provinces load first because the spinner
	 * adapters need them. flagMap is seeded before any listener can read it. The adapters and
	 * panels are created before mapInit attaches the place panel.
	 */
	public void initComponent() {

		// Loaded before initCityAndProvice, which fills provicesData and citysData from this list
		// for the two spinner adapters built below.
		provices= ReaderXmlUtil.getCityAndProvince(getContext());
		initCityAndProvice();
		
		//除去AndView内部自带的状态栏获取的手机的分辨率
		dm = new DisplayMetrics();
		// The context is cast to Activity only to read display metrics. dm.widthPixels later sizes
		// the three header touch zones.
		Activity mContext = (Activity)getContext();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Starting state: nickname option and no sex restriction. This matches the marks
		// friendInit shows and keeps the unboxing in every listener safe.
		flagMap.put(status_1, ApplicationContext.FLAG_NICKNAME);
		flagMap.put("SEX", ApplicationContext.FLAG_NORESTRAINS);
		myClickListener = new MyClickListener();
		urlConnection = getContext().getString(R.string.urlConnection);
		mapAdapter = new MyMapAdapter();
		friendAdapter = new MyFriendAdapter();
		blogAdapter = new MyBlogAdapter();
		// The signed-in user's id is sent with every request and used to drop that user from
		// friend results.
		currentUserInfo = LoginMessage.getCurrentUserInfo(getContext());
		// Inflates the screen layout into this view, so the findViewById calls below search it.
		// Panel controls are looked up in their own inflated layouts instead.
		LayoutInflater.from(getContext()).inflate(R.layout.sreach, this);
		// Container for the loading footer's contents, filled near the end of this method.
		LinearLayout layout = new LinearLayout(getContext());
		backBefore = (ImageView) findViewById(R.id.search_image);
		// The back arrow returns the friend panel's flipper from the result list to the criteria
		// view and hides itself. The friend search makes it visible again when it flips forward.
		backBefore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				backBefore.setVisibility(View.INVISIBLE);
				viewFlipper.showPrevious();
			}
		});
		//底部搜索视图的布局
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_search);
		//搜索头上的自定义控件
		mySearchView = (MySearchView)findViewById(R.id.my_search_view);
		//搜索的的EditView
		inputEditText = (EditText)findViewById(R.id.content_input);
		//搜索按钮
		ImageView searchPic = (ImageView)findViewById(R.id.search_info);
		// The search icon shares MyClickListener with the option rows. Its id goes to the
		// search_info case.
		searchPic.setOnClickListener(myClickListener);
		//地理搜索视图
		mapViewLayout = LayoutInflater.from(getContext()).inflate(R.layout.frame_search, null);
		//搜索结果列表
		mapListView = (ListView)mapViewLayout.findViewById(R.id.listview_1);
		// Static, so it is replaced on each initComponent. MyMapAdapter reads it at every getCount
		// and getView.
		childrenList = new ArrayList<String>();
		//好友搜索视图
		friendViewLayout = LayoutInflater.from(getContext()).inflate(R.layout.frame_search_myfriend, null);
		//搜索条件与搜索结果视图的切换
		viewFlipper = (ViewFlipper)friendViewLayout.findViewById(R.id.my_search_viewflipper);
		spinner1 = (Spinner)friendViewLayout.findViewById(R.id.frame_spinner1);
		// Both spinners stay disabled until the address option (frame_layout5) enables them.
		// friendInit and options 1–4 disable them again.
		spinner1.setEnabled(false);
		spinner2 = (Spinner)friendViewLayout.findViewById(R.id.frame_spinner2);
		spinner2.setEnabled(false);
		// 建立数据源
        ArrayAdapter<String> adapter1;  
        // With no province names the spinner shows a single placeholder entry.
        if(provicesData != null && provicesData.length > 0){
        	adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, provicesData);  
        }else{
        	adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{"无"});  
        }
         // 下拉风格  
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner1.setAdapter(adapter1);  
        // On a province pick, this rebuilds citysData from that province's cities and rebinds
        // spinner2. Under the address option it also rewrites the text field as "province city
        // sex". For example, a province with three cities gives citysData a length of 3, and
        // spinner2 then offers those three names.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {  
            	if(position <= provices.size()){
            		int myflag = flagMap.get(status_1);
            		Provice currentProvice = provices.get(position);
            		List<City> cityList = currentProvice.getChild();
            		// A province with no cities leaves spinner2 on its previous adapter and
            		// citysData unchanged.
            		if(cityList != null && cityList.size() >0){
            			citysData = new String [cityList.size()];
            			for(int i = 0 ; i<cityList.size(); i ++){
            				citysData[i] = cityList.get(i).getName();
            			}
            			ArrayAdapter<String> adapterMe;
            	        if(citysData != null && citysData.length > 0){
            	        	 adapterMe = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, citysData); 
            	        }else{
            	        	 adapterMe = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{"无"}); 
            	        }
            	         // 下拉风格  
            	        adapterMe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
            	        spinner2.setAdapter(adapterMe); 
            		}
            		
            		// Under the address option the field mirrors the selection as three
            		// space-separated tokens, which the search click reads as the three-token form
            		// with an empty keyword.
            		if(myflag == ApplicationContext.FLAG_ADDRESS){
            			StringBuffer sb = new StringBuffer();
            			sb.append(provices.get(position) +" ");
            			int sexFlag = flagMap.get("SEX");
            			int position2 = spinner2.getSelectedItemPosition();
            			sb.append(provices.get(position).getChild().get(position2).getName()+ " ");
            			if(sexFlag == ApplicationContext.FLAG_MAN){
            				sb.append("男");
            			}else if(sexFlag == ApplicationContext.FLAG_WONMEN){
            				sb.append("女");
            			}else if(sexFlag == ApplicationContext.FLAG_NORESTRAINS){
            				sb.append("不限");
            			}
            			inputEditText.setText(sb.toString());
            		}
            	}
            }  
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) {  
            }  
        }); 
        // The first city list comes from initCityAndProvice, which reads the cities of province 0,
        // the province spinner1 starts on.
        ArrayAdapter<String> adapter2;
        if(citysData != null && citysData.length > 0){
        	adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, citysData);  
        }else{
        	adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{"无"});  
        }
        // 下拉风格  
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner2.setAdapter(adapter2);
        // On a city pick under the address option, this rewrites the text field from the current
        // province, this city and the sex filter. Under other options the text field is left
        // alone.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {  
            	int myflag = flagMap.get(status_1);
            	int sexFlag = flagMap.get("SEX");
            	if(myflag == ApplicationContext.FLAG_ADDRESS){
            		StringBuffer sb = new StringBuffer();
            		int position1 = spinner1.getSelectedItemPosition();
            		sb.append(provices.get(position1).getName()+" ");
            		// Provinces without a child list contribute only their name and the sex word.
            		if(provices.get(position1).getChild() != null){
            			sb.append(provices.get(position1).getChild().get(position).getName()+" ");
            		}
            		if(sexFlag == ApplicationContext.FLAG_MAN){
        				sb.append("男");
        			}else if(sexFlag == ApplicationContext.FLAG_WONMEN){
        				sb.append("女");
        			}else if(sexFlag == ApplicationContext.FLAG_NORESTRAINS){
        				sb.append("不限");
        			}
            		inputEditText.setText(sb.toString());
            	}
            }  
  
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) {  
            }
        }); 
		// Result list on the second page of the friend panel's ViewFlipper. The criteria rows are
		// on the first page.
		friendListView =(ListView)friendViewLayout.findViewById(R.id.my_second_layout);
		friendList = new ArrayList<FriendInfo>();
		frameLayout1 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout1);
		frameLayout2 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout2);
		frameLayout3 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout3);
		frameLayout4 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout4);
		frameLayout5 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout5);
		frameLayout6 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout6);
		frameLayout7 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout7);
		frameLayout8 = (LinearLayout)friendViewLayout.findViewById(R.id.frame_layout8);
		manImageView = (ImageView) friendViewLayout.findViewById(R.id.flag_man);
		addressImageView = (ImageView) friendViewLayout.findViewById(R.id.address_id);
		womenImageView = (ImageView) friendViewLayout.findViewById(R.id.flag_women);
		noImageView = (ImageView) friendViewLayout.findViewById(R.id.flag_no);
		address1 = (ImageView) friendViewLayout.findViewById(R.id.address1);
		address2 = (ImageView) friendViewLayout.findViewById(R.id.address2);
		address3 = (ImageView) friendViewLayout.findViewById(R.id.address3);
		address4 = (ImageView) friendViewLayout.findViewById(R.id.address4);
		// Rows 1–5 choose the search option and rows 6–8 choose the sex filter. All are handled by
		// MyClickListener's switch on the view id.
		frameLayout1.setOnClickListener(myClickListener);
		frameLayout2.setOnClickListener(myClickListener);
		frameLayout3.setOnClickListener(myClickListener);
		frameLayout4.setOnClickListener(myClickListener);
		frameLayout5.setOnClickListener(myClickListener);
		frameLayout6.setOnClickListener(myClickListener);
		frameLayout7.setOnClickListener(myClickListener);
		frameLayout8.setOnClickListener(myClickListener);
		
		// The blog panel holds only its result list. A blog search uses the whole trimmed text as
		// its key.
		blogViewLayout = LayoutInflater.from(getContext()).inflate(R.layout.frame_search_blog, null);
		blogListView = (ListView)blogViewLayout.findViewById(R.id.listview_2);
		blogList = new ArrayList<MicroBlog>();
		
		// Splits the header's top 60 pixels into three equal columns: place, friend and blog. For
		// example, with widthPixels 480, distanceX is 160, so a touch at x=200, y=30 calls
		// friendInit and sets flag to FRIEND. A touch exactly on a boundary such as x=160 matches
		// no zone.
		mySearchView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				float touchX = event.getX();
				float touchY = event.getY();
				int distanceX = dm.widthPixels/3;
				int distanceY = 60;
				
				if(0 < touchX && touchX <distanceX &&touchY < distanceY){
					mapInit();
					flag = MAP;
				}
				if(distanceX < touchX && touchX < 2*distanceX && touchY < distanceY){
					friendInit();
					flag = FRIEND;
				}
				if(2*distanceX < touchX && touchX < 3*distanceX && touchY < distanceY){
					blogInit();
					flag = BLOG;
				}
				// Returning false lets the header view go on handling the touch after the tab has
				// been switched.
				return false;
			}
		});
		// Builds the footer: a horizontal row with the progress spinner and the loading text,
		// centered inside loadingLayout. Both result lists reuse this one loadingLayout as their
		// footer.
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getContext());
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, WClayoutParams);
		
		TextView textView = new TextView(getContext());
		textView.setText("加载中..");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		
		loadingLayout = new LinearLayout(getContext());
		loadingLayout.addView(layout,WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		// Opens on the place tab. This agrees with flag's default of 0, which is MAP.
		mapInit();
		isInit = true;
	}

	/**
	 * Fills provicesData with every province name and citysData with the cities of the first
	 * province. get(0) expects at least one province and throws on an empty list.
	 */
	private void initCityAndProvice() {
		provicesData = new String[provices.size()];
		for(int i = 0 ; i<provices.size();i++){
			provicesData[i] = provices.get(i).getName();
			Log.i("exist", provices.get(i).getName()+"===========");
		}
		if(provices.get(0) != null){
			List<City> citys = provices.get(0).getChild();
			if(citys != null && citys.size() > 0){
				citysData = new String [citys.size()];
				for(int j = 0 ; j < citys.size() ; j++){
					citysData[j] = citys.get(j).getName();
					Log.i("exist", citys.get(j).getName());
				}
			}
		}
	}
	
	/**
	 * Swaps the blog panel into the bottom area and changes the hint. The tab value itself is set
	 * by the header listener after this returns.
	 */
	protected void blogInit() {
		inputEditText.setHint("输入搜索微博信息");
		bottomLayout.removeAllViews();
		bottomLayout.addView(blogViewLayout);
	}

	/**
	 * Switching to the friend tab resets the filter to option 1 with the spinners disabled.
	 */
	protected void friendInit() {
		inputEditText.setHint("输入查找好友信息");
		bottomLayout.removeAllViews();
		bottomLayout.addView(friendViewLayout);
		address1.setImageResource(R.drawable.checked_cycle);
		address2.setImageResource(R.drawable.unchecked_cycle);
		address3.setImageResource(R.drawable.unchecked_cycle);
		address4.setImageResource(R.drawable.unchecked_cycle);
		addressImageView.setImageResource(R.drawable.unchecked_cycle);
		manImageView.setImageResource(R.drawable.unchecked_cycle);
		womenImageView.setImageResource(R.drawable.unchecked_cycle);
		noImageView.setImageResource(R.drawable.unchecked_cycle);
		spinner1.setEnabled(false);
		spinner2.setEnabled(false);
		flagMap.put(status_1, ApplicationContext.FLAG_NICKNAME);
	}

	/**
	 * Swaps the place panel into the bottom area. Earlier results stay in childrenList and remain
	 * visible.
	 */
	protected void mapInit() {
		inputEditText.setHint("输入搜索地点名称");
		bottomLayout.removeAllViews();
		bottomLayout.addView(mapViewLayout);
	}
	
	private void initAlertDialog(){
		builder = new AlertDialog.Builder(mContext);
		 builder.create();
		 viewAttention = LayoutInflater.from(mContext).inflate(R.layout.alert_attention, null);
		  viewAttention.getBackground().setAlpha(100); 
		  alertDialogs = builder.create();
		  alertDialogs.setView(viewAttention, 0, 0, 0, 0);
	}
	
	/**
	 * Shows the names in the static childrenList. A tap sends the matching entry of blogPoints to
	 * the online map.
	 */
	class MyMapAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return childrenList.size();
		}

		@Override
		public Object getItem(int position) {
			return childrenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given, but sets a new click listener on every call, so a
		 * recycled row always acts on its current position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = convertView;
			if(view == null){
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.mysearch_item, null);
			}
			if(childrenList != null && childrenList.size() > 0){

				final TextView content = (TextView) view.findViewById(R.id.list_data_item);
				content.setText(childrenList.get(position));
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
							content.setText("");

							// childrenList and blogPoints are filled together from one search's
							// result, one name per point in the same order. The list position therefore
							// also indexes blogPoints.
							BlogPoint blogPoint = blogPoints.get(position);
							LogUtil.debug("Lat:"+blogPoint.getY()+"Lon "+blogPoint.getX());

							GeoPoint geoPoint = null;
							// GeoPoint takes latitude and longitude in microdegrees as ints, so
							// getY and getX must be integer strings. Text that Integer.parseInt
							// rejects, such as "39.9", falls back to the device location from
							// LocationUtil.
							try {
								geoPoint = new GeoPoint(
										Integer.parseInt(blogPoint.getY()), Integer
												.parseInt(blogPoint.getX()));
							} catch (Exception e) {
								geoPoint = LocationUtil.getLocationInfo(mContext);
							}
							// The point is stored in ApplicationContext before the map view is
							// shown, so the pin call below finds it.
							ApplicationContext.setSreachGeoPoint(geoPoint);
							MainActivity mainActivity = ((MainActivity) mContext);
							// The search pin is placed at the point just stored in ApplicationContext.
							mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
							mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
							mainActivity.getOnlineMapview().putSreachPin();
							((MainActivity) mContext).selectBottomMenu(mainActivity.getLyotMain());

					
					}
					
				});
			}

			return view;
		}
	}

	/**
	 * Takes results from the detail screens this view starts: request 1 from a friend row, 2 from
	 * a blog avatar, 3 from a blog row. Only resultCode 1 with non-null data is acted on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (resultCode) {
			case 1:
				if (requestCode == 1) {
					LogUtil.debug("=====================Data");
					// A missing "position" extra defaults to 0, and a missing "isAttention"
					// defaults to true.
					int position  = data.getIntExtra("position", 0);
					boolean isAttention = data.getBooleanExtra("isAttention", true);
					String fansCount = data.getStringExtra("fansCount");
					// Copies the detail screen's follow state and fan count into the friend entry,
					// then redraws the list.
					if (isAttention) {
						friendList.get(position).setAttention("1");
						friendList.get(position).setFansCount(fansCount);
					}else {
						friendList.get(position).setAttention("0");
						friendList.get(position).setFansCount(fansCount);
					}
					friendAdapter.notifyDataSetChanged();
				}
				if (requestCode == 2) {
					int position  = data.getIntExtra("position", 0);
					boolean isAttention = data.getBooleanExtra("isAttention", true);
					Log.i("alert", isAttention + "------------------");
					// The returned follow state applies to every row by the same author. indexOf
					// and lastIndexOf bracket that author's rows, and the loop skips other authors
					// in between. For example, owner ids [a,b,a,c] with author a give the range
					// 0..2: row 1 is skipped and rows 0 and 2 are updated.
					String blog_author_id = blogList.get(position).getOwnerId();
					int startIndex = micBlogUserIdList.indexOf(blog_author_id);
					int endIndex = micBlogUserIdList.lastIndexOf(blog_author_id);
					if(blogList != null && blogList.size() > 0){
						for(int i = startIndex ; i<=endIndex ; i++){
							if(blog_author_id == null ? micBlogUserIdList.get(i) != null : !blog_author_id.equals(micBlogUserIdList.get(i)))
								continue;
							if (isAttention) {
								blogList.get(i).setAttentionUser("1");
							}else {
								blogList.get(i).setAttentionUser("0");
							}
						}
					}
					// The tapped row is set here whether or not the loop reached it.
					if (isAttention) {
						blogList.get(position).setAttentionUser("1");
					}else {
						blogList.get(position).setAttentionUser("0");
					}
					blogAdapter.notifyDataSetChanged();
				}
				// Request 3 with operationFlag "1" removes the row from blogList and
				// micBlogUserIdList together, so both stay index-aligned. Any other flag is
				// treated as a follow-state change and applied to all of the author's rows as in
				// request 2.
				if (requestCode == 3) {
					String operationFlag = data.getStringExtra("operationFlag");
					if ("1".equals(operationFlag)) {
						int position  = data.getIntExtra("position", 0);
						blogList.remove(position);
						micBlogUserIdList.remove(position);
						blogAdapter.notifyDataSetChanged();
					}else {
						int position  = data.getIntExtra("position", 0);
						boolean isAttention = data.getBooleanExtra("isAttention", true);
						Log.i("alert", isAttention + "++++++++++++++==");
						// If the row has no owner id, blog_author_id stays null, and indexOf(null)
						// then brackets the rows whose stored owner id is null.
						String blog_author_id = null;
						
						if(blogList.get(position) != null && blogList.get(position).getOwnerId() !=null){
							blog_author_id = blogList.get(position).getOwnerId();
						}
						int startIndex = micBlogUserIdList.indexOf(blog_author_id);
						int endIndex = micBlogUserIdList.lastIndexOf(blog_author_id);
						if(blogList != null && blogList.size() > 0){
							for(int i = startIndex ; i<=endIndex ; i++){
								if(blog_author_id == null ? micBlogUserIdList.get(i) != null : !blog_author_id.equals(micBlogUserIdList.get(i)))
									continue;
								if (isAttention) {
									blogList.get(i).setAttentionUser("1");
								}else {
									blogList.get(i).setAttentionUser("0");
								}
							}
						}
						if (isAttention) {
							blogList.get(position).setAttentionUser("1");
						}else {
							blogList.get(position).setAttentionUser("0");
						}
						blogAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Same effect as initComponent, which already sets isInit.
	 */
	public void init() {
		initComponent();
		isInit = true;
	}
	
	/**
	 * Handles the eight option rows and the search icon. The current option and sex filter are
	 * read from flagMap at the start of every click, before the switch.
	 */
	class MyClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int option = flagMap.get(status_1);
			int sexFlag = flagMap.get("SEX");
			switch (id) {
			// Options 1–4 act like radio buttons. Picking one that is not already chosen checks
			// it, clears every other mark including the sex marks, disables both spinners and
			// stores the option.
			case R.id.frame_layout1:
				if(option != ApplicationContext.FLAG_NICKNAME){
					address1.setImageResource(R.drawable.checked_cycle);
					address2.setImageResource(R.drawable.unchecked_cycle);
					address3.setImageResource(R.drawable.unchecked_cycle);
					address4.setImageResource(R.drawable.unchecked_cycle);
					addressImageView.setImageResource(R.drawable.unchecked_cycle);
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.unchecked_cycle);
					spinner1.setEnabled(false);
					spinner2.setEnabled(false);
					flagMap.put(status_1, ApplicationContext.FLAG_NICKNAME);
				}
				break;
			case R.id.frame_layout2:
				if(option != ApplicationContext.FLAG_MAP){
					address1.setImageResource(R.drawable.unchecked_cycle);
					address2.setImageResource(R.drawable.checked_cycle);
					address3.setImageResource(R.drawable.unchecked_cycle);
					address4.setImageResource(R.drawable.unchecked_cycle);
					addressImageView.setImageResource(R.drawable.unchecked_cycle);
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.unchecked_cycle);
					spinner1.setEnabled(false);
					spinner2.setEnabled(false);
					flagMap.put(status_1, ApplicationContext.FLAG_MAP);
				}
				break;
			case R.id.frame_layout3:
				if(option != ApplicationContext.FLAG_ENTRPRISE){
					address1.setImageResource(R.drawable.unchecked_cycle);
					address2.setImageResource(R.drawable.unchecked_cycle);
					address3.setImageResource(R.drawable.checked_cycle);
					address4.setImageResource(R.drawable.unchecked_cycle);
					addressImageView.setImageResource(R.drawable.unchecked_cycle);
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.unchecked_cycle);
					spinner1.setEnabled(false);
					spinner2.setEnabled(false);
					flagMap.put(status_1, ApplicationContext.FLAG_ENTRPRISE);
				}
				break;
			case R.id.frame_layout4:
				if(option != ApplicationContext.FLAG_TAG){
					address1.setImageResource(R.drawable.unchecked_cycle);
					address2.setImageResource(R.drawable.unchecked_cycle);
					address3.setImageResource(R.drawable.unchecked_cycle);
					address4.setImageResource(R.drawable.checked_cycle);
					addressImageView.setImageResource(R.drawable.unchecked_cycle);
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.unchecked_cycle);
					spinner1.setEnabled(false);
					spinner2.setEnabled(false);
					flagMap.put(status_1, ApplicationContext.FLAG_TAG);}
				break;
			// The address option enables the spinners, resets the sex filter to no restriction and
			// writes "province city no-restriction" into the text field. For example, spinner1 at
			// 0 and spinner2 at 1 give the first province's name, its second city's name and the
			// no-restriction word, which is three tokens.
			case R.id.frame_layout5:
				if(option != ApplicationContext.FLAG_ADDRESS){
					address1.setImageResource(R.drawable.unchecked_cycle);
					address2.setImageResource(R.drawable.unchecked_cycle);
					address3.setImageResource(R.drawable.unchecked_cycle);
					address4.setImageResource(R.drawable.unchecked_cycle);
					addressImageView.setImageResource(R.drawable.checked_cycle);
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.checked_cycle);
					spinner1.setEnabled(true);
					spinner2.setEnabled(true);
					flagMap.put(status_1, ApplicationContext.FLAG_ADDRESS);
					flagMap.put("SEX", ApplicationContext.FLAG_NORESTRAINS);
					
					StringBuffer sb = new StringBuffer();
					int position1 = spinner1.getSelectedItemPosition();
					int position2 = spinner2.getSelectedItemPosition();
					
					sb.append(provices.get(position1).getName()+" ");
					if(provices.get(position1).getChild() != null){
						sb.append(provices.get(position1).getChild().get(position2).getName()+ " ");
					}
					sb.append("不限");
					inputEditText.setText(sb.toString());
				}
				break;
			// Sex rows 6–8 act only under the address option, and only when the filter actually
			// changes. They then redraw the three sex marks and rewrite the text field with the
			// new sex word.
			case R.id.frame_layout6:
				if(option == ApplicationContext.FLAG_ADDRESS && sexFlag != ApplicationContext.FLAG_MAN){
					manImageView.setImageResource(R.drawable.checked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.unchecked_cycle);
					flagMap.put("SEX", ApplicationContext.FLAG_MAN);
					StringBuffer sb = new StringBuffer();
					int position1 = spinner1.getSelectedItemPosition();
					int position2 = spinner2.getSelectedItemPosition();
					
					sb.append(provices.get(position1).getName()+" ");
					if(provices.get(position1).getChild() != null){
						sb.append(provices.get(position1).getChild().get(position2).getName()+ " ");
					}
            		sb.append("男");
            		inputEditText.setText(sb.toString());
					
					
				}
				break;
			case R.id.frame_layout7:
				if(option == ApplicationContext.FLAG_ADDRESS && sexFlag != ApplicationContext.FLAG_WONMEN){
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.checked_cycle);
					noImageView.setImageResource(R.drawable.unchecked_cycle);
					flagMap.put("SEX", ApplicationContext.FLAG_WONMEN);
					StringBuffer sb = new StringBuffer();
					int position1 = spinner1.getSelectedItemPosition();
					int position2 = spinner2.getSelectedItemPosition();
					
					sb.append(provices.get(position1).getName()+" ");
					if(provices.get(position1).getChild() != null){
						sb.append(provices.get(position1).getChild().get(position2).getName()+ " ");
					}
					sb.append("女");
					inputEditText.setText(sb.toString());
					
				}
				break;
			case R.id.frame_layout8:
				if(option == ApplicationContext.FLAG_ADDRESS && sexFlag != ApplicationContext.FLAG_NORESTRAINS){
					manImageView.setImageResource(R.drawable.unchecked_cycle);
					womenImageView.setImageResource(R.drawable.unchecked_cycle);
					noImageView.setImageResource(R.drawable.checked_cycle);
					flagMap.put("SEX", ApplicationContext.FLAG_NORESTRAINS);
					StringBuffer sb = new StringBuffer();
					int position1 = spinner1.getSelectedItemPosition();
					int position2 = spinner2.getSelectedItemPosition();
					
					sb.append(provices.get(position1).getName()+" ");
					if(provices.get(position1).getChild() != null){
						sb.append(provices.get(position1).getChild().get(position2).getName()+ " ");
					}
					sb.append("不限");
					inputEditText.setText(sb.toString());

				}
				break;
			case R.id.search_info:
				contentString = inputEditText.getEditableText().toString();
				// Empty input is accepted only under option 5, where the filter alone defines the
				// search.
				if ((contentString == null || "".equals(contentString.trim())) && option != ApplicationContext.FLAG_ADDRESS) {
					Toast.makeText(getContext(), "请输入你想要搜索的内容", Toast.LENGTH_LONG).show();
				}else {

					// The query text is split on single spaces to decide the keyword. Four tokens
					// ("keyword province city sex", as built in searchContent) use the first token.
					// Three tokens ("province city sex" with no keyword) use an empty keyword. Any
					// other token count uses the whole text.
					final String strAddress = contentString.trim().toLowerCase() ;
					String[] contentStr = contentString.trim().split(" ");
					Log.i("str", contentStr.length + "-====================");
					// Each new search restarts paging at rows 1–10 with ten expected. This undoes
					// any shifts left by the previous search's scroll loads.
					count = 10;
					footFlag ++;
					start = 1;
					end = 10;
					if(contentStr.length == 4){
						importentWord = contentStr[0].trim().toLowerCase();
					}else if(contentStr.length == 3){
						importentWord = "";
					}else{
						importentWord = contentString.trim().toLowerCase();
					}
					searchContent(strAddress);
				}
				break;
			}
		}

		/**
		 * Runs the search for the active tab. MAP queries LocationUtil, while FRIEND and BLOG post
		 * a paged request to the server. Each uses its own AsyncTask, with a progress dialog shown
		 * in onPreExecute and dismissed in onPostExecute.
		 */
		private void searchContent(final String strAddress) {
			if(flag == MAP){
				// doInBackground returns "right" when LocationUtil finds at least one point,
				// otherwise "error". The points are held in foundPoints until onPostExecute.
				new AsyncTask<Integer, Integer, String>(){
					private ProgressDialog dialog;
					// Written in doInBackground and read in onPostExecute. AsyncTask makes those
					// writes visible to onPostExecute.
					private List<BlogPoint> foundPoints;
					@Override
					protected void onPreExecute() {
						dialog = ProgressDialog.show(getContext(), "",
								getResources().getText(R.string.wait_map), true);
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						dialog.dismiss();
						// On "error" only a toast is shown, and the previous childrenList and
						// blogPoints stay as they were.
						if("error".equals(result)){
							Toast.makeText(getContext(), "未查询到匹配的结果",Toast.LENGTH_LONG).show();
						}else{
							// 名称列表与本次的地点结果一一对应
							blogPoints = foundPoints;
							// childrenList is rebuilt from blogPoints in the same order. That
							// keeps a row's position valid as an index into blogPoints when the
							// row is tapped.
							childrenList.clear();
							for(int i = 0 ; i < blogPoints.size() ; i ++){
								childrenList.add(blogPoints.get(i).getPointName());
							}
							mapListView.setAdapter(mapAdapter);
							mapAdapter.notifyDataSetChanged();
							if (alertDialogs != null) {
								alertDialogs.dismiss();
							}
							super.onPostExecute(result);
						}

					}
					@Override
					protected String doInBackground(Integer... params) {
						foundPoints = LocationUtil.getGeoListByAddress(strAddress, getContext(), 1);
						if (foundPoints != null && foundPoints.size() > 0) {
							return "right";
						}else {
							return "error";
						}
					}
				}.execute(0);
			}else if(flag == FRIEND){
				// Splits the untrimmed contentString, not strAddress, so the token counts here can
				// differ from the ones used to set importentWord when the text has leading spaces.
				int myflag = flagMap.get(status_1);
				int sexFlag = flagMap.get("SEX");
				String[] contentStr = contentString.split(" ");
				Log.i("Log",importentWord+"//////////////////");
				// A single typed word under the address option becomes the four-token form "word
				// province city sex" in the text field. For example, "kw" becomes "kw P C
				// no-restriction", and importentWord stays "kw".
				if(contentStr.length ==1){
					if(myflag == ApplicationContext.FLAG_ADDRESS){
						StringBuffer sb = new StringBuffer();
						int position1 = spinner1.getSelectedItemPosition();
						int position2 = spinner2.getSelectedItemPosition();
						sb.append(strAddress+" ");
						sb.append(provices.get(position1).getName()+" ");
						if(provices.get(position1).getChild() != null){
							sb.append(provices.get(position1).getChild().get(position2).getName()+ " ");
						}
						if(sexFlag == ApplicationContext.FLAG_MAN){
	        				sb.append("男");
	        			}else if(sexFlag == ApplicationContext.FLAG_WONMEN){
	        				sb.append("女");
	        			}else if(sexFlag == ApplicationContext.FLAG_NORESTRAINS){
	        				sb.append("不限");
	        			}
	            		inputEditText.setText(sb.toString());
					}
				}else if(contentStr.length == 3){
					if(myflag == ApplicationContext.FLAG_ADDRESS){
						StringBuffer sb = new StringBuffer();
						int position1 = spinner1.getSelectedItemPosition();
						int position2 = spinner2.getSelectedItemPosition();
						sb.append(provices.get(position1).getName()+" ");
						if(provices.get(position1).getChild() != null){
							sb.append(provices.get(position1).getChild().get(position2).getName()+ " ");
						}
						if(sexFlag == ApplicationContext.FLAG_MAN){
	        				sb.append("男");
	        			}else if(sexFlag == ApplicationContext.FLAG_WONMEN){
	        				sb.append("女");
	        			}else if(sexFlag == ApplicationContext.FLAG_NORESTRAINS){
	        				sb.append("不限");
	        			}

	            		inputEditText.setText(sb.toString());
					}
					
				}

				// Under the address option, province, city and sex are turned into request
				// parameters. paramSex maps man to 1, woman to 0 and no restriction to -1.
				paramOne = flagMap.get(status_1);
				if(paramOne == ApplicationContext.FLAG_ADDRESS){
					int provincePosition = spinner1.getSelectedItemPosition();
					int cityPosition = spinner2.getSelectedItemPosition();
					paramProvince = provices.get(provincePosition).getValue();
					paramCity = provices.get(provincePosition).getChild().get(cityPosition).getValue();
					int tempSex = flagMap.get("SEX");
					if(tempSex == ApplicationContext.FLAG_MAN){
						paramSex = 1;
					}
					if(tempSex == ApplicationContext.FLAG_WONMEN){
						paramSex = 0;
					}
					if(tempSex == ApplicationContext.FLAG_NORESTRAINS){
						paramSex = -1;	
					}
				}
				// Removes any loading footer left by the previous search before the new first page
				// loads.
				int footCount = friendListView.getFooterViewsCount();
				if(footCount > 0){
					friendListView.removeFooterView(loadingLayout);
				}
				new AsyncTask<Integer, Integer, String>() {

					ProgressDialog progressDialog;
					// The page read in doInBackground, handed to friendList in onPostExecute. Until
					// a page is read it is the shown list, which a failed read leaves in place.
					List<FriendInfo> subFriendList = friendList;

					@Override
					protected void onPreExecute() {
						 progressDialog = ProgressDialog.show(getContext(), null,
									getResources().getText(R.string.wait_search), true);
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						// doInBackground returns "netError", "0" or "error" on failure. On success
						// it returns "10" or "min10", depending on whether the server sent a full
						// page.
						progressDialog.dismiss();
						if("netError".equals(result)){
							Toast.makeText(getContext(),"网络连接异常,请确认已开启网络", Toast.LENGTH_LONG).show();
						}else if ("0".equals(result)) {
							Toast.makeText(getContext(), "没有查找到相关好友信息", Toast.LENGTH_LONG).show();
						}else if ("error".equals(result)) {
							Toast.makeText(getContext(),"服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
						}else{
							// MyFriendAdapter reads the friendList field on every call, so
							// assigning the new list here is enough for the adapter to see it.
							friendList = subFriendList;
							// A full page of ten means more may exist, so the loading footer is
							// shown. It is added before setAdapter, as ListView on older Android
							// versions requires.
							if("10".equals(result)){
								friendListView.addFooterView(loadingLayout);
							}
							// Flips from the criteria view to the results only when the criteria
							// view is showing, and shows the back arrow so the user can return.
							if(viewFlipper.getCurrentView().getId() == R.id.my_first_layout){
								backBefore.setVisibility(View.VISIBLE);
								viewFlipper.showNext();
							}
							friendListView.setAdapter(friendAdapter);
							//加载下页
							friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
								
								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
									// ListView wraps its adapter when a footer is present, so this
									// count includes the footer row.
									ListAdapter listAdapter = view.getAdapter();
									// Loads the next page when scrolling stops with the last row
									// visible and count is no larger than the row count. For
									// example, ten rows plus the footer give a count of 11;
									// lastItem reaches 11, 10 ≤ 11, so start, end and count become
									// 11, 20 and 20. After a short page removes the footer, say 15
									// rows with count 20, the condition stays false.
									if(lastItem == listAdapter.getCount() && count <= listAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
										count = count +10;
										start = start +10;
										end = end +10;
										againFindInformation();
									}
								}
								
								 private void againFindInformation() {
									new AsyncTask<Integer, Integer, String>() {
										// The page read in doInBackground, added to friendList
										// in onPostExecute.
										List<FriendInfo> pageList = new ArrayList<FriendInfo>();

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
										}

										@Override
										protected void onPostExecute(String result) {
											// The page is appended before the result is checked.
											// On failure pageList is still empty, so nothing is
											// added.
											friendList.addAll(pageList);
											// A failed load shifts the window back by ten and
											// drops the footer, so a later scroll asks for the
											// same page again.
											if("netError".equals(result)){
												count = count -10;
												start = start -10;
												end = end -10;
												int footCount = friendListView.getFooterViewsCount();
												if(footCount > 0){
													friendListView.removeFooterView(loadingLayout);
												}
												Toast.makeText(getContext(),"网络连接异常,请确认已开启网络", Toast.LENGTH_LONG).show();
											}
											if("0".equals(result)){
												int footCount = friendListView.getFooterViewsCount();
												if(footCount > 0){
													friendListView.removeFooterView(loadingLayout);
												}
											}

											// A full page keeps the footer for another load. A
											// shorter page ("min10") redraws the list and removes
											// the footer.
											if("10".equals(result)){
												
												friendAdapter.notifyDataSetChanged();
												
											}
											if("min10".equals(result)){
												friendAdapter.notifyDataSetChanged();
												int footCount = friendListView.getFooterViewsCount();
												if(footCount > 0){
													friendListView.removeFooterView(loadingLayout);
												}
											}
											
											if("error".equals(result)){
												
												count = count -10;
												start = start -10;
												end = end -10;
												int footCount = friendListView.getFooterViewsCount();
												if(footCount > 0){
													friendListView.removeFooterView(loadingLayout);
												}
												Toast.makeText(getContext(),"服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
											}
												super.onPostExecute(result);
										}

										@Override
										protected String doInBackground(Integer... arg0) {
											// Sends the same parameters as the first page, with
											// the window as shifted by onScrollStateChanged.
											boolean netConnection = LocationUtil.checkNetWork(getContext());
											if(!netConnection){
												return  "netError";
											}
											StringBuilder sb = new StringBuilder();
											String urlConnection  = getResources().getString(R.string.urlConnection);
									    	sb.append(urlConnection);
									    	sb.append(getContext().getString(R.string.searchFriend));
									    	Map<String, String> dataMap = new HashMap<String, String>();
									    	try {
									    		// The keyword is URL-encoded as UTF-8 before the
									    		// multipart post, for both first and later pages.
									    		dataMap.put("key", URLEncoder.encode(importentWord,"utf-8"));
									    		dataMap.put("start",String.valueOf(start));
									    		dataMap.put("userId",currentUserInfo.getId());
									    		dataMap.put("end",String.valueOf(end));
									    		dataMap.put("paramOne",String.valueOf(paramOne));
									    		dataMap.put("paramProvince",paramProvince);
									    		dataMap.put("paramCity",paramCity);
									    		dataMap.put("paramSex",String.valueOf(paramSex));
									    		// The timeout comes from a string resource parsed as
									    		// an int. Integer.parseInt throws if that text is
									    		// not a number, and the catch below turns that into
									    		// "error".
									    		byte[] find = HttpClientUtil.postAsMultipart(sb.toString(), dataMap, null, null,null,Integer.parseInt(getContext().getString(R.string.timeOut)));
									    		String findResult = new String(find,"utf-8");
									    		// A body of "0" means no results. "[]" returns an
									    		// empty string, which matches none of
									    		// onPostExecute's branches, so only the empty page
									    		// is appended.
									    		if("0".equals(findResult)){
									    			return "0";
									    		}else if(findResult == null || "[]".equals(findResult)){
									    			return "";
									    		}
									    		List<FriendInfo> friends = JSONUtil.getFriendInfoListByJson(findResult);
									    		Log.i("debug", friendList.size() + "");
									    		// Drops the signed-in user from the page by
									    		// comparing user ids.
									    		for(int i = 0; i < friends.size(); i++){
									    			if(!friends.get(i).getUserId().equals(currentUserInfo.getId())){
									    				pageList.add(friends.get(i));
									    			}
									    		}
									    		// Fullness is judged before the signed-in user is
									    		// dropped, so a page of ten still counts as full.
									    		return  (friends.size() == 10) ? "10" : "min10";
											} catch (Exception e) {
												return "error";
											}
									}
										
									}.execute(0);
								 }

								@Override
							 public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									// One past the last visible index. For example, a first
									// visible item of 5 with 6 visible gives 11.
									lastItem = firstVisibleItem + visibleItemCount;
								}
								
							});
						}
					}

					@Override
					protected String doInBackground(Integer... params) {
						// Returns "netError" before building any request when LocationUtil reports
						// no network.
						boolean netConnection = LocationUtil.checkNetWork(getContext());
					    if(!netConnection){
					    	return "netError";
					    }
					    StringBuilder sb = new StringBuilder();
					    String urlConnection  = getResources().getString(R.string.urlConnection);
				    	sb.append(urlConnection);
				    	sb.append(getContext().getString(R.string.searchFriend));
				    	Map<String, String> dataMap = new HashMap<String, String>();
				    	Log.i("Log", sb.toString());
				    	try {

				    		Log.i("str",importentWord + "=========================");
				    		dataMap.put("key", URLEncoder.encode(importentWord,"utf-8"));
				    		Log.i("Log",strAddress + "--------------");
				    		dataMap.put("start",String.valueOf(start));
				    		dataMap.put("userId",currentUserInfo.getId());
				    		dataMap.put("end",String.valueOf(end));
				    		Log.i("Log",paramOne + "---------paramOne");
				    		Log.i("Log",paramProvince + "---------paramProvince");
				    		Log.i("Log",paramCity + "---------paramCity");
				    		Log.i("Log",paramSex + "---------paramSex");
				    		dataMap.put("paramOne",String.valueOf(paramOne));
				    		dataMap.put("paramProvince",paramProvince);
				    		dataMap.put("paramCity",paramCity);
				    		dataMap.put("paramSex",String.valueOf(paramSex));
				    		
							byte[] find = HttpClientUtil.postAsMultipart(sb.toString(), dataMap, null, null,null,Integer.parseInt(getContext().getString(R.string.timeOut)));
							String findResult = new String(find,"utf-8");
				    		Log.i("Log",findResult);
				    		if("0".equals(findResult)){
				    			return "0";
				    		}
				    		// subFriendList starts as the shown list. It is replaced only here,
				    		// after a response parses, so a failed read leaves the shown list
				    		// untouched.
				    		List<FriendInfo> friends = JSONUtil.getFriendInfoListByJson(findResult);
				    		subFriendList = new ArrayList<FriendInfo>();
				    		for(int i = 0; i < friends.size(); i++){
				    			if(!friends.get(i).getUserId().equals(currentUserInfo.getId())){
				    				subFriendList.add(friends.get(i));
				    			}
				    		}
				    		List<FriendInfo> realFriendList = new ArrayList<FriendInfo>();
				    		for(int i = 0; i < friends.size(); i++){
				    			if(!friends.get(i).getUserId().equals(currentUserInfo.getId())){
				    				realFriendList.add(friends.get(i));
				    			}
				    		}
				    		
				    		// Counted before removing the current user, as for later pages: a page
				    		// of ten that includes the current user still adds the footer.
				    		return  (friends.size() == 10) ? "10" : "min10";
						} catch (Exception e) {
							return "error";
						}
					}
					
				}.execute(0);
			}else if(flag == BLOG){
				// Removes the previous search's loading footer from the blog list before the new
				// first page loads.
				int footCount = blogListView.getFooterViewsCount();
				if(footCount > 0 && loadingLayout instanceof View){
					blogListView.removeFooterView(loadingLayout);
				}
				// Blog first-page task. Unlike friend search, it sends the whole trimmed,
				// lowercased text as "key", and it has no filter parameters.
				new AsyncTask<Integer, Integer, String>(){

					ProgressDialog progressDialog;
					// The page read in doInBackground, handed to blogList in onPostExecute.
					List<MicroBlog> subBlogList = blogList;
					// Owner ids of the new first page, built in doInBackground in the same order
					// as subBlogList.
					List<String> subIdList;

					@Override
					protected void onPreExecute() {
						 progressDialog = ProgressDialog.show(getContext(), null,
								 getResources().getText(R.string.wait_blog), true);
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						progressDialog.dismiss();
						if("netError".equals(result)){
							Toast.makeText(getContext(),getContext().getString(R.string.netError), Toast.LENGTH_LONG).show();
						}else if ("0".equals(result)) {
								Toast.makeText(getContext(), "未查询到相关微博信息", Toast.LENGTH_LONG).show();
						}else if ("error".equals(result)) {
							Toast.makeText(getContext(),"服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
						}else{
							// The blog list and the owner-id list are swapped in together, so
							// index i in both refers to the same row.
							blogList = subBlogList;
							micBlogUserIdList = subIdList;
							if("10".equals(result)){
								blogListView.addFooterView(loadingLayout);
							}
							boolean isMax = "min10".equals(result);
							blogListView.setAdapter(blogAdapter);
							
							blogListView.setOnScrollListener(new AbsListView.OnScrollListener() {
								
								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
									ListAdapter listAdapter = view.getAdapter();
									// Same end-of-list test as the friend list, using the shared
									// static window. For example, ten blogs plus the footer give a
									// count of 11, so the next request asks for rows 11–20.
									if(lastItem == listAdapter.getCount() && count <= listAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
										count = count +10;
										start = start +10;
										end = end +10;
										againFindInformation();
									}
								}
								
								 private void againFindInformation() {
									new AsyncTask<Integer, Integer, String>() {
										// The page read in doInBackground, added to blogList
										// in onPostExecute.
										List<MicroBlog> pageList = new ArrayList<MicroBlog>();

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
										}

										@Override
										protected void onPostExecute(String result) {
											// Appends the page and its owner ids in the same
											// order, keeping micBlogUserIdList index-aligned with
											// blogList.
											blogList.addAll(pageList);
											for(int i = 0 ; i<pageList.size() ; i++){
												micBlogUserIdList.add(pageList.get(i).getOwnerId());
											}
											// Network and server failures shift the window back by
											// ten and drop the footer, so a later scroll retries
											// the same rows.
											if("netError".equals(result)){
												count = count -10;
												start = start -10;
												end = end -10;
												int footCount = blogListView.getFooterViewsCount();
												if(footCount > 0){
													blogListView.removeFooterView(loadingLayout);
												}
												Toast.makeText(getContext(),"网络连接异常,请确认已经网络", Toast.LENGTH_LONG).show();
											}

											if("0".equals(result)){
												int footCount = blogListView.getFooterViewsCount();
												if(footCount > 0){
													blogListView.removeFooterView(loadingLayout);
												}
											}
											if("10".equals(result)){
												blogAdapter.notifyDataSetChanged();
											}
											if("min10".equals(result)){

												blogAdapter.notifyDataSetChanged();
												int footCount = blogListView.getFooterViewsCount();
												if(footCount > 0){
													blogListView.removeFooterView(loadingLayout);
												}
											}
											if("error".equals(result)){
												
												count = count -10;
												start = start -10;
												end = end -10;
												int footCount = blogListView.getFooterViewsCount();
												if(footCount > 0){
													blogListView.removeFooterView(loadingLayout);
												}
												Toast.makeText(getContext(),"服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
											}
												super.onPostExecute(result);
										}

										@Override
										protected String doInBackground(Integer... arg0) {
											boolean netConnection = LocationUtil.checkNetWork(getContext());
											if(!netConnection){
												return  "netError";
											}
											
											StringBuilder sb = new StringBuilder();
											String urlConnection  = getResources().getString(R.string.urlConnection);
									    	sb.append(urlConnection);
									    	sb.append(getContext().getString(R.string.searchBlog));
									    	Map<String, String> dataMap = new HashMap<String, String>();
									    	try {

									    		// Later blog pages reuse the first search's
									    		// strAddress as the key, and change only start and
									    		// end.
									    		dataMap.put("key", URLEncoder.encode(strAddress,"utf-8"));
									    		dataMap.put("start",String.valueOf(start));
									    		dataMap.put("end",String.valueOf(end));
									    		dataMap.put("userId",currentUserInfo.getId());
									    		byte[] find = HttpClientUtil.postAsMultipart(sb.toString(), dataMap, null, null,null,Integer.parseInt(getContext().getString(R.string.timeOut)));
									    		String findResult = new String(find,"utf-8");
									    		if("0".equals(findResult)){
									    			return "0";
									    		}else if(findResult == null || "[]".equals(findResult)){
									    			return "";
									    		}
									    		List<MicroBlog> blogs = JSONUtil.getBlogInfoListByJson(findResult);
									    		for(int i = 0 ; i<blogs.size() ; i++){
									    			pageList.add(blogs.get(i));
									    		}
									    		return  (blogs.size() == 10) ? "10" : "min10";
											} catch (Exception e) {
												return "error";
											}
									}
										
									}.execute(0);
								 }

								@Override
							 public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									lastItem = firstVisibleItem + visibleItemCount;
								}
								
							});
							}
						}

					@Override
					protected String doInBackground(Integer... params) {
						boolean netConnection = LocationUtil.checkNetWork(getContext());
						if(!netConnection){
							return  "netError";
						}
						StringBuilder sb = new StringBuilder();
						String urlConnection  = getResources().getString(R.string.urlConnection);
				    	sb.append(urlConnection);
				    	sb.append(getContext().getString(R.string.searchBlog));
				    	Map<String, String> dataMap = new HashMap<String, String>();
				    	try {
				    		Log.i("str", strAddress);
				    		dataMap.put("key", URLEncoder.encode(strAddress,"utf-8"));
				    		dataMap.put("start",String.valueOf(start));
				    		dataMap.put("end",String.valueOf(end));
				    		dataMap.put("userId",currentUserInfo.getId());
				    		byte[] find = HttpClientUtil.postAsMultipart(sb.toString(), dataMap, null, null,null,Integer.parseInt(getContext().getString(R.string.timeOut)));
				    		String findResult = new String(find,"utf-8");
				    		Log.i("data", findResult);
				    		// A body of "0" means no blogs. Any other body is parsed as a JSON
				    		// list, and an IOException from the post or decoding becomes "error".
				    		if("0".equals(findResult)){
				    			return "0";
				    		}
				    		// The first page replaces the list in onPostExecute, and the owner-id
				    		// list is rebuilt from it, row by row. Each following page appends one
				    		// owner id per added blog.
				    		subIdList = new ArrayList<String>();
				    		List<MicroBlog> blogs = JSONUtil.getBlogInfoListByJson(findResult);
				    		subBlogList = blogs;
				    		for(int i = 0 ; i < subBlogList.size() ; i ++){
				    			subIdList.add( subBlogList.get(i).getOwnerId());
				    		}
				    		return  (blogs.size() == 10) ? "10" : "min10";
						} catch (IOException e) {
							return "error";
						}
					}
					
				}.execute(0);
			}
		}
		
	}
	
	/**
	 * Rows for friendList. Each row shows counts, name, hidden user id, avatar and a follow
	 * button, and its button state is recorded in buttonMap.
	 */
	class MyFriendAdapter extends BaseAdapter{

		/**
		 * One loader per adapter. A non-null return from loadDrawable is shown at once; otherwise
		 * an error image shows until the callback supplies the picture.
		 */
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		
		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Holder pattern: a ViewFriendCache is stored as the tag when a row is first inflated,
			// and reused when the row is recycled.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.member_childitem, null);
				
				ViewFriendCache viewCache = new ViewFriendCache(view);
				view.setTag(viewCache);
			}
				ViewFriendCache viewCache = (ViewFriendCache) view.getTag();
				
				// A row tap opens the person's detail screen with request code 1. It passes the
				// row's hidden user id, its position and the follow state from buttonMap, and
				// onActivityResult applies the returned state.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView userId = (TextView)v.findViewById(R.id.user_id);
						Intent intent = new Intent(getContext(), PersonalDetailActivity.class);
						Button button = (Button)v.findViewById(R.id.deleteFocus);
						intent.putExtra("targetId", userId.getText().toString());
						intent.putExtra("position", position);
						intent.putExtra("isFocus",String.valueOf(buttonMap.get(button).intValue()));
						((Activity)mContext).startActivityForResult(intent, 1);
					}
				});
			if (friendList != null && friendList.size() > 0) {
					TextView blogAddress = viewCache.getBlogAddress();
					// Counts are shown wrapped in square brackets. initFocus relies on that format
					// when it strips the brackets from the fans text.
					blogAddress.setText("["+friendList.get(position).getPointCount()+"]");
					TextView single = viewCache.getSingle();
					single.setText("["+friendList.get(position).getUserCount()+"]");
					TextView blog = viewCache.getBlog();
					blog.setText("["+friendList.get(position).getBlogCount()+"]");
					TextView fans = viewCache.getFans();
					fans.setText("["+friendList.get(position).getFansCount()+"]");
					TextView loginName = viewCache.getLoginName();
					loginName.setText(friendList.get(position).getName());
					TextView userId = viewCache.getUserId();
					userId.setText(friendList.get(position).getUserId());
					final Button attentionButton = viewCache.getAttentionButton();
					ImageView childImage = viewCache.getChildImage();
					String iconUrl = friendList.get(position).getIconUrl();
					StringBuffer sb = new StringBuffer();
					// urlConnection is overwritten with the image base, and the row's icon path is
					// appended to it.
					urlConnection  = getResources().getString(R.string.imageUrlConnection);
			    	sb.append(urlConnection);
					// The full image URL is stored as the view's tag. A recycled view gets a new
					// tag, so a late callback for another row sees a mismatch and returns without
					// drawing.
					if(iconUrl == null){
						childImage.setTag(null);
						childImage.setImageResource(R.drawable.imgerr);
					}else{
						sb.append(iconUrl);
						childImage.setTag(sb.toString());
						
						//处理图片
						Drawable cacheDrawable = asyncImageLoader.loadDrawable(sb.toString(), new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if(!sb.toString().equals(childImage.getTag())){
									return;
								}
								if(imageDrawable == null){
									childImage.setImageResource(R.drawable.imgerr);
								}else{
									childImage.setImageDrawable(imageDrawable);
								}
								
							}
						});
						if(cacheDrawable == null){
							childImage.setImageResource(R.drawable.imgerr);
						}else{
							childImage.setImageDrawable(cacheDrawable);
						}
					}
					// "0" shows the add-attention image and records 0 in buttonMap; "1" shows the
					// cancel image and records 1. The button gets a fresh listener in either case.
					String isFocus = friendList.get(position).getAttention();
					mapDataList.put(friendList.get(position).getUserId(), isFocus);
					if ("0".equals(isFocus)) {
						attentionButton.setBackgroundResource(R.drawable.addattention_pic);
						buttonMap.put(attentionButton, 0);
						attentionButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Button view = (Button) v;
								StringBuffer sb = new StringBuffer();
								urlConnection  = getResources().getString(R.string.urlConnection);
						    	sb.append(urlConnection);
								
								// The follow state is read from buttonMap at click time, not when
								// the listener was made. After initFocus flips it, the next click
								// picks the opposite URL: 1 picks deleteFocus and 0 picks focus.
								int flag = buttonMap.get(view);
								Log.i("e", flag + "~~~~~~~");
								if(flag == 1){
									sb.append(getContext().getString(R.string.deleteFocus));
								}
								if(flag == 0){
									sb.append(getContext().getString(R.string.focus));
								}
								initFocus(position,view,sb,flag,fans,friendList.get(position).getUserId());
							}
						});
					} else if ("1".equals(isFocus)) {
						attentionButton.setBackgroundResource(R.drawable.cancel_attention_pic);
						buttonMap.put(attentionButton, 1);
						attentionButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Button view = (Button) v;
								StringBuffer sb= new StringBuffer();
								urlConnection  = getResources().getString(R.string.urlConnection);
						    	sb.append(urlConnection);
								int flag = buttonMap.get(view);
								Log.i("e", flag + "---------------------");
								if(flag == 1){
									sb.append(getContext().getString(R.string.deleteFocus));
								}
								if(flag == 0){
									sb.append(getContext().getString(R.string.focus));
								}
								
								initFocus(position,view,sb,flag,fans,userId.getText().toString());
							}
						});
					}
			}
			return view;
		}
	}
	
	/**
	 * Sends a follow or unfollow request for the friend at position. On a "1" response it flips
	 * the button image, buttonMap, mapDataList, the fans text and the friendList entry; on "0" it
	 * only shows a failure toast.
	 */
	public void initFocus(final int position,final Button view,final StringBuffer sb,final int flag,final TextView fans,final String userId) {
		
		new AsyncTask<Integer, Integer, String>() {

			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(mContext, null, "请稍候,正在处理关注……");
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if("error".equals(result)){
					Toast.makeText(mContext, "服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
				}
				// The fans text has the form "[n]", and the brackets are stripped before parsing.
				// For example, "[12]" becomes 13 after a successful follow, or 11 after an
				// unfollow.
				String count = fans.getText().toString();
				count = count.substring(1, count.length() - 1);
				Log.i("set", flag + "");
				if ("1".equals(result)) {
					if (flag == 0) {
						view.setBackgroundResource(R.drawable.cancel_attention_pic);
						buttonMap.put(view, 1);
						mapDataList.put(userId, "1");
						fans.setText("[" + String.valueOf((Integer.parseInt(count) + 1)) + "]");
						friendList.get(position).setAttention("1");
						friendList.get(position).setFansCount(String.valueOf(Integer.parseInt(count) + 1));
					}
					if (flag == 1) {
						Log.i("e", userId +"");
						view.setBackgroundResource(R.drawable.addattention_pic);
						buttonMap.put(view, 0);
						mapDataList.put(userId, "0");
						fans.setText("[" + String.valueOf((Integer.parseInt(count) - 1)) + "]");
						friendList.get(position).setAttention("0");
						friendList.get(position).setFansCount(String.valueOf(Integer.parseInt(count) - 1));
					}
				}else if("0".equals(result)){
					if(flag ==0){
						Toast.makeText(mContext, "关注失败", Toast.LENGTH_LONG).show();
					}
					if(flag ==1){
			    		Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_LONG).show();
					}
				}
				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(Integer... arg0) {

				Map<String, String> dataMap = new HashMap<String, String>();
				  dataMap.put("userId", currentUserInfo.getId());
				  // The target id is read from friendList at the captured position, on the
				  // background thread, when the task runs.
				  dataMap.put("targetId",  friendList.get(position).getUserId());
				  int isAttention = buttonMap.get(view);
				  try {
				    // Whatever text getStringByGet returns becomes the result. Any exception
				    // becomes "error", which shows a timeout toast and changes nothing else.
				    return MyHttpUtil.getStringByGet(getContext(),sb.toString(),dataMap,2);
				  }catch (Exception e) {
				    return "error";
				  }
			}
			
		}.execute(0);
	}

	/**
	 * Rows for blogList. Each row shows the author, text, time, place title, avatar and, for
	 * forwarded posts, the parent post. Taps lead to the detail screen, the author's profile or
	 * the map.
	 */
	class MyBlogAdapter extends BaseAdapter{

		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		
		@Override
		public int getCount() {
			return blogList.size();
		}

		@Override
		public Object getItem(int position) {
			return blogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.microblog_point_item, null); 
				ViewCache viewCache = new ViewCache(view);
				view.setTag(viewCache);
			}
				ViewCache viewCache = (ViewCache) view.getTag();
				
				// A row tap rebuilds a MicroBlog from the row's hidden text views plus fields only
				// in blogList. It then opens the detail screen with request code 3, the row
				// position and a flag extra of 7.
				view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View viewFriend) {
						TextView blogId = (TextView)viewFriend.findViewById(R.id.blogId);
						TextView iconUrl = (TextView)viewFriend.findViewById(R.id.iconUrl);
						TextView userName = (TextView)viewFriend.findViewById(R.id.userName);
						TextView title = (TextView)viewFriend.findViewById(R.id.title);
						TextView itemContent = (TextView)viewFriend.findViewById(R.id.ItemContent);
						TextView itemDate = (TextView)viewFriend.findViewById(R.id.itemDate);
						TextView exist = (TextView)viewFriend.findViewById(R.id.existImage);
						TextView author = (TextView)viewFriend.findViewById(R.id.point_author_id);
						TextView point_blog_id = (TextView)viewFriend.findViewById(R.id.point_blog_id);
						Intent intent = new Intent(getContext(), PointDetailBlogActivity.class);
						// The tapped row's author id is kept in the static currentClickId.
						currentClickId = author.getText().toString();
						MicroBlog micBlog = new MicroBlog();
						micBlog.setBlogId(blogId.getText().toString());
						micBlog.setPointId(blogList.get(position).getPointId());
						Log.i("id", blogList.get(position).getPointId() + "");
						micBlog.setIconUrl(iconUrl.getText().toString());
						micBlog.setName(userName.getText().toString());
						micBlog.setTitle(title.getText().toString());
						micBlog.setText(itemContent.getText().toString());
						micBlog.setTime(itemDate.getText().toString());
						micBlog.setImg(exist.getText().toString());
						micBlog.setImgUrl(blogList.get(position).getImgUrl());
						micBlog.setOwnerId(blogList.get(position).getOwnerId());
						micBlog.setParent(blogList.get(position).getParent());
						micBlog.setParentId(blogList.get(position).getParentId());
						micBlog.setAttentionUser(blogList.get(position).getAttentionUser());
						intent.putExtra("MicroBlog", micBlog);
						intent.putExtra("position", position);
						intent.putExtra("flag",7);
						((Activity) getContext()).startActivityForResult(intent, 3);
	
					}
				});
				// The title and the place text both show the row's place on the map.
				OnClickListener placeListener = new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						String blogID = blogList.get(position).getBlogId();
						String pointId = blogList.get(position).getPointId();
						fixPosition(blogID,pointId);
					}
				};
				viewCache.getTitle().setOnClickListener(placeListener);
				view.findViewById(R.id.weizhi).setOnClickListener(placeListener);
				if (blogList != null && blogList.size() > 0) {
					
					TextView userName = viewCache.getUserName();
					String miniName = blogList.get(position).getName();
					userName.setText(miniName);

					String childId = blogList.get(position).getParentId();
					TextView exist = viewCache.getExist();
					String existImage = null;
					// A parentId that is null, empty or "0" marks an original post: the forward
					// block is hidden and the image flag comes from the post itself. Otherwise the
					// parent post is shown and its image flag is used.
					if(childId == null ||"".equals(childId) || "0".equals(childId)){
						// viewFlipper.GONE and viewFlipper.VISIBLE are the static View constants
						// reached through an instance.
						viewCache.getSearchView().setVisibility(viewFlipper.GONE);
						existImage = blogList.get(position).getImg();
						exist.setText(existImage);
					}else{
						ForwardblogInfo parentBlog = blogList.get(position).getParent();
						if(parentBlog != null){
							viewCache.getSearchView().setVisibility(viewFlipper.VISIBLE);
							viewCache.getForwardView().setVisibility(View.VISIBLE);
							viewCache.getParentName().setText(parentBlog.getName());
							viewCache.getParentDate().setText(parentBlog.getTime());
							String parentTitle = parentBlog.getTitle();
							if(parentTitle ==null ||"".equals(parentTitle) ){
								// An empty parent title is replaced by the info_up string both on
								// screen and in the model, so the detail screen receives the same
								// title.
								viewCache.getParentTitle().setText(getContext().getString(R.string.info_up));
								blogList.get(position).getParent().setTitle(getContext().getString(R.string.info_up));
							}else{
								viewCache.getParentTitle().setText(parentTitle);
							}
							viewCache.getForwardView().setText(parentBlog.getText());
							existImage = parentBlog.getImg();
							exist.setText(existImage);
						}else{
							viewCache.getForwardView().setVisibility(View.GONE);
							viewCache.getSearchView().setVisibility(View.GONE);
						}
					}
					
					TextView itemDate = viewCache.getItemDate();
					itemDate.setText(blogList.get(position).getTime());
					
					ImageView itemImageView = viewCache.getItemImageView();
					
					TextView pointId = viewCache.getPointId();
					pointId.setText(blogList.get(position).getPointId());
					TextView iconUrl = viewCache.getIconUrl();
					iconUrl.setText(blogList.get(position).getIconUrl());
					final ImageView blogImage = viewCache.getMyImageView();
					String iconUrlBlog = blogList.get(position).getIconUrl();
					if(iconUrlBlog == null){
						blogImage.setTag(null);
						blogImage.setImageResource(R.drawable.imgerr);
					}else{
						StringBuffer sb = new StringBuffer();
						urlConnection  = getResources().getString(R.string.imageUrlConnection);
						sb.append(urlConnection);
						sb.append(iconUrlBlog);
						blogImage.setTag(sb.toString());
						
						//处理图片
						Drawable cacheDrawable = asyncImageLoader.loadDrawable(sb.toString(), new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if(!sb.toString().equals(blogImage.getTag())){
									return;
								}
								if(imageDrawable == null){
									blogImage.setImageResource(R.drawable.imgerr);
								}else{
									blogImage.setImageDrawable(imageDrawable);
								}
							}
						});
						if(cacheDrawable == null){
							blogImage.setImageResource(R.drawable.imgerr);
						}else{
							blogImage.setImageDrawable(cacheDrawable);
						}
					}
					
					// An avatar tap opens the author's profile with request code 2, passing the
					// author id, the position and the row's attentionUser value.
					blogImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							String id = blogList.get(position).getOwnerId();
							Intent intent = new Intent(getContext(), PersonalDetailActivity.class);
							Log.i("name",blogList.get(position).getName());
							Log.i("name",blogList.get(position).getIconUrl());
							Log.i("id",id);
							intent.putExtra("targetId",id);
							intent.putExtra("position",position);
							intent.putExtra("isFocus",blogList.get(position).getAttentionUser());
							((Activity) getContext()).startActivityForResult(intent, 2);
						}
					});
					
					// existImage comes from the parent post when this is a forward. "0" sets
					// INVISIBLE, "1" sets VISIBLE, and any other value leaves the
					// picture's visibility as the recycled row had it.
					if("0".equals(existImage)){
						itemImageView.setVisibility(View.INVISIBLE);
					}else if ("1".equals(existImage)){
						itemImageView.setVisibility(View.VISIBLE);
					}

					TextView itemContent = viewCache.getItemContent();
					itemContent.setText(blogList.get(position).getText());
					
					TextView authorId = viewCache.getAuthorId();
					authorId.setText(blogList.get(position).getOwnerId());
					TextView title = viewCache.getTitle();
					String titleContent = blogList.get(position).getTitle();
					// An empty or null title shows a placeholder instead of a place name.
					if(titleContent == null || "".equals(titleContent)){
						title.setText("暂无位置");
					}else{
						title.setText(titleContent);
					}
					TextView blogId = viewCache.getBlogId();
					blogId.setText(blogList.get(position).getBlogId());
					
				}
			return view;
		}

		/*
		 * 定位
		 */
		private void fixPosition(String blogID,final String pointId) {
			BlogSite myBlogSite = new BlogSite();
			
			try{
				BlogPointManager manager = new BlogPointManager();
				String blogSiteString = manager.getBlogSiteByMicroBlogID(blogID, mContext);
				BlogSite blogSite = JSONUtil.getBlogSite(blogSiteString);	
				
				// A missing site, an empty coordinate or the literal text "null" ends with a
				// failure toast and no map change.
				if(blogSite ==null ||  blogSite.getX() ==null ||  blogSite.getY() ==null
						|| "".equals(blogSite.getY()) || "".equals(blogSite.getX())){
					Toast.makeText(mContext, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				}else{
					String lat = blogSite.getY();
					String lon = blogSite.getX();
					if(lat == null || lon == null || "".equals(lat) 
							|| "".equals(lon)  || "null".equals(lat) || "null".equals(lon)){
						Toast.makeText(mContext, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					}else{
						MainActivity mainActivity = ((MainActivity)mContext);
						mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						// Coordinates in degrees are scaled by 1E6 to the int microdegrees
						// gotoGeoPoint takes. For example, "39.9" becomes 39900000.
						Double y = Double.valueOf(blogSite.getY()) *1E6;
						Double x = Double.valueOf(blogSite.getX()) *1E6;								
						List<BlogPoint> blogPointList = new ArrayList<BlogPoint>();
						BlogPoint blogPoint = new BlogPoint();
						blogPoint.setPointId(pointId);
						blogPoint.setPointType("1");
						blogPoint.setY(lat);
						blogPoint.setX(lon);
						blogPointList.add(blogPoint);
						// The single point (type "1", with this row's point id and coordinates) is
						// stored under "mBlogPointLst" for the map view to read.
						ApplicationContext.setAttribute("mBlogPointLst", blogPointList);
						mainActivity.getOnlineMapview().gotoGeoPoint(y.intValue(), x.intValue(), 15);
						((MainActivity) mContext).selectBottomMenu(mainActivity.getLyotMain());
						// If the activity has a menu, its REFRESH item is removed after the jump.
						Menu menu = mainActivity.getMenu();
						if(menu != null){
							menu.removeItem(MainActivity.REFRESH);
						}
					}
				}
				
			}catch (Exception e) {
				Toast.makeText(mContext, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Holder for one friend row. Each getter looks up its child view on first use and caches it,
	 * so recycled rows skip repeated findViewById calls.
	 */
	public class ViewFriendCache {
		private View baseView;
		private ImageView childImage;
		private Button attentionButton;
		private TextView userId;
		private TextView loginName;
		private TextView fans;
		private TextView single;
		private TextView blog;
		private TextView blogAddress;
		
		public ImageView getChildImage() {
			if (childImage == null) {
				childImage = (ImageView) baseView.findViewById(R.id.child_image);
			}
			return childImage;
		}
		
		public Button getAttentionButton() {
			if (attentionButton == null) {
				attentionButton = (Button) baseView.findViewById(R.id.deleteFocus);
			}
			return attentionButton;
		}
		
		public TextView getUserId() {
			if (userId == null) {
				userId = (TextView) baseView.findViewById(R.id.user_id);
			}
			return userId;
		}

		public TextView getLoginName() {
			if (loginName == null) {
				loginName = (TextView) baseView.findViewById(R.id.loginName_member);
			}
			return loginName;
		}
		

		public TextView getFans() {
			if (fans == null) {
				fans = (TextView) baseView.findViewById(R.id.attention_fans);
			}
			return fans;
		}
		
		public TextView getSingle() {
			if (single == null) {
				single = (TextView) baseView.findViewById(R.id.attention_single);
			}
			return single;
		}
		
		public TextView getBlog() {
			if (blog == null) {
				blog = (TextView) baseView.findViewById(R.id.attention_blog);
			}
			return blog;
		}
		
		public TextView getBlogAddress() {
			if (blogAddress == null) {
				blogAddress =  (TextView) baseView.findViewById(R.id.attention_blog_address);
			}
			return blogAddress;
		}
		
		public ViewFriendCache(View baseView) {
			this.baseView = baseView;
		}

	}
	
	/**
	 * Holder for one blog row, with the same lazy lookup and caching as ViewFriendCache, covering
	 * the post, its parent post and the hidden id fields.
	 */
	public class ViewCache {
		private View baseView;
		private TextView userName;
		private TextView itemContent;
		private ImageView itemImageView;
		private TextView itemDate;
		private TextView exist;
		private TextView iconUrl;
		private TextView title;
		private TextView blogId;
		private ImageView myImageView;
		private TextView authorId;
		private TextView pointId;
		private TextView forwardView;
		private LinearLayout searchView;
		private TextView parentName;
		private TextView parentDate;
		private TextView parentTitle;
		
		public TextView getParentName() {
			if (parentName == null) {
				parentName = (TextView) baseView.findViewById(R.id.parentName);
			}
			return parentName;
		}
		
		public TextView getParentDate() {
			if (parentDate == null) {
				parentDate = (TextView) baseView.findViewById(R.id.parentDate);
			}
			return parentDate;
		}
		
		public TextView getParentTitle() {
			if (parentTitle == null) {
				parentTitle = (TextView) baseView.findViewById(R.id.parentTitle);
			}
			return parentTitle;
		}
		
		public LinearLayout getSearchView() {
			if (searchView == null) {
				searchView = (LinearLayout) baseView.findViewById(R.id.search_blog);
			}
			return searchView;
		}
		
		public TextView getForwardView() {
			if (forwardView == null) {
				forwardView = (TextView) baseView.findViewById(R.id.searchfowardBlog);
			}
			return forwardView;
		}
		
		public TextView getPointId() {
			if (pointId == null) {
				pointId = (TextView) baseView.findViewById(R.id.point_blog_id);
			}
			return pointId;
		}

		public TextView getAuthorId() {
			if (authorId == null) {
				authorId = (TextView) baseView.findViewById(R.id.point_author_id);
			}
			return authorId;
		}

		public ImageView getMyImageView() {
			if (myImageView == null) {
				myImageView = (ImageView) baseView.findViewById(R.id.wbportrait);
			}
			return myImageView;
		}

		public TextView getBlogId() {
			if (blogId == null) {
				blogId = (TextView) baseView.findViewById(R.id.blogId);
			}
			return blogId;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.title);
			}
			return title;
		}

		public TextView getItemContent() {
			if (itemContent == null) {
				itemContent = (TextView) baseView.findViewById(R.id.ItemContent);
			}
			return itemContent;
		}

		public TextView getExist() {
			if (exist == null) {
				exist = (TextView) baseView.findViewById(R.id.existImage);
			}
			return exist;
		}
		
		public TextView getIconUrl() {
			if (iconUrl == null) {
				iconUrl = (TextView) baseView.findViewById(R.id.iconUrl);
			}
			return iconUrl;
		}
	
		public ImageView getItemImageView() {
			if (itemImageView == null) {
				itemImageView = (ImageView) baseView.findViewById(R.id.ItemPic);
			}
			return itemImageView;
		}

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getUserName() {
			if (userName == null) {
				userName = (TextView) baseView.findViewById(R.id.userName);
			}
			return userName;
		}

		public TextView getItemDate() {
			if (itemDate == null) {
				itemDate = (TextView) baseView.findViewById(R.id.itemDate);
			}
			
			return itemDate;
		}
		
	}

}
