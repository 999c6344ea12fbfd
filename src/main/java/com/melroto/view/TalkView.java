/*
 * Shows the private-message conversation with one friend, whose id, follow state and list position
 * come from the starting Intent. init reads the logged-in user and, if there is one, loadList
 * posts friendId and userId on a worker thread. The parsed reply is stored in talkInfo and
 * reported to handler as message code 0 (data), 2 (connection error) or 5 (no messages). On code 0
 * the handler fills the adapter and installs a row menu to reply, open the friend's profile, or
 * delete one or all messages through AsyncTask requests. The back icon and the back key both
 * return result 1007 with the position and follow state.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.TalkInfo;
import com.melroto.model.TalkItem;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkView extends Activity {
	private com.melroto.model.TalkAdapter adapter;
	ListView privateList;
	String url;
	UserInfo userInfo;
	private LinearLayout layout;
	private int count = 10;
	private int start = 1;
	private int end = 10;
	/**
	 * Set to true at the end of init whether or not a load was started.
	 */
	private boolean hasLoad = false;
	private ProgressBar progressBar;
	
	TalkInfo talkInfo;
	boolean netConnection;
	ProgressDialog loginProgressDialog;
	String friendId;
	private String isFocus;
	private int position;
	
	private Drawable currentIcon;
	private Drawable friendIcon;
	Drawable drawable;
	private String currentNickname;
	private String friendNickname;
	
	ImageView back;
	ImageView reply;
	
	LinearLayout sendLyout;
	LinearLayout receiveLyout;
	LinearLayout backLyout;
	
	/**
	 * The worker thread in loadList clears and refills this map before each post.
	 */
	Map<String, String> params=new HashMap<String,String>();
	private int lastItem;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talklist);
		friendId=this.getIntent().getStringExtra("friendId");
		isFocus=this.getIntent().getStringExtra("isFocus");
		// Defaults to 1 when the extra is absent, and is sent back unchanged in the 1007 result.
		position=this.getIntent().getIntExtra("position", 1);
		
		this.init();
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("position", position);
				// Only "1" maps to true; "0", any other value or a missing extra maps to false.
				if("1".equals(isFocus)){
					intent.putExtra("attentionUser", true);
				}else{
					intent.putExtra("attentionUser", false);
				}
				setResult(1007,intent);
				TalkView.this.finish();
			}
		});
		
		reply.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(TalkView.this,NewPrivateMsgActivity.class);
				intent.putExtra("receiverId", friendId);
				startActivityForResult(intent,1);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back icon before finishing, then still passes the event on
		// to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.putExtra("position", position);
			if("1".equals(isFocus)){
				intent.putExtra("attentionUser", true);
			}else{
				intent.putExtra("attentionUser", false);
			}
			setResult(1007,intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, because both activities started from here use request code 1:
		// result 1 closes this screen as well, and 1006 refreshes the follow state.
		switch(resultCode){
		case 1:
			finish();
			break;
			
		case 1006:
			// When the extra is missing it defaults to true, so isFocus becomes "1".
			Boolean att=data.getBooleanExtra("attentionUser", true);
			if(att){
				isFocus="1";
			}else{
				isFocus="0";
			}			
			break;
		}
	
	}

	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may touch dialogs and the adapter that the worker thread must
	 * not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				// talkInfo was assigned by the worker thread before it sent code 0.
				adapter.setList(talkInfo.getList());
				
				String currentIconUrl=talkInfo.getCurrentIconUrl();
				String friendIconUrl=talkInfo.getFriendIconUrl();
				adapter.setCurrentIconUrl(currentIconUrl);
				adapter.setFriendIconUrl(friendIconUrl);
				currentNickname=talkInfo.getCurrentNickname();
				friendNickname=talkInfo.getFriendNickname();
				adapter.setCurrentNickname(currentNickname);
				adapter.setFriendNickname(friendNickname);
				
				adapter.notifyDataSetChanged();
				
				// Rows respond to clicks only after the first successful load; this listener's
				// position parameter hides the activity field of the same name.
				privateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							
							// The item indices drive the switch below: 0 reply, 1 profile, 2
							// delete this message, 3 delete the whole conversation.
							CharSequence[] items={"回复私信","查看个人资料","删除该条私信","删除与此人的所有私信"};
							AlertDialog.Builder builder = new AlertDialog.Builder(TalkView.this);
				            builder.setTitle("微博功能");
				            builder.setItems(items, new DialogInterface.OnClickListener() {

								
								public void onClick(DialogInterface dialog, int item) {
									// This local map hides the field, so the delete requests never
									// touch the map the loader thread uses.
									Map<String,String> params=new HashMap<String,String>();
									switch(item){
									case 0:
										Intent intent = new Intent(TalkView.this,NewPrivateMsgActivity.class);
										intent.putExtra("receiverId", friendId);
										startActivityForResult(intent,1);
										break;
									case 1://查看个人资料
										Intent person=new Intent(TalkView.this,PersonalDetailActivity.class);
										person.putExtra("targetId", friendId);
										person.putExtra("isFocus", isFocus);
										// This is the clicked row index, not the position received
										// from the Intent.
										person.putExtra("position", position);
										person.putExtra("flag", 1006);
										startActivityForResult(person, 1);
										break;
									case 2://删除该条私信
										Toast.makeText(TalkView.this, items[item], Toast.LENGTH_LONG).show();
										String delItenUrl=getResources().getString(R.string.urlConnection)+getResources().getString(R.string.delete_talkItem);
										params.clear();
										// The message id is read from talkInfo's list at the same
										// index the ListView reported for the click.
										params.put("msgId", talkInfo.getList().get(position).getMsgId());
										new AsyncTask<Object, String, String>(){

											
											protected String doInBackground(
													Object... params) {
												// Starting at "0" means any exception reaches
												// onPostExecute as the failure marker.
												String result="0";
												try{
													// params here is the varargs array: index 0 is the
													// URL and index 1 the map, in the order given to
													// execute.
													result=MyHttpUtil.getStringByGet((String)params[0], (Map<String, String>)params[1], 20000);
												}catch(Exception e){
													e.printStackTrace();
												}
												
												return result;
											}

											
											protected void onPostExecute(String result) {
												super.onPostExecute(result);
												// Only null or "0" after trimming counts as failure;
												// any other reply is taken as success.
												if(result==null || "0".equals(result.trim())){
													Toast.makeText(TalkView.this, getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
													return;
												}
												List<TalkItem> list=talkInfo.getList();
												// The row is removed locally once the server accepted
												// the request, then copied into the adapter again.
												list.remove(position);
												// With 5 messages and row 2 deleted, the list drops
												// to 4 and the former rows 3 and 4 become rows 2 and
												// 3.
												adapter.setList(list);
												adapter.notifyDataSetChanged();
											}
											
										}.execute(delItenUrl,params);
										break;
									case 3://删除与此人的所有私信
										Toast.makeText(TalkView.this, items[item], Toast.LENGTH_LONG).show();
										
										String delListUrl=getResources().getString(R.string.urlConnection)+getResources().getString(R.string.delete_talkList);
										params.clear();
										// The conversation is identified by the logged-in user's
										// id together with the friend's id.
										params.put("userId", LoginMessage.getCurrentUserInfo(TalkView.this).getId());
										params.put("friendId", friendId);
										new AsyncTask<Object, String, String>(){

											
											protected String doInBackground(
													Object... params) {
												String result="0";
												try{
													result=MyHttpUtil.getStringByGet((String)params[0], (Map<String, String>)params[1], 20000);
												}catch(Exception e){
													e.printStackTrace();
												}
												
												return result;
											}

											
											protected void onPostExecute(String result) {
												super.onPostExecute(result);
												// The screen closes once the request returns,
												// whatever the reply was.
												finish();
											}
											
										}.execute(delListUrl,params);
										break;
									}
								}
					            });
					            builder.show();
					        }
						});
				break;
			case 2:
				// Each failure code dismisses the progress dialog that loadList opened.
				loginProgressDialog.dismiss();
				// 提示网络连接错误
				Toast.makeText(TalkView.this,
						getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				loginProgressDialog.dismiss();
				// 提示此私信列表没有相关内容
				Toast.makeText(TalkView.this,
						getResources().getString(R.string.dataNullError),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	public com.melroto.model.TalkAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(com.melroto.model.TalkAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void init() {
		// When no user is logged in, no load runs and no progress dialog is shown.
		userInfo = LoginMessage.getCurrentUserInfo(TalkView.this);
		initComponent();
		if (userInfo != null) {
			loadList();
		}
		hasLoad = true;
	}
	
	private void initComponent() {
		privateList = (ListView) this.findViewById(R.id.privateMsglist);
		adapter = new com.melroto.model.TalkAdapter(TalkView.this,R.id.receive_select);// 初始化adapter对象
		privateList.setAdapter(adapter);
		// 底部上拉加载更多状态
		
		progressBar = new ProgressBar(TalkView.this);
		layout = new LinearLayout(TalkView.this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setFocusable(true);
		
		back=(ImageView)this.findViewById(R.id.back);
		reply=(ImageView)this.findViewById(R.id.reply_private);

	}

	
	public void loadList() {
		// 在UI线程，弹出ProgressDialog作为加载进度提示框
		loginProgressDialog = ProgressDialog
				.show(this, "", getResources().getText(
						R.string.LoadInfo), true);
		// The network check runs on the UI thread before any thread is started; with no network
		// the dialog closes straight away.
		netConnection = LocationUtil.checkNetWork(TalkView.this);

		// 在断开或无网络连接时的处理措施
		if (netConnection == false) {
			loginProgressDialog.dismiss();
			// 网络无连接提示
			Toast.makeText(
					TalkView.this,
					getResources().getString(R.string.noconnection_error),
					Toast.LENGTH_LONG).show();

		} else {
			new Thread(new Runnable() {
				
				public void run() {
					// The URL is built from two string resources: the server base followed by the
					// conversation path.
					url = getResources().getString(R.string.urlConnection)
							+ getResources().getString(
									R.string.TalkMsgList);
					// 配置参数，传给服务端
					params.clear();
					params.put("friendId", friendId);
					params.put("userId", userInfo.getId());
					String jsonWbList = null;
					try {
						jsonWbList = MyHttpUtil.getStringByPost(url, params,
								30000);
						
						Log.i("TalkView",jsonWbList);
						// 验证服务端返回的数据
						if (jsonWbList != null && !("".equals(jsonWbList.trim()))) {

							// An exact, untrimmed "0" reply means the conversation has no
							// messages, which is reported as code 5.
							if ("0".equals(jsonWbList)) {
								// 数据为空
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							} else {
								 talkInfo = JSONUtil
										.getTalkByJson(jsonWbList);
								 Log.i("",talkInfo.getList().size()+"fffff");
								 
								// 验证成功
								if (talkInfo != null) {
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}

						} else {
							// 连接失败
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).start();

		}
	}

	/**
	 * Reports the flag set by init.
	 */
	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}
		
	

}
