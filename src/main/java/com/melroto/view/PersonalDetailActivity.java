/*
 * Shows one user's profile (name, icon, address, registration date and several counts) and lets
 * the viewer follow or unfollow that user, send a private message, or open that user's lists.
 * onCreate reads the launch extras and binds the views. initPersonalDetail then starts a worker
 * thread that posts the fetched PersonalDetailInfo into p and sends a message code to the handler,
 * which fills the views. Follow and unfollow also run on worker threads: they flip isAttention and
 * let the handler adjust the fan count and button image. On leaving, the caller's flag extra
 * chooses the result code and extras returned.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.LoginMessage;
import com.melroto.model.PersonalDetailInfo;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalDetailActivity extends Activity {

	private Context mcontext;
	private Intent it;
	private TextView userName, regDateText,addressText,
		pointCountText, blogCountText, personalCountText,fansCountText;
	private ImageView backweibolist;
	private UserInfo currentUserInfo;
	/**
	 * Count passed in by the caller, -1 when the extra is absent; it is changed only when flag is
	 * 1023, and only that flag sends it back, as a string.
	 */
	private int fansCount;
	/**
	 * Chooses the result code and extras returned on back press or the back image; the default of
	 * 1 matches no named branch and so falls to the generic result.
	 */
	private int flag;
	private Button addTwitter,addpersenalblog,attentionfromuser;
	private String iconUrl,targetId,urlConnection;
	private WebImageView userIcon;
	private String responsCode;
	private String resultString;
	private String personaldetail;
	private Bitmap mbitmap;
	/**
	 * Assigned by the loader thread from the first parsed record and null until a load succeeds,
	 * which is why the count-list clicks and the flag 9 result check it first.
	 */
	private PersonalDetailInfo p;
	private String blogId;
	private int groupPosition;
	/**
	 * Id of the logged-in user; comparing it with targetId hides the follow and message buttons on
	 * one's own profile and gates which child results may overwrite counts.
	 */
	private String userId;
	private int childPosition;
    private UserInfo userInfo;
    private ProgressDialog initProgressDialog,attentionProgressDialog;
    private int position;
   
    /**
     * Whether the viewer follows targetId. It is seeded from the isFocus extra, set by the follow
     * and unfollow threads on success and by child results, and returned to the caller.
     */
    boolean isAttention = false;

	/**
	 * Applies counts and follow state changed in a child screen, switching on the child's result
	 * code rather than the request code; data is read without a null check, so these codes expect
	 * the child to return an Intent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1010:
			// "1" means the viewer now follows; any other non-empty value except "-1" means
			// unfollowed; null, empty or "-1" leaves the state untouched.
			String attentMyUser = data.getStringExtra("attentionUser");
			// The child's point count is trusted only on one's own profile, since the child's
			// lists then describe the logged-in user.
			if(userId.equals(targetId)){
				String pointListCount = data.getStringExtra("pointListCount");
				pointCountText.setText(pointListCount);
				p.setPointCount(pointListCount);
			}
			if(attentMyUser!=null&&!"".equals(attentMyUser)&&!"-1".equals(attentMyUser)){
				if("1".equals(attentMyUser)){
					//**********粉丝计数更新**********
					  if(!isAttention){
				    	  fansCountText.setText(String.valueOf(Integer
								.parseInt(fansCountText.getText().toString()) + 1));
				    	  p.setFansCount(fansCountText.getText().toString());
				    	  // fansCount is kept in step only under flag 1023, the single flag that
				    	  // returns it to the caller.
				    	  if (flag == 1023) {
				    		  fansCount += 1;
				    	  }
				    	
				    	}
				    isAttention = true;
				    attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_attention_pic));

					
				}else{
					
					// Decrements only when previously following, and leaves an empty or "0" count
					// untouched so the display never goes below zero.
					if(isAttention){
							String fansCnt = fansCountText.getText().toString();
							Integer fansInt;
							
							if(fansCnt!=null&&!"".equals(fansCnt)){
								fansInt = Integer.parseInt(fansCnt);
								if(fansInt!=0){
									fansCountText.setText(String.valueOf(fansInt-1));
									p.setFansCount(String.valueOf(fansInt-1));
									// The > 0 check keeps the returned count from going negative;
									// the -1 default is therefore never decremented.
									if (flag == 1023 && fansCount > 0) {
										fansCount -= 1;
									}
								}
								
							}
					}
					isAttention = false;
					attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.addattention_pic));

				}
			}
			break;
		// On one's own profile, takes the attention count from the pointListCount extra.
		case 1009:
			if(userId.equals(targetId)){
				String pointList = data.getStringExtra("pointListCount");
				personalCountText.setText(pointList);
				p.setAttentCount(pointList);
			}
			break;
		// On one's own profile, replaces both the fan and attention counts with the child's
		// values.
		case 1008:
			if(userId.equals(targetId)){
				String pointListCount = data.getStringExtra("pointListCount");
				String attentionListCount = data.getStringExtra("attentionListCount");
				personalCountText.setText(attentionListCount);
				fansCountText.setText(pointListCount);
				p.setFansCount(pointListCount);
				p.setAttentCount(attentionListCount);
			}
			break;
		
		// Same follow-state handling as 1010, but without any point-count update.
		case 1023:
			attentMyUser = data.getStringExtra("attentionUser");
			if(attentMyUser!=null&&!"".equals(attentMyUser)&&!"-1".equals(attentMyUser)){
				if("1".equals(attentMyUser)){
					//**********粉丝计数更新**********
					  if(!isAttention){
				    	  fansCountText.setText(String.valueOf(Integer
								.parseInt(fansCountText.getText().toString()) + 1));
				    	  p.setFansCount(fansCountText.getText().toString());
				    	  if (flag == 1023) {
				    		  fansCount += 1;
				    	  }
				    	
				    	}
				    isAttention = true;
				    attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_attention_pic));

					
				}else{
					
					if(isAttention){
							String fansCnt = fansCountText.getText().toString();
							Integer fansInt;
							
							if(fansCnt!=null&&!"".equals(fansCnt)){
								fansInt = Integer.parseInt(fansCnt);
								if(fansInt!=0){
									fansCountText.setText(String.valueOf(fansInt-1));
									p.setFansCount(String.valueOf(fansInt-1));
									if (flag == 1023 && fansCount > 0) {
										fansCount -= 1;
									}
								}
								
							}
					}
					isAttention = false;
					attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.addattention_pic));

				}
			}
			break;
		
			
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.personaldetail);

		// Application context, used by the loader thread to read resource strings.
		mcontext = this.getApplicationContext();
		it = getIntent();
		userInfo = new UserInfo();
		targetId = it.getStringExtra("targetId");
		// targetId goes into userInfo so that the list screens opened later receive the profile's
		// id.
		userInfo.setId(targetId);
		childPosition = it.getIntExtra("childPosition", 0);
		groupPosition = it.getIntExtra("groupPosition", 0);
		fansCount = it.getIntExtra("fansCount", -1);
		flag = it.getIntExtra("flag", 1);
		Log.i("flag", flag+"---------------");
		position = it.getIntExtra("position", 1);
		Log.d("targetId", "======"+targetId);
		
		// Id of the current login, compared against targetId throughout.
		userId =LoginMessage.getCurrentUserInfo(this).getId();
		Log.d("userId", "personaldetailActivity"+userId);
		urlConnection = getResources().getString(R.string.urlConnection);
		userIcon = (WebImageView) findViewById(R.id.p_userPortrait);
		userName = (TextView) findViewById(R.id.p_userName);
		backweibolist = (ImageView) findViewById(R.id.backtobefore);
		// Every clickable view shares MyClickListener, which dispatches on the view id.
		backweibolist.setOnClickListener(new MyClickListener());
		
		regDateText = (TextView) findViewById(R.id.regDate);
		addressText = (TextView) findViewById(R.id.text02);
		pointCountText = (TextView) findViewById(R.id.blogPointCount);
		blogCountText = (TextView) findViewById(R.id.blogCount);
		personalCountText = (TextView) findViewById(R.id.personalCount);
		LinearLayout  personalCountLayout = (LinearLayout) findViewById(R.id.personalCountLayout);
		personalCountLayout.setOnClickListener(new MyClickListener());
		fansCountText = (TextView) findViewById(R.id.fansCount);
		LinearLayout  fansCountLayout = (LinearLayout) findViewById(R.id.fansCountLayout);
		fansCountLayout.setOnClickListener(new MyClickListener());
		attentionfromuser = (Button) findViewById(R.id.attentionfromuser);
		LinearLayout  blogCountLayout = (LinearLayout) findViewById(R.id.blogCountLayout);
		blogCountLayout.setOnClickListener(new MyClickListener());
		addpersenalblog = (Button) findViewById(R.id.addpersenalblog);
		LinearLayout  blogPointCountLayout = (LinearLayout) findViewById(R.id.blogPointCountLayout);
		blogPointCountLayout.setOnClickListener(new MyClickListener());
		// Called last because it touches attentionfromuser and addpersenalblog, and its handler
		// writes to the text views bound above.
		initPersonalDetail();
	
	}
	
    /**
     * Shows a blocking dialog, then checks the network. When offline, it dismisses the dialog,
     * shows a toast and loads nothing. Otherwise it sets the follow button from the isFocus extra,
     * hides the actions on one's own profile, and fetches the profile on a worker thread.
     */
    private void initPersonalDetail(){
    	initProgressDialog = ProgressDialog.show(this, "", getResources().getText(R.string.wait_init), true);
    	//获取网络连接状态
		 boolean netConnection = LocationUtil.checkNetWork(this);
		 if(!netConnection){
			 initProgressDialog.dismiss();
			Toast.makeText(this, getResources().getText(R.string.netError), Toast.LENGTH_LONG).show();;		       
		 }else{
			 String attentionOrNot = it.getStringExtra("isFocus");
			 Log.i("flag", "isFocus =====" + attentionOrNot);
			 //判断是否已经关注
			 if ("1".equals(attentionOrNot)) {
					isAttention = true;
					attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_attention_pic));
			 } else {
					isAttention = false;
					attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.addattention_pic));
			 }
			 //如果要查看的用户是用户本人则不显示关注和加私信功能
			 if (userId.equals(targetId)) {
					// On one's own profile, no listeners are attached and the buttons are hidden,
					// so follow and message actions cannot start.
					attentionfromuser.setVisibility(View.INVISIBLE);
					addpersenalblog.setVisibility(View.INVISIBLE);
			 } else {
					attentionfromuser.setOnClickListener(new MyClickListener());
					addpersenalblog.setOnClickListener(new MyClickListener());
			 }
			 // The network call runs off the main thread, and results reach the views only through
			 // handler messages, because views may be changed only on the main thread.
			 new Thread(new Runnable() {

					@Override
					public void run() {

						urlConnection = getResources().getString(R.string.urlConnection);
						String urlForConn = urlConnection+mcontext.getResources().getString(R.string.personalDetailAction);
						Map<String, String> personParams = new HashMap<String, String>();
						personParams.put("userId", targetId);
						Log.d("debug", "targetId====="+targetId);
						try {
							 // The profile id travels under the "userId" parameter, with a 30000
							 // ms timeout.
							 personaldetail = MyHttpUtil.getStringByPost(urlForConn, personParams,30000);
							Log.i("personalDetail", "**************" + personaldetail);
							
							//------------------- 解析数据---------------------
							if (personaldetail != null&&!"".equals(personaldetail)) {
								LogUtil.debug("Json Personal :==============" + personaldetail);
								
								List<PersonalDetailInfo> personalDetailList = JSONUtil.getPersonalDetailMsgByJson(personaldetail);
								 // Only the first record is used. p is assigned before message 4
								 // is posted, so the handler finds it filled.
								 p = personalDetailList.get(0);

								Log.d("debug", "dddddddddddddddddddddddddddddddddddddddddddddddddddd");
								Log.i("PersonalDetailInfo",
										"***********" + p.getName() + "---nick---"
												+ p.getAddress() + "--------" + p.getPointCount() +
												"--------" + p.getRegDate() + "--------" + p.getFansCount() +
												"--------" + p.getBlogCount() + "--------" +
												p.getAttentCount()+"------"+p.getIconurl());
								Log.d("debug", "dddddddddddddddddddddddddddddddddddddddddddddddddddd");
								// The nickname and icon are copied into userInfo, which is passed
								// to the blog and list screens.
								userInfo.setNickName(p.getName());
								userInfo.setIconUrl(p.getIconurl());
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 9;
								handler.sendMessage(msg);
							}

						} catch (Exception e) {
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
		 }
    }
	//键盘监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the flag picks the result code (equal to the flag) and extras. Most flags
		// return position and attentionUser. 1023 adds fansCount as a string, 9 returns only
		// pointCount, 7 returns child and group positions under the key isAttention, and 1006
		// omits position.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 1011) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(1011, intent);
				finish();
			}
			if (flag == 1022) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(1022, intent);
				finish();
			}
			if(flag == 1023){
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				intent.putExtra("fansCount", String.valueOf(fansCount));
				setResult(1023, intent);
				finish();
			}
			if (flag == 1024) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(1024, intent);
				finish();
			}
			if(flag == 9) {
				Intent intent = new Intent();
				if (p != null) intent.putExtra("pointCount", p.getPointCount());
				setResult(9, intent);
				finish();
			}
			if(flag == 8) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(8, intent);
				finish();
			}
			if(flag == 7) {
				Intent intent = new Intent();
				intent.putExtra("childPosition", childPosition);
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("isAttention", isAttention);
				setResult(7, intent);
				finish();
			}
			if (flag == 6) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				Log.i("debug", "aaaaaaaaaaaaaaaaOK key   ====6aaaaaa");
				setResult(6, intent);
				finish();
			}
			if (flag == 2) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(2, intent);
				finish();
			}
			if (flag == 5) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(5, intent);
				finish();
			}

			if (flag == 4) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(4, intent);
				finish();
			}
			if (flag == 3) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(3, intent);
				finish();
			}
			if(flag == 1007){
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("attentionUser", isAttention);
				setResult(1007, intent);
				finish();
			}
			if(flag == 1006){
				Intent intent = new Intent();
				intent.putExtra("attentionUser", isAttention);
				setResult(1006, intent);
				finish();
			}
			else if (!isFinishing()) {
				// Because an earlier branch has already called finish(), isFinishing skips this
				// default; it applies only to flags not named above and returns code 1 with the
				// displayed fan count text.
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("isAttention", isAttention);
				intent.putExtra("fansCount", fansCountText.getText().toString().trim());
				setResult(1, intent);
				finish();
			}

		}
		// The back key is still passed on to the default handling after the result is set.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Bound to the main looper, because the activity is constructed on the main thread. The codes
	 * are: 1 follow failed, 2 followed, 4 profile loaded, 5 unfollow failed, 6 unfollowed, 7
	 * network error and 9 load failed; 3 and 8 set the icon.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:			
				// Both dialogs are dismissed when present, since either may be showing when a
				// result arrives.
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				if(attentionProgressDialog!=null)attentionProgressDialog.dismiss();
				Toast.makeText(PersonalDetailActivity.this, "关注好友失败", Toast.LENGTH_LONG)
						.show();

				break;
			case 2:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				if(attentionProgressDialog!=null)attentionProgressDialog.dismiss();
				// Adds one to the displayed count, for example "12" becomes "13".
				fansCountText.setText(String.valueOf(Integer
						.parseInt(fansCountText.getText().toString()) + 1));
				
				
				// As in onActivityResult, the returned fansCount follows only under flag 1023.
				if (flag == 1023) {
					fansCount += 1;
				}
				Toast.makeText(PersonalDetailActivity.this, "关注好友成功",
						Toast.LENGTH_LONG).show();
				attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_attention_pic));

				break;

			case 3:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				userIcon.setImageBitmap(mbitmap);
				break;
			case 4:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				// An empty or missing address shows a placeholder resource string instead.
				if(p.getAddress()!=null&&!"".equals(p.getAddress())){
					addressText.setText(p.getAddress());
				}else{
					addressText.setText(getResources().getText(R.string.info_up));
					
				}
				regDateText.setText(p.getRegDate());
				pointCountText.setText(p.getPointCount());
				fansCountText.setText(p.getFansCount());
				blogCountText.setText(p.getBlogCount());
				personalCountText.setText(p.getAttentCount());
				userName.setText(p.getName());
				iconUrl=p.getIconurl();
				if(iconUrl!=null&&!"".equals(iconUrl)){
					Log.i("PointListIconUrl======", "PointListIconUrl========"+iconUrl);
					StringBuilder sb = new StringBuilder();
					urlConnection = getResources().getString(
							R.string.imageUrlConnection);
					sb.append(urlConnection);
					// Drops the first character of the returned path (for a path like
					// "/img/a.png", the leading slash) so it joins the image base URL without a
					// doubled separator.
					iconUrl = iconUrl.substring(1);
					sb.append(iconUrl);
					Log.i("flag", sb.toString()+"------------------");
					String iconURL = sb.toString();
					userIcon.setImageconnUrl(iconURL, R.drawable.imgerr);
				}
				else{
					Log.i("exist", "exist");
					// With no icon path, passes null so the view falls back to the imgerr
					// drawable.
					userIcon.setImageconnUrl(null, R.drawable.imgerr);
				}
				break;
			case 5:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				if(attentionProgressDialog!=null)attentionProgressDialog.dismiss();
				Toast.makeText(PersonalDetailActivity.this, "取消关注好友失败",
						Toast.LENGTH_LONG).show();

				break;
			case 6:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				if(attentionProgressDialog!=null)attentionProgressDialog.dismiss();
				if(String.valueOf(Integer
						.parseInt(fansCountText.getText().toString()) - 1).equals("")||String.valueOf(Integer
						.parseInt(fansCountText.getText().toString()) - 1) == null){
					fansCountText.setText("0");
				}else{
					// Subtracts one from the displayed count, for example "13" becomes "12".
					fansCountText.setText(String.valueOf(Integer
							.parseInt(fansCountText.getText().toString()) - 1));
				}
				
			
				// Stops at zero so the count returned to a 1023 caller never goes negative.
				if (flag == 1023 && fansCount > 0) {
					fansCount -= 1;
				}
				Toast.makeText(PersonalDetailActivity.this, "取消关注好友成功",
						Toast.LENGTH_LONG).show();
				attentionfromuser.setBackgroundDrawable(getResources().getDrawable(R.drawable.addattention_pic));
				break;
			case 7:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				if(attentionProgressDialog!=null)attentionProgressDialog.dismiss();
				Toast.makeText(PersonalDetailActivity.this,
						"由于网络原因，请重新尝试", Toast.LENGTH_LONG).show();
				break;
			case 8:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				userIcon.setImageResource(R.drawable.imgerr);
				break;
			case 9:
				if(initProgressDialog!=null)initProgressDialog.dismiss();
				// A failed load closes the screen and shows a retry message.
				finish();
				Toast.makeText(PersonalDetailActivity.this,
						"返回数据失败,请重新尝试", Toast.LENGTH_LONG).show();
				break;
			}	
		}

	};

	/**
	 * Single listener for every clickable view in this screen, dispatching on view id.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch (id) {
			case R.id.backtobefore:

				// Mirrors the back-key mapping in onKeyDown, except that here 1006 also returns
				// position and the default branch adds groupPosition.
				if (flag == 1011) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(1011, intent);
					finish();
				}
				if (flag == 1022) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(1022, intent);
					finish();
				}
				if (flag == 1023) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					intent.putExtra("fansCount", String.valueOf(fansCount));
					setResult(1023, intent);
					finish();
				}
				if (flag == 1024) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(1024, intent);
					finish();
				}
				if (flag == 8) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(8, intent);
					finish();
				}
				if(flag == 9){
					Intent intent = new Intent();
					if (p != null) {
						Log.i("Log", p.getPointCount());
						intent.putExtra("pointCount", p.getPointCount());
					}
					setResult(9, intent);
					finish();
				}
				if(flag == 7){
					Intent intent = new Intent();
					intent.putExtra("childPosition", childPosition);
					intent.putExtra("groupPosition", groupPosition);
					intent.putExtra("isAttention", isAttention);
					Log.i("flag", isAttention+"          000000000000000000000000");
					setResult(7, intent);
					finish();
				}
				if (flag == 6) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(6, intent);
					finish();
				}
				if (flag == 2) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(2, intent);
					finish();
				}
				if (flag == 3) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(3, intent);
					finish();
				}
				if (flag == 4) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(4, intent);
					finish();
				}
				if (flag == 5) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(5, intent);
					finish();
				}
				if(flag == 1007){
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(1007, intent);
					finish();
				}
				if(flag == 1006){
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("attentionUser", isAttention);
					setResult(1006, intent);
					finish();
				} else if (!isFinishing()) {
                     // Default result for flags not named above; isFinishing stops it from
                     // overriding a result already set.
                     Intent intent = new Intent();   
                     intent.putExtra("position", position);
                     intent.putExtra("groupPosition", groupPosition);
                     intent.putExtra("isAttention", isAttention);
                     intent.putExtra("fansCount", fansCountText.getText().toString().trim());
                     Log.i("e", isAttention+"");
                     setResult(1, intent);
 					 finish();
				}
				break;
			case R.id.personalCountLayout:
				// Counts come from p, so the list screens cannot open before the profile has
				// loaded.
				if (p == null) break;
				Intent pcIntent = new Intent(PersonalDetailActivity.this, AttentionFriendList.class);
				pcIntent.putExtra("userInfo", userInfo);
				pcIntent.putExtra("attentionCount", p.getAttentCount());
				// Request codes 1 to 4 tell the child screens apart, but onActivityResult reacts
				// only to result codes.
				startActivityForResult(pcIntent, 3);
				break;
			case R.id.fansCountLayout:
				if (p == null) break;
				Intent fcIntent = new Intent(PersonalDetailActivity.this, FansView.class);
				fcIntent.putExtra("userId",targetId);
				fcIntent.putExtra("fansCount", p.getFansCount());
				fcIntent.putExtra("attentionCount", p.getAttentCount());
				startActivityForResult(fcIntent, 4);
				
				break;
			case R.id.blogCountLayout:
				// Needs only userInfo, so it opens without waiting for p.
				Intent bcIntent  = new Intent(PersonalDetailActivity.this, MicroBlogList.class);
				bcIntent.putExtra("userInfo", userInfo);
				startActivityForResult(bcIntent, 1);
				break;
			case R.id.blogPointCountLayout:
				if (p == null) break;
				Intent bpcIntent  = new Intent(PersonalDetailActivity.this, AttentionPointList.class);
				bpcIntent.putExtra("userInfo", userInfo);
				bpcIntent.putExtra("pointCount", p.getPointCount());
				startActivityForResult(bpcIntent, 2);
				break;
			case R.id.addpersenalblog:
				// Opens a private message to targetId; no result is expected back.
				Intent apersonalBlog = new Intent(PersonalDetailActivity.this, NewPrivateMsgActivity.class);
				apersonalBlog.putExtra("receiverId", targetId);
				startActivity(apersonalBlog);
				break;
			case R.id.attentionfromuser:
				boolean netConnection = LocationUtil.checkNetWork(PersonalDetailActivity.this);
				// The dialog is shown before the network result is acted on, so offline it is
				// dismissed at once with a toast.
				attentionProgressDialog = ProgressDialog.show(PersonalDetailActivity.this, "", getResources().getText(R.string.wait_title), true);
				if(!netConnection){
					attentionProgressDialog.dismiss();
					Toast.makeText(PersonalDetailActivity.this, getResources().getText(R.string.web_exception), Toast.LENGTH_LONG).show();
					
				}
				else{
				// The current follow state decides whether this click unfollows or follows.
				if (isAttention) {
					Log.i("flag", "已经关注过了****************************************");
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								urlConnection = getResources().getString(R.string.urlConnection);
								String DefocusonUrl = getResources().getString(R.string.urlConnection)+mcontext
										.getResources().getString(R.string.deleteFocus);
								Map<String, String> httpParams = new HashMap<String, String>();
								httpParams.put("userId", userId);
								httpParams.put("targetId", targetId);
								// Unfollow request with a 30000 ms timeout; only the response "1"
								// counts as success.
								responsCode = MyHttpUtil.getStringByGet(DefocusonUrl,
										httpParams,30000);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 7;
								handler.sendMessage(msg);
								// Returns so the check below never reads a responsCode left over
								// from an earlier request.
								return;
							}
                            if ("1".equals(responsCode)) {
                            	// State is flipped before message 6 is posted, so a back press
                            	// after the toast returns the new state.
                            	isAttention = false;
                            	Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);

							}

						}

					}).start();

				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, String> httpParams = new HashMap<String, String>();
							httpParams.put("userId", userId);
							httpParams.put("targetId", targetId);
							urlConnection = getResources().getString(R.string.urlConnection);
							String forwardUrl = getResources().getString(R.string.urlConnection)
									+ getResources().getString(R.string.focus);
							
							try {
								// Follow request with a 20000 ms timeout; only "0" is a failure,
								// and any other response, null included, is treated as success.
								resultString = MyHttpUtil.getStringByGet(forwardUrl,
										httpParams,20000);
								
								if ("0".equals(resultString)) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									// Set before posting 2, matching the unfollow path, so later
									// clicks take the unfollow branch.
									isAttention = true;
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = 7;
								handler.sendMessage(msg);
								e.printStackTrace();
							}

						}

					}).start();
				}
			}
            }
		}

	}
}
