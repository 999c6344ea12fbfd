/*
 * Shows the current user's private-message conversations in a list inside a custom RelativeLayout.
 * init reads the logged-in user, inflates the layout and, only when a user exists, calls loadList,
 * which posts the user id from a background thread and reports the outcome to handler by message
 * code. The handler fills the adapter from the shared wbList field and attaches a per-row menu for
 * replying, viewing a profile, opening the conversation or deleting it. onActivityResult writes a
 * follow state returned by a started screen back into the row at the given position.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.PrivateMsgListAdapter;
import com.melroto.model.PrivateMsgListInfo;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateMsgListView extends RelativeLayout{
	LinearLayout backLyout;
	LinearLayout sendLyout;
	LinearLayout receiveLyout;
	ListView privateList;
	ImageView sendImg;
	ImageView receiveImg;
	private int lastItem;
	private ProgressBar progressBar;
	private LinearLayout layout;
	private Context context;
	UserInfo userInfo;
	ProgressDialog loginProgressDialog;
	boolean netConnection;
	/**
	 * Shared between the worker thread, which assigns it, and the handler and click menus, which
	 * read and change it; rows are addressed by list position.
	 */
	List<PrivateMsgListInfo> wbList;
	private PrivateMsgListAdapter adapter;
	private List<String> idList;//存放取回来的私信对方的id
	private int count=10;
	private int start=1;
	private int end=count;
	String url;
	Map<String,String> params=new HashMap<String,String>();
	/**
	 * Set by init even when no user is logged in and no load runs, so it records that
	 * initialisation happened rather than that data arrived.
	 */
	private boolean hasLoad=false;
	public PrivateMsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrivateMsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public PrivateMsgListView(Context context) {
		super(context);
		
	}

	public List<PrivateMsgListInfo> getWbList() {
		return wbList;
	}
	public void setWbList(List<PrivateMsgListInfo> wbList) {
		this.wbList = wbList;
	}
	
	public PrivateMsgListAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(PrivateMsgListAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Must run before loadList or any handler message, since it creates the context, list and
	 * adapter those use.
	 */
	public void init(){
		//取得当前用户信息
		userInfo=LoginMessage.getCurrentUserInfo(getContext());	
		//初始化控件
		initComponent();
		//加载数据
		if(userInfo!=null){
		    loadList();
		}
		hasLoad=true;
		
	}
	
	private void initComponent(){
		 // Inflating with this as root attaches the layout's children to this view, so the
		 // findViewById call below can find the list.
		 LayoutInflater.from(getContext()).inflate(R.layout.privatemsg,this);
		 context=getContext();
		 privateList = (ListView) findViewById(R.id.privateMsglist);
		 // The adapter starts without data; the handler supplies wbList once a request succeeds.
		 adapter = new PrivateMsgListAdapter(context,R.id.receive_select);
		 privateList.setAdapter(adapter);
		
		// Progress Bar
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams myLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(progressBar, myLayoutParams);
		layout.setGravity(Gravity.CENTER);
		layout.setFocusable(true);
	}
	/**
	 * Shows a modal progress dialog, then runs the request on a worker thread. Results come back
	 * through handler as codes: 0 means a list was parsed, 2 means an empty or unreadable reply or
	 * an exception, and 5 means the server answered "0".
	 */
	public  void loadList(){
		loginProgressDialog = ProgressDialog.show(context, "", getResources().getText(
				R.string.LoadInfo), true);
		netConnection = LocationUtil.checkNetWork(context);
		// Without a network the dialog is dismissed at once and no thread starts, so the handler
		// gets no message from this call.
		if (!netConnection) {
			loginProgressDialog.dismiss();
			Toast.makeText(context,getResources().getString(R.string.noconnection_error), Toast.LENGTH_LONG).show();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 取私信列表的URL
					url = getResources().getString(R.string.urlConnection)
							+ getResources().getString(R.string.privateMsgList);
					// 需要提交的参数
					params.clear();
					params.put("userId", userInfo.getId());
					try {
						String jsonWbList = MyHttpUtil.getStringByPost(url, params,30000);
						Log.i("jzf", jsonWbList);
						if (jsonWbList == null||"".equals(jsonWbList.trim())) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							// A bare "0" reply becomes an empty list instead of being parsed, so
							// wbList is non-null when code 5 is sent.
							if("0".equals(jsonWbList)){
								wbList = new ArrayList<PrivateMsgListInfo>();
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}else{
							wbList= JSONUtil.getPrivateMsgByJson(jsonWbList);
							if (wbList != null) {
								// idList mirrors wbList, one friend id per row in the same order.
								idList=new ArrayList<String>();
								for(int i=0;i<wbList.size();i++){
		    						idList.add(wbList.get(i).getFriendId());
		    					}
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
							}
						}
						
					} catch (Exception e) {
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
	
	/**
	 * Every handled code dismisses the dialog that loadList opened, so a message must follow a
	 * loadList call that showed it; created without a looper argument, it runs messages on the
	 * thread that constructed this view.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			  case 0: // 取数据成功
				loginProgressDialog.dismiss();
				// The adapter is given the same list object, so later removals from wbList show
				// after notifyDataSetChanged.
				adapter.setWbList(wbList);	
				Log.i("jzf", "wblisSize==="+wbList.size());
				adapter.notifyDataSetChanged();
				// The listener is replaced on each successful load; position is the tapped row and
				// indexes wbList directly.
				privateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> l, View v, final int position, long id) {
						//显示私信操作对话框
						final CharSequence[] items = { "回复私信", "查看个人资料", "查看对话", "删除与此人的所有私信" };
						AlertDialog.Builder builder = new AlertDialog.Builder(context);			
						builder.setTitle("微博功能");			
						builder.setItems(items, new DialogInterface.OnClickListener() {		
							public void onClick(DialogInterface dialog, int item) {
								switch(item){
								case 0://回复私信
									Intent intent =new Intent(context, NewPrivateMsgActivity.class);
									intent.putExtra("receiverId", wbList.get(position).getFriendId());
									context.startActivity(intent);
									break;
								case 1://查看个人资料
									Intent pi= new Intent(context,PersonalDetailActivity.class);
									pi.putExtra("targetId", wbList.get(position).getFriendId());
									pi.putExtra("isFocus", wbList.get(position).getAttentionUser());
									// The row position travels with the request so that
									// onActivityResult can index wbList with the position extra of
									// the returned intent.
									pi.putExtra("position", position);
									pi.putExtra("flag", 1007);
									((Activity) context).startActivityForResult(pi, 1);
									break;
								case 2://查看对话
									Intent priva= new Intent(context,TalkView.class);
									priva.putExtra("position", position);
									priva.putExtra("friendId", wbList.get(position).getFriendId());
									priva.putExtra("isFocus", wbList.get(position).getAttentionUser());
									((Activity) context).startActivityForResult(priva, 1);
									break;
								case 3://删除与此人的所有私信
									Toast.makeText(context, items[item], Toast.LENGTH_LONG).show();
									String delListUrl = getResources().getString(R.string.urlConnection)
									+ getResources().getString(R.string.delete_talkList);
									Map<String, String> httpParams=new HashMap<String, String>();
									httpParams.put("userId", LoginMessage.getCurrentUserInfo(context).getId());
									httpParams.put("friendId", wbList.get(position).getFriendId());
									// The URL and parameter map are passed as the task's two
									// arguments in that order, matching the casts in
									// doInBackground.
									new AsyncTask<Object, String, String>(){
										@Override
										protected String doInBackground(Object... params) {
											// Defaults to "0" so that a failed request leaves the
											// row in place.
											String result="0";
											try {
												result=MyHttpUtil.getStringByGet((String)params[0], (Map<String, String>)params[1], 20000);
											} catch (Exception e) {
												e.printStackTrace();
											}
											return result;
										}
										
										@Override
										protected void onPostExecute(String result){
											super.onPostExecute(result);
											// Only a reply of exactly "1" removes the row;
											// position was captured at tap time, so it must still
											// point at the same entry.
											if("1".equals(result)){
												wbList.remove(position);
												adapter.setWbList(wbList);
												adapter.notifyDataSetChanged();
											}
										}										
									}.execute(delListUrl,httpParams);
										
										break;
								}
							}
						}).show();
					}
				});
				break;
			  case 2:// 连接出错
				loginProgressDialog.dismiss();
				Toast.makeText(context, getResources().getString(
						R.string.connect_error), Toast.LENGTH_SHORT).show();
				break;
			  case 4://加载私信为空
				loginProgressDialog.dismiss();
				privateList = (ListView) findViewById(R.id.privateMsglist);
				privateList.setAdapter(new PrivateMsgListAdapter(context,R.id.sent_select,wbList));
				Toast.makeText(context, getResources().getString(
						R.string.dataNullError), Toast.LENGTH_SHORT).show();
				break;
			  case 5://加载为空
					loginProgressDialog.dismiss();
					Toast.makeText(context, getResources().getString(
							R.string.dataNullError), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * Expects a non-null data intent; attentionUser defaults to true when missing, and true is
	 * stored as the string "1", false as "0".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Boolean att = data.getBooleanExtra("attentionUser", true);
		int position = data.getIntExtra("position", 1);
		Log.i("jzf", "ss"+position+"--"+att);
		if(att){wbList.get(position).setAttentionUser("1");}
		else{wbList.get(position).setAttentionUser("0");}
		adapter.notifyDataSetChanged();
	}
}
