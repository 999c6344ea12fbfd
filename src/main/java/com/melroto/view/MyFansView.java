/*
 * Shows the current user's fans in a paged ListView. Pages are fetched by HTTP POST on background
 * threads, and the results are applied on the main thread through a Handler. loadList resets the
 * paging window to items 1–10, shows a progress dialog and, once wbList is filled, posts message
 * 0, or message 1 if the request throws. On message 0 the handler hands wbList to FansAdapter and
 * installs scroll and click listeners. Scrolling to the bottom fetches the next ten items, which
 * arrive in msg.obj and are appended; a failed page request rolls the window back.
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
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.FansAdapter;
import com.melroto.model.FansInfo;
import com.melroto.model.MicroBlog;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFansView extends Activity {
	
	private ListView fansList;
	private FansAdapter adapter;
	private LinearLayout layout;
	private ProgressBar progressBar;
	/**
	 * One past the index of the last visible row, kept current by onScroll; when it equals the
	 * adapter's count, the bottom of the list is on screen.
	 */
	private int lastItem;
	private int positionId;
	private String result;
	private boolean hasLoad = false;//记录页面是否加载,第一次就加载一次
	protected static final int MENU_Refresh = Menu.FIRST;
	/**
	 * Paging window: count is the number of items expected so far, and start and end are the
	 * 1-based bounds of the latest page request. All three move together by ten and are reset to
	 * 10, 1 and 10 by loadList.
	 */
	private int count = 10;
	private int start = 1;
	private int end = 10;
	/**
	 * Set by the first-page thread in loadList and reused by every next-page request, so paging
	 * only works after loadList has run its thread.
	 */
	private String url;
	/**
	 * Shown by loadList and dismissed by the handler on either message, or straight away when the
	 * network check fails.
	 */
	ProgressDialog loginProgressDialog;
	/**
	 * Fans currently shown. Each first-page load replaces it, appended pages grow it, and
	 * onActivityResult indexes it by row position.
	 */
	List<FansInfo> wbList;
	UserInfo userInfo;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from the first page. The notify below runs before the background request
		// finishes, so fresh data appears only when the handler gets message 0.
		loadList();
		adapter.notifyDataSetChanged();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//关闭系统标题栏
		setContentView(R.layout.myfans);  //调用名为myfans的布局资源对象
		
		ImageView backBtn = (ImageView) this.findViewById(R.id.backBtn);
		ImageView refresh = (ImageView) this.findViewById(R.id.fans_refresh);
		refresh.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				 // Goes through loadList, so any pages already added by scrolling are dropped and
				 // paging restarts at items 1–10.
				 loadList();
			}
		});
		fansList = (ListView) this.findViewById(R.id.fansInfolist);
		
		adapter = new FansAdapter(this);
		fansList.setAdapter(adapter);
		
		/**
		 * “返回”按钮
		 */
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		progressBar = new ProgressBar(this);  
        RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);  
        layout = new LinearLayout(this);  
          
        //将LinerLayout横向排列  
        layout.setOrientation(LinearLayout.HORIZONTAL);  
        layout.addView(progressBar,myLayoutParams);  
      
        layout.setGravity(Gravity.CENTER);  
        layout.setFocusable(true); 
        
        /**
         * 获取当前登录用户信息
         */
        userInfo = LoginMessage.getCurrentUserInfo(MyFansView.this);
       
        
		if(!isHasLoad()){
			
    		loadList();
    		hasLoad = true;
    	}
	}
	
    /**
	 * 开启线程加载列表信息
	 * */
	public void loadList(){
		// Resets the window so that the next scroll load asks for items 11–20 again.
		count = 10; 
		start = 1;
		end = 10;
		loginProgressDialog = ProgressDialog.show(MyFansView.this, "", getResources()
				.getText(R.string.LoadInfo), true);
		// Checked before any thread starts; when offline no request is made and wbList keeps its
		// old contents.
		boolean netConnection = LocationUtil.checkNetWork(MyFansView.this);
		if(!netConnection){
			loginProgressDialog.dismiss();
			Toast.makeText(MyFansView.this, getResources().getString(
					R.string.noconnection_error), Toast.LENGTH_LONG).show();
			return;
		}
		
	    new Thread(new Runnable() {
			
			@Override
			public void run() {
				//根据用户ID获取粉丝列表
				url = MyFansView.this.getResources().getString(R.string.urlConnection)+MyFansView.this.getResources().getString(R.string.fansUrl);
				Map<String,String> params = new HashMap<String, String>(); 
				params.put("userId", userInfo.getId());
				params.put("currentId", userInfo.getId());
				// The first page is always requested as the literals 1 and 10, matching the reset
				// above.
				params.put("start", "1");
				params.put("end", "10");
				try{
					String jsonWbList = MyHttpUtil.getStringByPost(url, params, 10000);
					Log.d("adv", "11111"+jsonWbList);
					// A reply of "0" means the user has no fans and gives an empty list. A null or
					// empty reply leaves wbList unchanged, and the handler then shows it or
					// reports no data.
					if(jsonWbList != null && !"".equals(jsonWbList)){
						if("0".equals(jsonWbList)){
							wbList = new ArrayList<FansInfo>();
						}else {
							wbList = JSONUtil.getFansListByJson(jsonWbList);
						}
						
					}
					// Sent without obj, so the handler shows wbList as it stands instead of
					// appending to it.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					
				}catch(Exception e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	/**
	 * handler在主线程中工作，处理来自于非主线程的消息
	 * 
	 * */

	  private Handler handler = new Handler(){

	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what){
	            case 0:
	            	loginProgressDialog.dismiss();  
	            	// Only next-page requests set obj; their parsed list is added to the end of
	            	// wbList.
	            	if(msg.obj != null){
	            		wbList.addAll((List<FansInfo>) msg.obj);
	            	}
	            	// Returning here on the first load means the scroll and click listeners are
	            	// never installed, so the list cannot page or open rows.
	            	if(wbList == null || wbList.size() == 0){
	            		Toast.makeText(MyFansView.this, getResources()
									.getString(R.string.dataNullError), Toast.LENGTH_LONG).show();
						return;
	            	}
	    			adapter.setWbList(wbList);
	    			adapter.notifyDataSetChanged();
	    			//实现自动加载时进行的动作
	    		    fansList.setOnScrollListener(new AbsListView.OnScrollListener() {  
	    		          
	    		        /**
	    		         * 滑动状态改变时调用
	    		         */
	    		        @Override  
	    		        public void onScrollStateChanged(AbsListView view, int scrollState) {  
	    		            // After the first page, count is 10 and there are 10 rows; scrolling
	    		            // to show row 10 gives lastItem 10, so items 11–20 are requested and
	    		            // count becomes 20. If that page brings only 5 rows, the count of 20
	    		            // exceeds the 15 rows, so no further loads are made.
	    		            if(lastItem==adapter.getCount() && count<=adapter.getCount() && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
	    		                count = count +10 ;
	    		                start = start +10 ;
	    		                end = end +10 ;
	    		                Log.i("appdev", "scrolling ++end");
	    		                boolean netConnection = LocationUtil.checkNetWork(MyFansView.this);
	    		    			// The window was already advanced, so it is moved back by ten to
	    		    			// let a later scroll retry the same page.
	    		    			if(!netConnection){
	    		    				loginProgressDialog.dismiss();
	    		    				Toast.makeText(MyFansView.this, "网络连接异常,请确认已连接网络", Toast.LENGTH_LONG).show();
	    		    				count = count -10 ;
	    		    				start = start -10 ;
	    		    				end = end -10 ;
	    		    				return;
	    		    			}
	    		                    new Thread(new Runnable() {
	    		                        
	    		                        @Override
	    		                        public void run() {
	    		                        	//根据用户ID获取下一页粉丝列表
	    		        					Map<String,String> params = new HashMap<String, String>(); 
	    		        					params.put("userId", userInfo.getId());
	    		        					// The thread reads start and end when it runs, which
	    		        					// by then already hold the advanced values.
	    		        					params.put("start", start+"");
	    		        					params.put("currentId", userInfo.getId());
	    		        					params.put("end", end+"");
	    		        					try{
	    		        						// Allows 30 seconds. A null reply goes to message 1
	    		        						// with arg1 set, so the handler undoes the window
	    		        						// advance.
	    		        						String jsonWbList = MyHttpUtil.getStringByPost(url, params, 30*1000);
	    		        						if(jsonWbList != null){
	    		        							Log.i("appdev", jsonWbList);
	    		        							// Message 0 carries the next page; the handler appends
	    		        							// it to the existing list and hands the whole list to
	    		        							// the adapter again.
	    		        							Message msg = new Message();
	    		        							msg.what = 0;
	    		        							msg.obj = JSONUtil.getFansListByJson(jsonWbList);
	    		        							handler.sendMessage(msg);
	    		        						}else {
	    		    		                        Message msg = new Message();
	    		    		                        msg.what = 1;
	    		    		                        msg.arg1 = 1;
	    		    		                        MyFansView.this.handler.sendMessage(msg);
	    		        						}
	    		        						
	    		        					}catch(Exception e){
	    		        						e.printStackTrace();
	    		        						Message msg = new Message();
    		    		                        msg.what = 1;
    		    		                        msg.arg1 = 1;
    		    		                        MyFansView.this.handler.sendMessage(msg);
	    		        					}
										
	    		                            }
	    		                    }).start();  
	    		            }  
	    		        }  
	    		  
	    		        /** 
	    		         * 滚动时调用
	    		         */  
	    		        @Override  
	    		        public void onScroll(AbsListView view, int firstVisibleItem,  
	    		                int visibleItemCount, int totalItemCount) {  
	    		            // For example, first visible row 3 with 7 rows on screen gives 10.
	    		            lastItem = firstVisibleItem + visibleItemCount ;//数据集最后一项的索引  
	    		  
	    		        }
	    		    });
	    		    /**
	    			 * 设置列表点击监听事件，点击后进入到当前列表内容页
	    			 * */
	    		    fansList.setOnItemClickListener(new OnItemClickListener() {

	    				public void onItemClick(AdapterView<?> arg0, View v, int position,
	    						long arg3) {
	    			    	// Rebuilds the item from the row's TextViews by view id rather than
	    			    	// from wbList, so the row layout must supply every id read here.
	    			    	TextView titleView = (TextView)v.findViewById(R.id.pointtext);
	    					TextView nameView = (TextView) v.findViewById(R.id.wbuser);
	    					TextView textView = (TextView) v.findViewById(R.id.wbtext);
	    					TextView timeView = (TextView) v.findViewById(R.id.wbtime);
	    					TextView existView = (TextView) v.findViewById(R.id.exist_id);
	    					TextView blogView = (TextView) v.findViewById(R.id.blog_micro_id);
	    					TextView authorView = (TextView) v.findViewById(R.id.author_id);
	    					TextView pointId = (TextView) v.findViewById(R.id.point_id);
	    					TextView urlPath = (TextView) v.findViewById(R.id.point_icon_url);
	    					TextView attentionView = (TextView) v.findViewById(R.id.attention_User);
	    					TextView view= (TextView) v.findViewById(R.id.position_id);
	    					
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
	    					//是否是我关注的
	    					microBlog.setAttentionUser(attentionView.getText().toString());
	    					Log.d("adv","ss"+attentionView.getText().toString());
	    				
	    					// The detail screen gets the row position back through
	    					// onActivityResult, which uses it to update that entry; request code 1
	    					// is not checked there.
	    					Intent intent = new Intent(MyFansView.this,PointDetailBlogActivity.class);
	    					intent.putExtra("MicroBlog", microBlog);
	    					intent.putExtra("position", position);
	    					intent.putExtra("flag", 12);
	    					startActivityForResult(intent, 1);
	    				}
	    			});
	    			break;
	    			
	            // This shows the connection error after any failed request.
	            case 1:
	            	// arg1 is 1 only for next-page failures; a failed first load leaves the window
	            	// as loadList reset it.
	            	if(msg.arg1 == 1){
	            		count = count -10 ;
	            		start = start -10 ;
	            		end = end -10 ;
	            	}
	            	loginProgressDialog.dismiss(); 
					Toast.makeText(MyFansView.this, getResources().getString(
							R.string.connect_error), Toast.LENGTH_SHORT).show();
					break;
	            }
	            
	            }
	        
	    };

		/**
         * 处理详情页返回的关注状态
         */
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only result code 2 is handled. The extras default to following and position 1 when
	        // they are absent.
	        switch(resultCode)
	        {
	        case 2:
	            boolean attentionUser = data.getBooleanExtra("attentionUser",true);
	            int position = data.getIntExtra("position",1);
	            if(attentionUser)
	            {
	                // The follow state is stored as the strings "1" and "0", the same form the
	                // click handler reads from the attention_User view.
	                wbList.get(position).setAttentionUser("1");
	            }else {
	            wbList.get(position).setAttentionUser("0");
	            }
	            adapter.notifyDataSetChanged();
	            break;
	        default:
	            break;
	        }
	    }

		/**
		 * Set to true by onCreate after the first load.
		 */
		public boolean isHasLoad() {
			return hasLoad;
		}

		public void setHasLoad(boolean hasLoad) {
			this.hasLoad = hasLoad;
		}
		
}
