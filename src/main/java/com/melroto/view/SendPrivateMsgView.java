/*
 * Shows the current user's sent private messages in a list inside an inflated layout. init() must
 * run first: it reads the logged-in user, inflates the layout and wires an adapter, then calls
 * loadList() only if a user exists. loadList() checks connectivity, then requests the list on a
 * worker thread and reports back through handler with a code (1 loaded, 2 failed, 4 empty), so
 * list and adapter changes happen on the thread that created this view. onActivityResult then uses
 * idList, built during a successful load, to update the follow flag on every row sent to the same
 * receiver.
 */
package com.melroto.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.PrivateMsgAdapter;
import com.melroto.model.PrivateMsgInfo;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私信部件:已发送私信列表
 */
public class SendPrivateMsgView extends RelativeLayout{

	LinearLayout backLyout;
	LinearLayout sendLyout;
	LinearLayout receiveLyout;
	ImageView sendImg;
	ImageView receiveImg;
	private Context context;
	ListView privateList;
	String url;
	List<PrivateMsgInfo> wbList;
	/**
	 * Receiver id of each row of wbList, in the same order, so index i in both lists is the same
	 * message; rebuilt only by a successful load.
	 */
	private List<String> idList;
	private PrivateMsgAdapter adapter;
	UserInfo userInfo;
    //每页记录条数
    private int count=10;
    private int lastItem;
	//起始值和结束值
	private int start=1;
	private int end=10;
	/**
	 * Shared request map, cleared on the worker thread before each request so keys from an earlier
	 * call do not linger.
	 */
	Map<String, String> params=new HashMap<String, String>();

	private ProgressBar progressBar;
	private LinearLayout layout;

	ProgressDialog loginProgressDialog;
	boolean netConnection;
	
	/**
	 * Set by init even when no user is logged in and nothing was requested, so isHasLoad() reports
	 * true after any init call.
	 */
	private boolean hasLoad=false;

	/**
	 * Created with no Looper argument, so it runs on the thread that built this view; the worker
	 * thread in loadList posts here instead of touching views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			//加载成功
			case 1:
				loginProgressDialog.dismiss();
				//设置私信列表，并刷新
				adapter.setWbList(wbList);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				//从网络获取未成功
				loginProgressDialog.dismiss();
				Toast.makeText(context, getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();		
				break;
			 // Empty result: a new adapter is built from the empty list and replaces the one from
			 // initComponent.
			 case 4:
				//数据为空
				loginProgressDialog.dismiss();
				privateList=(ListView) findViewById(R.id.privateMsglist);
			    privateList.setAdapter(new PrivateMsgAdapter(context, R.id.sent_select, wbList));
				Toast.makeText(context, getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();		 
				break;
			 case 5:
					//数据为空
					loginProgressDialog.dismiss();
					privateList=(ListView) findViewById(R.id.privateMsglist);
				    privateList.setAdapter(new PrivateMsgAdapter(context, R.id.receive_select, wbList));
					Toast.makeText(context, getResources().getString(R.string.dataNullError),
							Toast.LENGTH_SHORT).show();		 		
			}
		}
	};


	public SendPrivateMsgView(Context context) {
		super(context);
	}


	public SendPrivateMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SendPrivateMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<PrivateMsgInfo> getWbList() {
		return wbList;
	}


	public void setWbList(List<PrivateMsgInfo> wbList) {
		this.wbList = wbList;
	}


	public PrivateMsgAdapter getAdapter() {
		return adapter;
	}


	public void setAdapter(PrivateMsgAdapter adapter) {
		this.adapter = adapter;
	}


	//部件初始化
	public void init(){
		//获取当前用户
		userInfo=LoginMessage.getCurrentUserInfo(this.getContext());
		//加载部件控件
		initComponent();
		//从网络更新私信列表
		if(userInfo!=null)
			loadList();
		// Reached whether or not loadList ran.
		hasLoad=true;		
	}
	
	//控件初始化
	private void initComponent(){
		//声明部件
		LayoutInflater.from(getContext()).inflate(R.layout.send_privatemsg, this);	
		context=getContext();
		privateList=(ListView)findViewById(R.id.privateMsglist);
		// Starts without a list; case 1 of handler hands it wbList after a load.
		adapter=new PrivateMsgAdapter(this.context,R.id.sent_select);
		privateList.setAdapter(adapter);
		
		//进度条居中布局
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams myLayoutParams =
			                                 new RelativeLayout.LayoutParams(
			                                       ViewGroup.LayoutParams.WRAP_CONTENT,
			                                       ViewGroup.LayoutParams.WRAP_CONTENT);
		// Wraps the spinner in a horizontal layout centred with Gravity.CENTER.
		layout = new LinearLayout(context);
	    layout.setOrientation(LinearLayout.HORIZONTAL);
	    layout.addView(progressBar, myLayoutParams);
	    layout.setGravity(Gravity.CENTER);
	    layout.setFocusable(true);
	}
	
	//加载当前用户已发送的私信列表
	public void loadList() {
		//定义和显示loading
		loginProgressDialog = ProgressDialog.show(context, "", 
				getResources().getText(R.string.LoadInfo), true);
		//检查网络设置
		netConnection=LocationUtil.checkNetWork(context);
		//检查是否有网络连接
		if(!netConnection){
			// No request is made and wbList keeps whatever it held before.
			loginProgressDialog.dismiss();
			Toast.makeText(context, getResources().getString(R.string.noconnection_error),
					Toast.LENGTH_LONG).show();
		}
		else{	
			//开始新线程从网络获取私信数据
			new Thread(new Runnable() {
				public void run() {			
					// Built from two string resources on the worker thread each time a load runs.
					url = getResources().getString(R.string.urlConnection)
					+getResources().getString(R.string.sentMsgList);	
					//从网络获取私信列表
					params.clear();
					// Needs init to have set userInfo and context; init calls this only when
					// userInfo is not null.
					params.put("userId", userInfo.getId());
					// The request always asks for rows 1 to 30.
					params.put("start", "1");
					params.put("end", "30");
					try {
						String jsonWbList = MyHttpUtil.getStringByPost(url,params,30000);											
						//显示调试信息
						Log.i("private",jsonWbList);
						// A null or blank reply counts as a failure and sends code 2.
						if(jsonWbList!=null&&!"".equals(jsonWbList.trim())){
							// Compared untrimmed, so only the exact string "0" is treated as an
							// empty list; " 0" goes on to JSON parsing.
							if("0".equals(jsonWbList)){
								wbList=new ArrayList<PrivateMsgInfo>();
								//发送数据为空消息
								   Message msg = new Message();
								   msg.what = 4;
									   handler.sendMessage(msg);
					        	}
							else{	//从网络中获取私信列表不为null	                    	
		                       // The parse result replaces wbList even when it is null, in which
		                       // case code 2 is sent.
		                       if((wbList=JSONUtil.getPrivateMsgListByJson(jsonWbList))!=null){
		                    	   idList=new ArrayList<String>();
		                   		   //记录所有接收者id
		                   		   for(int i=0;i<wbList.size();i++){
		                   				idList.add(wbList.get(i).getReceiverId());
		                   			}
		                    	   //发送下载成功消息
								   Message msg = new Message();
								   msg.what = 1;
									   handler.sendMessage(msg);	  	                      
		                        }
		                       else{
								   Message msg = new Message();
								   msg.what = 2;
								   handler.sendMessage(msg);
		                       }
	                         }
		              }	
			          //未连接到网络
				        else{
					         Message msg = new Message();
					         msg.what = 2;
					         handler.sendMessage(msg);									
				         }	             			
				     }catch (Exception e) {
					    e.printStackTrace();
					    Message msg = new Message();
				     	msg.what = 2;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  

		// Only resultCode 4 is handled; requestCode is ignored.
		switch(resultCode){
			case 4:
			    String tempid1;
				// Missing extras default to following (true) and position 1.
				boolean attentionUser=data.getBooleanExtra("attentionUser", true);
				int position=data.getIntExtra("position", 1);
				// position indexes wbList directly, so it must be within the loaded list.
				tempid1=this.wbList.get(position).getReceiverId();//获取接收者用户id
				//定位同一用户第一个位置
			    int t2=idList.indexOf(tempid1);
			    //定位同一用户最后一个位置
			    int t3=idList.lastIndexOf(tempid1);
			    //一键关注与取消关注,改变同一用户的所有条目
				for (int j=t2;j<=t3;j++){
					// Rows between the first and last match may belong to other receivers; the
					// null-safe compare skips them. Example: idList [a,b,a,c], position 2 gives
					// t2=0, t3=2; rows 0 and 2 change, row 1 is skipped.
					if (tempid1==null ? idList.get(j)!=null : !tempid1.equals(idList.get(j))) continue;
					if (attentionUser){
						this.wbList.get(j).setAttentionUser("1");
					}
					else{
						this.wbList.get(j).setAttentionUser("0");
					}							
				}
				if(attentionUser){
				   if (this.wbList!= null&& this.wbList.size()>0) {
					  this.wbList.get(position).setAttentionUser("1");
				   }
				}
				else{
					if (this.wbList!= null&& this.wbList.size()>0) {
						this.wbList.get(position).setAttentionUser("0");
					}
				}
				// Redraws the list so the changed follow flags show.
				if (this.adapter != null) {
					this.adapter.notifyDataSetChanged();
				}
				break;
				default:
					break;

			}
	    
	}
	}
