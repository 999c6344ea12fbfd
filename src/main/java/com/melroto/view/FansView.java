/*
 * Shows the paged list of fans for the user whose id arrives in the launching intent. Rows are
 * fetched by HTTP POST on background threads, which post message codes to a Handler that updates
 * the list on the UI thread. loadList fetches rows 1 to 10; once that load succeeds, the handler
 * installs a scroll listener that requests further ten-row pages and an item click listener that
 * opens a detail screen. The count, start and end fields are shared between the request threads
 * and the handler, and are rolled back when a page fails. Follow-state changes returned from the
 * detail screen adjust the shared attention count, which the back key reports to the caller.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.melroto.model.FansInfo;
import com.melroto.model.FansListAdapter;
import com.melroto.model.MicroBlog;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansView extends Activity{
	
	private ListView fansList;
	private ProgressBar progressBar;
	/**
	 * Rows shown in the list. Each first-page load replaces it and each later page extends it. It
	 * stays null until a first-page reply with content arrives.
	 */
	List<FansInfo> wbList;
	private String userId;
	private String url;
	/**
	 * Static, so these counts are shared by every instance of this screen. onCreate parses them
	 * from the launching intent, and the back key reports them to the caller when the list belongs
	 * to the logged-in user.
	 */
	public static int attentCount;
	public  static int fansListCount;
	
	private FansListAdapter adapter;
	private LinearLayout layout;
	/**
	 * One past the index of the last visible row, set by onScroll. It is compared with the adapter
	 * size to detect that the end of the list is showing.
	 */
	private int lastItem;	
	protected static final int MENU_Refresh = Menu.FIRST;
	private int positionId;
	private UserInfo currentUserInfo;
	
	ProgressDialog loginProgressDialog;
	/**
	 * Set in onCreate: 1 when the listed user is the logged-in user, otherwise 0.
	 */
	public static int flag;

	// Handler message codes
	private static final int LOAD_COMPLETE = 0;
	/**
	 * LOAD_ERROR with arg1 1 marks a failed later page, so the handler undoes the paging step.
	 * arg1 0 marks a failed first page, which leaves paging alone.
	 */
	private static final int LOAD_ERROR = 1;

	@Override
	protected void onRestart() {
		super.onRestart();
		loadList();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
        // Only when the user is viewing their own list does the back key return both counts as
        // string extras with result code 1008. For other users it closes with no result set, and
        // so does the on-screen back button.
        if (keyCode == event.KEYCODE_BACK) {
        	Intent data = new Intent();
			if (userId.equals(currentUserInfo.getId())) {
				data.putExtra("pointListCount", String.valueOf(fansListCount));
				data.putExtra("attentionListCount", String.valueOf(attentCount));
				this.setResult(1008, data);
			} 
			finish();
         res = true;
        }
 
         else {
         res = super.onKeyDown(keyCode, event);
         }
         return res;
		}
	protected void onCreate(Bundle savedInstanceState) {
		super
				.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fans);
		currentUserInfo = LoginMessage.getCurrentUserInfo(FansView.this);
		ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
		ImageView refresh = (ImageView)findViewById(R.id.myfans_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				loadList();
			}
		});
		fansList = (ListView) findViewById(R.id.fansInfolist);
		adapter = new FansListAdapter(this);
		fansList.setAdapter(adapter);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FansView.this.finish();
			}
		});
		
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("userId");
		String fansCount = intent.getStringExtra("fansCount");
		String attentionCount = intent.getStringExtra("attentionCount");
		// parseInt throws NumberFormatException if either count extra is absent or not a number,
		// so callers must always supply both.
		attentCount = Integer.parseInt(attentionCount);
		fansListCount = Integer.parseInt(fansCount);
		if (currentUserInfo.getId().equals(userId)) {
			flag =1;
		} else {
			flag =0;
		}
		

		progressBar = new ProgressBar(this); 
	     RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
		            ViewGroup.LayoutParams.WRAP_CONTENT);
	      layout = new LinearLayout(this);
	     layout.setOrientation(LinearLayout.HORIZONTAL);
	     layout.addView(progressBar,myLayoutParams);
	     layout.setGravity(Gravity.CENTER);
	     layout.setFocusable(true);

	     // hasLoad starts false on each new instance, so the first creation always loads page one.
	     if(!isHasLoad()){
		    loadList();
		    setHasLoad(true);
		}
	}
	
	/**
	 * Shows a blocking progress dialog, which the handler dismisses on either message code. With
	 * no network the dialog is dismissed at once and nothing is fetched.
	 */
	public void loadList() {
		// Every full load restarts paging at the first page, rows 1 to 10.
		count = 10;
		start = 1;
		end = 10;
		loginProgressDialog = ProgressDialog.show(FansView.this,
				"", getResources().getText(R.string.LoadInfo),
				true);
		boolean netConnection=LocationUtil.checkNetWork(this);
		if(!netConnection){
			loginProgressDialog.dismiss();
			Toast.makeText(FansView.this,getResources().getString(R.string.noconnection_error), Toast.LENGTH_LONG).show();
		} else {
			new Thread(
			    	new Runnable(){ 
			    		public void run(){   		
			    			// The scroll-triggered page requests also read this url field, so a
			    			// first load must set it before any later page is fetched.
			    			url=getResources().getString(R.string.urlConnection)+
				    		 			getResources().getString(R.string.fansUrl);
			    			Map<String,String> param=new HashMap<String,String>();
			    			param.put("userId",userId);
			    			param.put("currentId", currentUserInfo.getId());
			    			param.put("start", "1");
			    			param.put("end", "10");
			    			try {
			    				String s = MyHttpUtil.getStringByPost(url,param,10*1000); 
			    				Log.d("applog","11111"+ s);
			    				// A reply of "0" means no fans and yields an empty list. A null or
			    				// empty reply leaves wbList as it was, yet LOAD_COMPLETE is still
			    				// sent.
			    				if (s!=null&&!"".equals(s)) {
			    					if ("0".equals(s)) {
			    						wbList = new ArrayList<FansInfo>();
			    					}
			    					else {
			    					wbList = JSONUtil.getFansListByJson(s);
	    							}
	    							}  
			    				// No obj is attached, so the handler shows wbList as set above
			    				// rather than appending to it.
			    				Message msg = new Message();
			    				msg.what=LOAD_COMPLETE;
			    				handler.sendMessage(msg);
			    				}catch (Exception e) { 
			    					e.printStackTrace();
			    					Message msg = new Message();
			    					msg.what = LOAD_ERROR;
			    					handler.sendMessage(msg);
			    				}
			    			} 
			    		}
			    	
			    ).start();	
		}
	}
	private int count = 10;
	private int start = 1;
	private int end = 10;
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case LOAD_COMPLETE:				
				loginProgressDialog.dismiss();
				if(msg.obj != null){
					// Only later-page messages carry an obj; their rows are appended to the
					// existing list.
					wbList.addAll((List<FansInfo>) msg.obj);
				}
				// An empty later page leaves the list non-empty, so this toast appears only when
				// the whole list is empty or was never loaded.
				if(wbList==null||wbList.size()==0){
					Toast.makeText(FansView.this,
							getResources().getString(R.string.dataNullError), Toast.LENGTH_LONG).show();
				}
				else{
					adapter.setWbList(wbList);
					adapter.notifyDataSetChanged();			
					// Both listeners are installed again on every successful load, each replacing
					// the previous one.
					fansList.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Fetches the next page only when the last row is visible, the
							// previous page came back full and scrolling has stopped. Example: a
							// first page of 10 gives count 10 ≤ 10, so items 11 to 20 are
							// requested. A first page of 7 gives 10 > 7, so nothing more is
							// fetched.
							if(lastItem == adapter.getCount()) {
								if(count <= adapter.getCount()){
									if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
										
										// The range is moved before the request so that the thread
										// reads the new values. For example, 10/1/10 becomes
										// 20/11/20, and a failed request rolls it back to 10/1/10.
										count+=10;
										start+=10;
										end+=10;
										Log.i("devtrace", "scrolling ++end");
										boolean netConnection=LocationUtil.checkNetWork(FansView.this);										
										if(!netConnection){
											count-=10;
											start-=10;
											end-=10;
											loginProgressDialog.dismiss();
											Toast.makeText(FansView.this,
													"网络连接异常,请确认已连接网络", Toast.LENGTH_LONG).show();
										}else{
									
											new Thread(
											    	new Runnable(){ 
											    		
											    		public void run() {
											    			Map<String,String> param=new HashMap<String,String>();
											    			param.put("userId",userId);
											    			param.put("start", String.valueOf(start));
											    			param.put("currentId", currentUserInfo.getId());
											    			param.put("end",String.valueOf(end));
											    			try {
											    				// 30 second timeout. LOAD_COMPLETE carries the new
											    				// rows; the handler appends them to wbList and hands
											    				// the list to the adapter again.
											    				String s = MyHttpUtil.getStringByPost(url,param,30*1000); 
											    				// Only a null reply counts as a failure here. Any
											    				// other reply goes to the parser, and an exception
											    				// from the parser is also reported as a failed page.
											    				if (s!=null) {
											    					Log.i("devtrace", s);
											    					Message msg = new Message();
											    					msg.what=LOAD_COMPLETE;
											    					msg.obj=JSONUtil.getFansListByJson(s);
											    					handler.sendMessage(msg);
											    				}
											    				else {
											    					Message msg = new Message();
				    												msg.what=LOAD_ERROR;
				    												msg.arg1=1;
				    												handler.sendMessage(msg);
											    				}
											    				 				
											    			}catch (Exception e) { 
											    				e.printStackTrace();
											    				Message msg = new Message();
			    												msg.what=LOAD_ERROR;
			    												msg.arg1=1;
			    												handler.sendMessage(msg);
											    			}
											    				
											    		}
											    	}
											    	
											    ).start();											
										}
								}
								
							}
							}
						}
						
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// With 6 rows visible from index 4 in a 10-row list, lastItem is 10,
							// which equals the adapter count, so the end of the list is showing.
							lastItem = firstVisibleItem + visibleItemCount;
						}
					});
		
					fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							
							// The detail screen is built from the tapped row's TextViews rather
							// than from wbList, so the row layout must contain every one of these
							// ids.
							TextView titleView = (TextView) v.findViewById(R.id.pointtext);
							TextView nameView = (TextView) v.findViewById(R.id.wbuser);
							TextView textView = (TextView) v.findViewById(R.id.wbtext);
							TextView timeView = (TextView) v.findViewById(R.id.wbtime);
							TextView existView = (TextView) v.findViewById(R.id.exist_id); 
							TextView blogView = (TextView) v.findViewById(R.id.blog_micro_id);
							TextView authorView = (TextView) v.findViewById(R.id.author_id);
							TextView pointId = (TextView) v.findViewById(R.id.point_id);	            
							TextView urlPath = (TextView)v.findViewById(R.id.point_icon_url);
							TextView attentionView = (TextView) v.findViewById(R.id.attention_User);
							TextView view = (TextView) v.findViewById(R.id.position_id);
							MicroBlog microBlog = new MicroBlog();
							microBlog.setIconUrl(urlPath.getText().toString());
							microBlog.setBlogId(blogView.getText().toString());
							microBlog.setName(nameView.getText().toString());
							microBlog.setImg(existView.getText().toString());
							microBlog.setText(textView.getText().toString());
							microBlog.setTime(timeView.getText().toString());
							microBlog.setTitle(titleView.getText().toString());
							microBlog.setPointId(pointId.getText().toString());
							microBlog.setOwnerId(authorView.getText().toString());
							microBlog.setAttentionUser(attentionView.getText().toString());
							Log.d("applog", "ss"+attentionView.getText().toString());
							Intent intent = new Intent(FansView.this, 
									PointDetailBlogActivity.class);
							intent.putExtra("MicroBlog", microBlog);
							intent.putExtra("position", position);
							intent.putExtra("flag", 1011);
					        // Request code 1. A result code of 2 from the detail screen is handled
					        // in onActivityResult, using the position sent here.
					        startActivityForResult(intent, 1);
							
						}
					});
		
				}
				
				break;
				
			case LOAD_ERROR:
				if(msg.arg1==1){
					count-=10;
					start-=10;
					end-=10;
				}
				loginProgressDialog.dismiss();
				Toast.makeText(FansView.this,
						getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				break;

			
			}
	}
	};
	private boolean hasLoad=false;

	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}
	

	
	/**
	 * Result code 2 carries the new follow state for the row at position. The counter changes only
	 * when isChange is true and never goes below 0. Missing extras default to followed, row 1 and
	 * changed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 2:
			boolean attentionUser = data.getBooleanExtra("attentionUser", true);
			int position = data.getIntExtra("position", 1);
			boolean isChange = data.getBooleanExtra("isChange", true);
			if (attentionUser) {
				// position indexes wbList directly, so it must still be a valid index into the
				// current list.
				wbList.get(position).setAttentionUser("1");
			    if(isChange) {
			    	attentCount++;
			    }
			} else {
				wbList.get(position).setAttentionUser("0");		
				if(isChange){
					if(attentCount>0){
						attentCount--;
					}
				}			
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	
}
