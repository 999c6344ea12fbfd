/*
 * Displays one microblog post passed in the launching Intent as a serialized MicroBlog: the
 * author's portrait, name, title, time and text, plus its own image or, for a forward, the parent
 * post's text and image. onCreate reads the Intent extras, binds the views to MyClickListener and
 * calls initPointDetailBlog to fill them. Image downloads and every server call (collect, follow,
 * unfollow, delete, site lookup) run on plain worker threads. These threads report back through
 * the handler by msg.what code, and the handler dismisses progress dialogs and updates views on
 * the main thread. Shared fields such as tempBitmap, imageUrl, isAttention and fansCount carry
 * state between the threads, the handler and the click cases. Leaving by the back button, the BACK
 * key or a child activity's result maps flag to a result code and extras for the caller.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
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

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.model.BlogPoint;
import com.melroto.model.BlogPointManager;
import com.melroto.model.BlogSite;
import com.melroto.model.ForwardblogInfo;
import com.melroto.model.MicroBlog;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each view id gets its behaviour from one switch in MyClickListener, and each background result
 * is handled by one switch in the handler.
 */
public class PointDetailBlogActivity extends Activity{
	/**
	 * The post being shown; when the "MicroBlog" extra is missing, onCreate finishes before any
	 * view is touched.
	 */
	private MicroBlog wbPoint;
	LinearLayout adressLayout;	private WebImageView userPortrait;
	TextView parentTitle;
	TextView parentName;
	private TextView parentTextView;
	TextView parentDate;
	private TextView username;
	private TextView blogItemText;
	private TextView attention_t;
	private ImageView textImage;
	private Button addTwitter;
	private Intent pdintent;
	/**
	 * Row index given by the caller (default 1) and returned in most result Intents, so the caller
	 * can find the row this post came from.
	 */
	private int position;
	private Button forward_button;
	private Button comment_button;
	TextView btnCommentLst;
	/**
	 * 100x100 copy of the downloaded image, written by a download thread and read by handler case
	 * 7 (own image) or 16 (parent image). Only one of the two download branches runs per screen,
	 * so they don't compete for it.
	 */
	private Bitmap tempBitmap;
	private Button collect_button;
	/**
	 * Logged-in user's id, sent with collect and follow requests and compared with targetId to
	 * decide whether the viewer owns the post.
	 */
	private String userId;
	private Button back2List;
	private String targetId;
	private String attentionUser;//是否已关注该微博的发布者，"1"为已关注
	private ProgressDialog attentionProgressDialog;
	private Button attentiond_user;
	/**
	 * Follow state when the screen opened; for flag 1011 it is compared with isAttention on exit
	 * to report "isChange".
	 */
	private boolean staticBoolean ;
	private int listPosition;
	private ForwardblogInfo childinfo;
	/**
	 * String form ("1"/"0") of the follow state, passed to PersonalDetailActivity.
	 */
	private String isFocus = "0";
	private String parentId;
	private String pointId;
	/**
	 * URL of whichever image was downloaded, set by the download thread; tapping either image
	 * opens the viewer only once this is non-empty.
	 */
	private String imageUrl;
	private String iconUrl;
	private Button lucencyButton;
	private String blogId;
	private Context context;
	/**
	 * Reply to the unfollow request; "1" counts as success.
	 */
	private String responsCode;
	private LinearLayout forward_layout;
	private String name;
	private TextView titleText;
	private TextView dateText;
	/**
	 * Base prefix for portrait URLs, to which the icon path is appended minus its first character.
	 */
	private String urlConnection;
	private String resultString;
	private AnimationDrawable coAnimation;
	private String parentBlogId;
	/**
	 * Caller's mode code (default 1). It picks which result code and extras are returned when
	 * leaving, and whether fansCount is adjusted.
	 */
	private int flag;
	private int childPosition;
	private int groupPosition;
	/**
	 * Follower count from the caller, or -1 when the extra is absent; follow and unfollow change
	 * it only when flag is 1023.
	 */
	private int fansCount;
	private ImageView parentImageView;
	private Bitmap bitmap;
	/**
	 * Current follow state, set from attentionUser and then updated by the follow and unfollow
	 * threads on success.
	 */
	boolean isAttention = false;
	/**
	 * Loading dialog shown at the start of initPointDetailBlog; the image handler cases and the
	 * collect and delete cases dismiss it.
	 */
	ProgressDialog loginProgressDialog;
	private int favorposition;
	private Button deleteButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.blogdetail);
		context = this.getApplicationContext();
		userId = LoginMessage.getCurrentUserInfo(this).getId();
		Log.i("user",userId);
		pdintent = this.getIntent();
		// A missing post ends the screen at once; return stops onCreate from reaching findViewById
		// and the initialisation below.
		wbPoint =  (MicroBlog) pdintent.getSerializableExtra("MicroBlog");
		fansCount = pdintent.getIntExtra("fansCount", -1);
		Log.i("flag","***********************"+ wbPoint + "***********************");
		if(wbPoint==null){
			finish();
			return;
		}
		// All position extras default to 1 and flag defaults to 1; the defaulted flag falls
		// through to result code 2 when leaving.
		flag = pdintent.getIntExtra("flag", 1);
		LogUtil.debug("flag===============================" + flag);
		childPosition = pdintent.getIntExtra("childPosition", 1);
		groupPosition = pdintent.getIntExtra("groupPosition", 1);
		position =pdintent.getIntExtra("position", 1);
		listPosition =pdintent.getIntExtra("listPosition", 1);
		parentId = wbPoint.getParentId();
		pointId = wbPoint.getPointId();
		if(pointId==null){
			Toast.makeText(this, "查看微博详细失败,请稍候重试！", Toast.LENGTH_LONG).show();
			if(loginProgressDialog!=null){
				loginProgressDialog.dismiss();
			}
			finish();
		}
		attentionUser = wbPoint.getAttentionUser();//判断我们是否关注当前用户
		// Only the exact string "1" counts as followed for this snapshot. For example, a null
		// attentionUser gives false.
		if("1".equals(attentionUser)){
			staticBoolean = true;
		}else{
			staticBoolean = false;
		}
		
		targetId = wbPoint.getOwnerId();//撰写微博的ownerId
		Log.i("debug","attentionUser--PointDetailBlogActivity"+attentionUser);
		blogId = wbPoint.getBlogId();
		Log.i("debug","blogId--PointDetailBlogActivity"+blogId);
		// The base is read again in initPointDetailBlog before the portrait URL is built.
		urlConnection = context.getResources().getString(R.string.imageUrlConnection);
		
		back2List = (Button)this.findViewById(R.id.back2list);
		addTwitter = (Button)this.findViewById(R.id.d_addTwitter);
		// Each view gets a new MyClickListener, but all of them act on the same activity fields.
		back2List.setOnClickListener(new MyClickListener());
		addTwitter.setOnClickListener(new MyClickListener());
		userPortrait = (WebImageView)this.findViewById(R.id.userPortrait);
		username = (TextView)this.findViewById(R.id.userName);
		attentiond_user = (Button)this.findViewById(R.id.attentiond_user);
		forward_layout = (LinearLayout)this.findViewById(R.id.forward_layout);
		textImage = (ImageView)this.findViewById(R.id.itemImagePic);
		textImage.setOnClickListener(new MyClickListener());
		btnCommentLst = (TextView)findViewById(R.id.btnCommentList);
		titleText = (TextView)this.findViewById(R.id.titleText);
		dateText = (TextView)this.findViewById(R.id.dateText);
		btnCommentLst.setOnClickListener(new MyClickListener());
		blogItemText = (TextView)this.findViewById(R.id.blogItemText);
		parentImageView = (ImageView)this.findViewById(R.id.parentImageView);
		parentImageView.setOnClickListener(new MyClickListener());
		parentTextView = (TextView)this.findViewById(R.id.parentTextView);
		parentDate = (TextView)this.findViewById(R.id.parentDate);
		parentName = (TextView)this.findViewById(R.id.parentName);
		parentTitle = (TextView)this.findViewById(R.id.parentTitle);
		adressLayout = (LinearLayout)this.findViewById(R.id.addresslinearLayout);
		adressLayout.setOnClickListener(new MyClickListener());
		collect_button = (Button)this.findViewById(R.id.collect_button);
		comment_button = (Button)this.findViewById(R.id.comment_button);
		forward_button =(Button)this.findViewById(R.id.forward_button);
		deleteButton = (Button)this.findViewById(R.id.delete_button);
		lucencyButton = (Button)this.findViewById(R.id.detail_lucency1);
		collect_button.setOnClickListener(new MyClickListener());
		comment_button.setOnClickListener(new MyClickListener());
		forward_button.setOnClickListener(new MyClickListener());
		// Must come after every findViewById above, because it writes into those views and
		// attaches more listeners.
		initPointDetailBlog();
	}

	/**
	 * 初始化微博详细界面
	 */
	private void initPointDetailBlog(){
		// The dialog is modal and indeterminate. The branches below close it directly, or through
		// the handler case sent by the download thread.
		loginProgressDialog = ProgressDialog.show(PointDetailBlogActivity.this, "",getResources().getText(R.string.wait_to), true);
		boolean netConnection = LocationUtil.checkNetWork(PointDetailBlogActivity.this);//验证网络是否连接
		// Without a network, only a toast is shown: the views stay empty and the activity stays
		// open.
		if(!netConnection){
			loginProgressDialog.dismiss();
			Toast.makeText(PointDetailBlogActivity.this, "网络连接异常,请确认已开启网络", Toast.LENGTH_LONG).show();
		}else{
			
			Log.d("userId", "pointdetailActivity"+userId);
						// The screen is abandoned only when all three values are null together.
						if (attentionUser==null&&userId==null&&targetId==null) {//获取微博相关数据失败
							Log.d("debug", "PointDetailBlogActivity 获取参数失败"+"attentionUser="+attentionUser+"userId="+userId+"targetId="+targetId);
							loginProgressDialog.dismiss();
							finish(); 
						}else{	
							Log.d("debug", "userId="+userId+"****PointDetailBlogAc***"+"targetId="+targetId);
							
							// On their own post the viewer gets a delete button instead of follow.
							// The portrait gets no click listener here, so it doesn't open
							// PersonalDetailActivity.
							if (userId.equals(targetId)) {//我自己不能关注我自己,本人关注栏目变为删除按钮
								attentiond_user.setVisibility(View.INVISIBLE);	
								deleteButton.setVisibility(View.VISIBLE);
								lucencyButton.setVisibility(View.GONE);
								deleteButton.setOnClickListener(new MyClickListener());
							}else{
							
								userPortrait.setOnClickListener(new MyClickListener());
								attentiond_user.setOnClickListener(new MyClickListener());
								
								// A known author with no follow state closes the screen; finish()
								// doesn't return, so the toast is still shown.
								if (attentionUser==null) {//获取数据失败
									loginProgressDialog.dismiss();
									finish();
									Toast.makeText(this, "获取数据失败", Toast.LENGTH_LONG).show();
								}
								else if(attentionUser.equals("0")){
									isAttention = false;
									attentiond_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.addattention_pic));	
								}else {
									isAttention = true;
									attentiond_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_attention_pic));	
								}
							}
						}
							
							// 用户头像
							iconUrl = wbPoint.getIconUrl();
							// 有则用途拼接，无则不用
							if (iconUrl == null || "".equals(iconUrl)) {
								Log.i("exist", "not exist");
								userPortrait.setVisibility(View.VISIBLE);
								userPortrait.setImageconnUrl(null, R.drawable.imgerr);
							} // 有图片的
							else {
								urlConnection = getResources().getString(
										R.string.imageUrlConnection);
								// The icon path's leading character is dropped before appending.
								// For example, base B and path "/p.png" give B + "p.png".
								String url = urlConnection
										+ wbPoint.getIconUrl()
												.substring(1);
								Log.i("debug", "wb icon =" + url);
								userPortrait.setVisibility(View.VISIBLE);
								userPortrait.setImageconnUrl(url, R.drawable.imgerr);
							}
							username.setText(wbPoint.getName());
							// 用户标题
							if(wbPoint.getTitle()!= null && !"".equals(wbPoint.getTitle())) {
								titleText.setText(wbPoint.getTitle());
							}else {
								titleText.setText(getResources().getText(R.string.info_up));
							}

							dateText.setText(wbPoint.getTime());						
							Log.i("flag", "");
							

							/*******点位微博***************START*****************/
							
							if (wbPoint.getParentId() != null) {
							Log.i("main", "ddddddddddddddddd"+"  getParentId ==" + wbPoint.getParentId());
							} else {
							Log.i("main", "ddddddddddddddddd"+"  getParentId ==" + wbPoint.getParentId() + "====ssss");
							}
							 
							// A blog is a forward only when parentId is non-null, non-empty and
							// not "0" and its parent came with it. The same test is repeated in
							// the forward and comment handlers.
							if(parentId != null && !"".equals(parentId) && !"0".equals(parentId) && wbPoint.getParent() != null) {
								
								// For a forward, the forwarding comment goes to blogItemText and
								// the parent's content goes into forward_layout.
								blogItemText.setText(wbPoint.getText());
								
								forward_layout.setVisibility(View.VISIBLE);
								parentDate.setText(wbPoint.getParent().getTime());
							
								if(wbPoint.getParent().getTitle() != null && ! "".equals(wbPoint.getParent().getTitle())) {
									parentTitle.setText(wbPoint.getParent().getTitle());
								}else {
									parentTitle.setText(getResources().getText(R.string.info_up));
								}
								parentName.setText(wbPoint.getParent().getName());
								/***微博对象****/
								if(wbPoint.getParent() != null) {
									parentTextView.setText(wbPoint.getParent().getText());
									//存在图片微博
									if(wbPoint.getParent().getImg().equals("1") && wbPoint.getParent().getParentBlogId() != null) {
										Log.i("flag","aaaaaaaaaaaaaaTEXT"+wbPoint.getParent().getText());
										// The download runs off the main thread, and its result is
										// handed back through the handler as case 16, 17 or 21.
										new Thread(new Runnable() {
							
											@Override
											public void run() {
											// Stored in the field so that tapping parentImageView
											// can later open the full image at this URL.
											imageUrl = wbPoint.getParent().getImgUrl().toString();
											Log.i("flag", "带转发内容的++imageurl =="+imageUrl);
											HttpURLConnection conn = null;
											try {
												URL url = new URL(imageUrl);
												conn = (HttpURLConnection)url.openConnection();
												// Connecting and reading are each limited to 5 seconds.
												conn.setConnectTimeout(5000);
												conn.setReadTimeout(5000);
												conn.setRequestMethod("GET");
												Log.d("debug", "==========="+conn.getResponseCode());
												// Only HTTP 200 reads the body; any other status
												// throws into the catch below and ends as message
												// 17.
												if(conn.getResponseCode()==200){
												
													InputStream isImage = conn.getInputStream();
												
													// StreamToolByte buffers the whole body in memory
													// before decoding.
													byte[] data = StreamToolByte(isImage);
												    Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
												  
												    
													int bmpWidth = bitmap.getWidth();
													int bmpHeight = bitmap.getHeight();
													int sWidth = 100;
													int sHeight = 100;
													// Width and height are scaled separately to a
													// 100x100 thumbnail, so the aspect ratio is not
													// kept. For example, 400x200 gives scales 0.25 and
													// 0.5, and both become 100.
													float scaleWidth = (float)sWidth / bmpWidth;
													float scaleHeight = (float)sHeight / bmpHeight;
													Matrix matrix = new Matrix();
													matrix.postScale(scaleWidth, scaleHeight);
													tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,  bmpWidth, bmpHeight, matrix, false);
													if(tempBitmap == null ){
														Message msg = new Message();  
														msg.what = 21;  
														handler.sendMessage(msg); 
														
													}
													// Case 16 closes the dialog, makes parentImageView
													// visible and shows tempBitmap.
													Message msg = new Message();  
													msg.what = 16;  
													handler.sendMessage(msg); 
													
												}
												else {
													throw new RuntimeException("请求url失 败");
												}
											} catch (Exception e) {
									        // A bad URL, timeout, non-200 status or decode failure
									        // all end here; case 17 hides the parent image and
									        // toasts.
									        Message msg = new Message();  
											msg.what = 17;  
											handler.sendMessage(msg);  
											Log.d("debug", "PointDetailBlogActivity获取图片失败或者不存在");
											e.printStackTrace();
											
										} finally {
											// Runs on both success and failure, so the connection
											// is released either way.
											if (conn != null) {
												conn.disconnect();
											}
										}
									}
								}).start();
										
								}
							else{
								// No download thread will report back in this case, so the dialog
								// has to be closed here.
								loginProgressDialog.dismiss();		
								parentImageView.setVisibility(View.GONE);
							}
							 }					   
							}else {
								  //当前微博
								Log.i("flag", "dddddddddddddddddddddddddddddddddaTEXT");
								  // Not a forward: the post's own text and optional image are
								  // shown and forward_layout is left as the layout set it.
								  blogItemText.setText(wbPoint.getText());
								  if(wbPoint.getImg().equals("1")) {
									  new Thread(new Runnable() {
							
										@Override
										public void run() {	
											
											// Stored so that a tap on textImage opens this same
											// URL in PicViewActivity.
											imageUrl = wbPoint.getImgUrl().toString();
											Log.i("flag", "imageUrl ---------====="+imageUrl);
										
											
											HttpURLConnection conn = null;
											try {
												URL url = new URL(imageUrl);	
												conn = (HttpURLConnection)url.openConnection();
												// Same request and scaling as the parent download,
												// but the results go to textImage through case 7, 15
												// or 20.
												conn.setConnectTimeout(5000);
												conn.setReadTimeout(5000);
												conn.setRequestMethod("GET");
												Log.d("debug", "==========="+conn.getResponseCode());
												if (conn.getResponseCode()==200) {
													InputStream isImage = conn.getInputStream();
													
													byte[] data = StreamToolByte(isImage);
												    Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
												  
												    
													int bmpWidth = bitmap.getWidth();
													int bmpHeight = bitmap.getHeight();
													int sWidth = 100;
													int sHeight = 100;
													float scaleWidth = (float)sWidth / bmpWidth;
													float scaleHeight = (float)sHeight / bmpHeight;
													Matrix matrix = new Matrix();
													matrix.postScale(scaleWidth, scaleHeight);
													tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,  bmpWidth, bmpHeight, matrix, false);
													if(tempBitmap == null ){
														Message msg = new Message();  
														msg.what = 20;  
														handler.sendMessage(msg); 
													}
													Message msg = new Message();  
													// Case 7 closes the dialog and shows tempBitmap in
													// textImage.
													msg.what = 7;  
													handler.sendMessage(msg);
												}else{
													throw new RuntimeException("请求url失 败");
												}
											} catch (Exception e) {
								         		// Case 15 hides textImage and reports the failure.
								         		Message msg = new Message();  
												msg.what = 15;  
												handler.sendMessage(msg);  
											Log.d("debug", "PointDetailBlogActivity获取图片失败或者不存在");
											e.printStackTrace();
											} finally {
												if (conn != null) {
													conn.disconnect();
												}
											}
			
										}
									}).start();
								}else{
									// A post without an image has textImage removed from the
									// layout, so a tap on it can't open the viewer.
									loginProgressDialog.dismiss();
									textImage.setVisibility(View.GONE);
									
								}
							}
							
							/*******点位微博***************END*****************/
							
							Log.i("detailBlogcontent", "detailBlogcontent=="+wbPoint.getTitle()+"====="+wbPoint.getText());		
		}
	}




	/**
	 * A single switch on the clicked view's id; the cases share activity fields and start their
	 * own threads for network work.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.collect_button:
				// Collecting calls the server on a worker thread; the reply picks the handler
				// case.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> httpParams = new HashMap<String, String>();
						httpParams.put("userId", userId);
						httpParams.put("blogId", blogId);
						String favorUrl =  getResources().getString(R.string.urlConnection)+getResources().getString(R.string.favoriteWeiBoAction);
						try {
						 resultString = MyHttpUtil.getStringByGet(favorUrl, httpParams, 20000);
						// "0" leads to case 5 (failure toast) and "1" to case 6 (success toast).
						// Any other reply, including null, leads to case 12, which marks the post
						// as already collected and disables the button.
						if("0".equals(resultString)) {
							Message msg = new Message();  
							msg.what = 5;  
							handler.sendMessage(msg); 
							
						}else if("1".equals(resultString)){
							Message msg = new Message();  
							msg.what = 6;  
							handler.sendMessage(msg); 
						}else {
							Message msg = new Message();  
							msg.what = 12;  
							handler.sendMessage(msg); 
						}				
						} catch (Exception e) {

						
						// A request exception leads to case 8, the generic network-error toast.
						Message msg = new Message();  
						msg.what = 8;  
						handler.sendMessage(msg); 
				
						e.printStackTrace();
						
					}}
				}).start();
				break;
				
	case R.id.delete_button:
		// Deletion starts only after the confirmation dialog in deleteMicBlog.
		deleteMicBlog();
		break;
		

			case R.id.forward_button:
				
				
				Intent intent = new Intent(PointDetailBlogActivity.this,
						ForwardBlogActivity.class);
				
				// Uses the same test for a forward as the display code. A plain post sends an
				// empty text and only its blogId.
				if (wbPoint.getParentId()==null 
						|| "".equals(wbPoint.getParentId())
						|| "0".equals(wbPoint.getParentId()) || wbPoint.getParent() == null) {
					intent.putExtra("text", "");
					intent.putExtra("blogId", wbPoint.getBlogId());
				} else {		
					String name = wbPoint.getName();
					String bef = wbPoint.getText().trim();
					// The forwarder's name is put in front unless the text already starts with it.
					// For example, name "A" and text " x " give "@Ax".
					if(bef.startsWith("@"+name)){
						intent.putExtra("text", bef);
					}else{
						intent.putExtra("text", "@"+name+bef);
					}
				
					intent.putExtra("parentBlogId", wbPoint.getParent().getParentBlogId());//父blogId
					intent.putExtra("blogId", wbPoint.getBlogId());
				}
				startActivity(intent);

				break;

			case R.id.comment_button:
				Intent commentIt = new Intent(PointDetailBlogActivity.this,
						CommentBlogActivity.class);
				// 转发内容处理 开始
				if(wbPoint.getParentId()!= null && !("".equals(wbPoint.getParentId()))&& !("0".equals(wbPoint.getParentId())) && wbPoint.getParent() != null){
					commentIt.putExtra("userId", userId);//用户id
					commentIt.putExtra("blogId", wbPoint.getBlogId());//微博id
					commentIt.putExtra("parentBlogId", wbPoint.getParent().getParentBlogId());
					commentIt.putExtra("forwardText", "@"+ username.getText().toString().trim()+"  "+wbPoint.getText().toString().trim());
				}else {
					commentIt.putExtra("userId", userId);//用户id
					commentIt.putExtra("blogId", wbPoint.getBlogId());//微博id
					commentIt.putExtra("forwardText", "@"+ username.getText().toString().trim()+ "  " +wbPoint.getText().toString().trim());

				}
	
				// 转发内容处理结束

				startActivity(commentIt);

				break;
			case R.id.addresslinearLayout:
				
				// The site lookup is keyed by blogId, so it can't run without one.
				if(blogId==null||"".equals(blogId)){
					Toast.makeText(PointDetailBlogActivity.this, "获取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(new Runnable() {
						public void run() {
							BlogPointManager blogPointManager = new BlogPointManager();
							// Fetching and JSON parsing run on a worker thread; handler.post then
							// brings the UI work back to the main thread.
							final BlogSite blogSite = JSONUtil.getBlogSite(blogPointManager.getBlogSiteByMicroBlogID(blogId, PointDetailBlogActivity.this));
							handler.post(new Runnable() {
								public void run() {
									if(blogSite==null){
										Toast.makeText(PointDetailBlogActivity.this, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
									}else{
										String lat = blogSite.getY();
										String lon = blogSite.getX();
										// A missing, empty or literal "null" coordinate makes the
										// tap do nothing at all.
										if(lat==null||lon==null||"".equals(lat)||"".equals(lon)||"null".equals(lat) ||"null".equals(lon) ){
										}else{
							
											// Switches the current MainActivity to its online-map
											// page before bringing it forward.
											MainActivity mainActivity = (MainActivity)ApplicationContext.getCurrentContext("currentContext");
											mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
											mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
											// Degrees are scaled by one million and cut to int.
											// For example, "39.9" becomes 39900000.
											Double latDouble = Double.valueOf(lat)*1E6;
											Double lonDouble = Double.valueOf(lon)*1E6;
											int zoom = 18;
											Intent intent1 = new Intent();
											intent1.setClass(PointDetailBlogActivity.this, MainActivity.class);
											intent1.putExtra("latDouble", latDouble.intValue());
											intent1.putExtra("lonDouble", lonDouble.intValue());
											intent1.putExtra("zoom", zoom);
							
											// The same coordinates are also stored as shared
											// attributes alongside the Intent extras.
											ApplicationContext.setAttribute("latDouble", latDouble.intValue());
											ApplicationContext.setAttribute("lonDouble", lonDouble.intValue());
							
											// The map receives a one-item list holding this post's
											// point, with point type "1".
											List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
											BlogPoint blogPoint = new BlogPoint();
											blogPoint.setPointId(wbPoint.getPointId());
											blogPoint.setPointType("1");
											blogPoint.setY(lat);
											blogPoint.setX(lon);	
											mBlogPointLst.add(blogPoint);
											ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);
							
											ApplicationContext.setAttribute("mapZoom", 15);
											ApplicationContext.setAttribute("isShowMsg", "yes");
											// CLEAR_TOP brings the existing MainActivity forward
											// and removes the activities above it, including this
											// one.
											intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent1);
										}
									}
								}
							});
						}
					}).start();
				}
				
				break;
			// Request code 1; whatever PersonalDetailActivity returns is relayed by
			// onActivityResult.
			case R.id.userPortrait:
				Intent detailIt = new Intent(PointDetailBlogActivity.this,
						PersonalDetailActivity.class);
				detailIt.putExtra("targetId", targetId);
				
				
				if(isAttention){
					isFocus = "1";
				}else {
					isFocus = "0";
				}
				
				detailIt.putExtra("isFocus", isFocus);
				detailIt.putExtra("position", position);
				detailIt.putExtra("fansCount", fansCount);
				detailIt.putExtra("childPosition", childPosition);
				detailIt.putExtra("groupPosition", groupPosition);
				
				// Flag 0 is not forwarded; the receiving activity then sees the flag extra as
				// absent.
				if(flag != 0 ) {
					detailIt.putExtra("flag",flag);
				}
				Log.i("debug","aaaaaaaaaaaaaaa55555555555555555555555aaaaaaa");
				startActivityForResult(detailIt,1);
				break;

			case R.id.attentiond_user:// 判断我们是否关注当前用户
				boolean netConnection1 = LocationUtil.checkNetWork(PointDetailBlogActivity.this);//验证网络是否连接
				// The dialog is shown before the network check, so both branches can dismiss it.
				attentionProgressDialog = ProgressDialog.show(PointDetailBlogActivity.this, null,getResources().getText(R.string.wait_title), true);
				if(!netConnection1){
					attentionProgressDialog.dismiss();
					Toast.makeText(PointDetailBlogActivity.this, "网络连接异常,请确认已开启网络", Toast.LENGTH_LONG).show();
				}else{
					// The current follow state decides the action: followed means unfollow,
					// otherwise follow.
					if (isAttention) {//点击解除关注
					
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String url = context.getResources().getString(
											R.string.urlConnection)
											+ context.getResources().getString(
													R.string.deleteFocus);
									Map<String, String> httpParams = new HashMap<String, String>();
									// The user id is read again here and shadows the field inside
									// this thread.
									String userId = LoginMessage
											.getCurrentUserInfo(PointDetailBlogActivity.this)
											.getId();
									httpParams.put("userId", userId);
									httpParams.put("targetId", targetId);
									responsCode = MyHttpUtil
											.getStringByGet(url, httpParams, 20000);

								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();  
									msg.what = 8;  
									handler.sendMessage(msg); 
								
									
								}
								// Only the reply "1" counts as unfollowed: isAttention is cleared
								// and case 14 swaps the icon. Any other reply leads to case 13.
								if ("1".equals(responsCode)) {
									isAttention = false;
									Message msg = new Message();  
									msg.what = 14;  
									handler.sendMessage(msg);  
								} else {
									Message msg = new Message();  
									msg.what = 13;  
									handler.sendMessage(msg);  
							
								}
							}
						}).start();
						
					} 
					else {//点击添加关注
						new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> httpParams = new HashMap<String, String>();
								httpParams.put("userId", userId);
								httpParams.put("targetId", targetId);
								String forwardUrl = getResources().getString(R.string.urlConnection)+getResources().getString(R.string.focus);
								try {
									resultString = MyHttpUtil.getStringByGet(forwardUrl, httpParams, 20000);
									// Only "0" counts as failure (case 9). Any other reply,
									// including null, sets isAttention and leads to case 10.
									if ("0".equals(resultString)) {
										// 关注失败

										Message msg = new Message();  
										msg.what = 9;  
										handler.sendMessage(msg);  
										
									} else {
										isAttention = true;
										Message msg = new Message();  
										msg.what = 10;  
										handler.sendMessage(msg);  

									}

								} catch (Exception e) {
									Message msg = new Message();  
									msg.what = 8;  
									handler.sendMessage(msg);  
								
									e.printStackTrace();
								}
							}
						}).start();
				
					}
					
				}
				break;

			case R.id.itemImagePic:
				// Both image views share imageUrl, which stays null until a download thread has
				// started; before that a tap does nothing.
				if(imageUrl != null && !"".equals(imageUrl)) {
					Intent itent = new Intent(PointDetailBlogActivity.this, PicViewActivity.class);
					itent.putExtra("imageUrl", imageUrl);
					startActivity(itent);
				}
				break;
			case R.id.parentImageView:
				if(imageUrl != null && !"".equals(imageUrl)) {
					Intent itent = new Intent(PointDetailBlogActivity.this, PicViewActivity.class);
					itent.putExtra("imageUrl", imageUrl);
					startActivity(itent);
				}
				break;

			// The flag checks are separate ifs, and each match sets its result and finishes. The
			// final else-if uses isFinishing() to fall back to result 2 only when nothing matched.
			// For example, the default flag 1 ends with setResult(2); flag 9 finishes with no
			// result.
			case R.id.back2list: // 点返回列表
				if(flag==30){
					
					finish();
				}
				if(flag==31){
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					setResult(31, data);
					finish();
				}
				if (flag==1011) {
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					// isChange is true when the follow state differs from the one at opening. For
					// example, opened followed and then unfollowed gives true.
					if(staticBoolean == isAttention){
						data.putExtra("isChange", false);
					}else{
						data.putExtra("isChange", true);
					}
					setResult(2, data);
					finish();
				}
				if (flag==1022) {
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					setResult(3, data);
					finish();
				}
				if (flag==1023) {
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					Log.i("Log", String.valueOf(fansCount));
					// Sent as a String, not an int, after any change made by cases 10 and 14.
					data.putExtra("fansCount", String.valueOf(fansCount));
					setResult(3, data);
					finish();
				}
				if (flag==1024) {
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					setResult(3, data);
					finish();
				}
				if (flag==7) {
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("groupPosition", groupPosition);

					data.putExtra("isAttention", isAttention);
					Log.i("Log","finish");
					setResult(1, data);
					finish();
				}
				if(flag==6){
				
					Intent data = new Intent();

					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					setResult(3, data);
					finish();
				}
				if(flag==8){
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					setResult(3, data);
					finish();
				}
				if(flag==9){
					
					finish();
				}else if (!isFinishing()) {
					
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("attentionUser", isAttention);
					setResult(2, data);
					finish();
				}
				break;

			// The comment list is keyed by this post's id and its owner's id.
			case R.id.btnCommentList:// 评论列表
				Intent commentIntent = new Intent();
				commentIntent.setClass(PointDetailBlogActivity.this,
						CommentListActivity.class);
				commentIntent.putExtra("blogId", wbPoint.getBlogId());// 当前要回复微博id
				commentIntent.putExtra("userId", wbPoint.getOwnerId());// 当前微博的发布用户
				startActivity(commentIntent);
				break;

			// Opens a new-post screen for the same point with request code 1; its result goes
			// through onActivityResult.
			case R.id.d_addTwitter:// 新增一条微博
				Intent newIntent = new Intent(PointDetailBlogActivity.this,
						NewBlogActivity.class);
				newIntent.putExtra("pointId", pointId);
				newIntent.putExtra("title", wbPoint.getTitle());
				Log.i("debug","newBlog pointDetailActivity + pointId"+pointId);
				startActivityForResult(newIntent,1);
				break;
			   }
		}

		private void havingIn(String name, String bef) {
			
		}
	}

	/**
	 * 处理后台线程发来的消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  	
			switch (msg.what) {
			case 1:
				if (attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "关注好友失败", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if (attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "关注好友成功", Toast.LENGTH_LONG).show();
				isFocus = "1";
				break;
				
			//转发Case	
			case 3:
				if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "转发失败", Toast.LENGTH_LONG).show();
				break;
			case 4:
				if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "转发成功", Toast.LENGTH_LONG).show();
				break;
				
		//收藏Case
			case 5:
				// Cases 5 and 6 answer the collect request; they close loginProgressDialog, which
				// by then has usually been dismissed already.
				if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
				break;
			case 6:
				if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
				break;
				
		//显示微博图片
			case 7:
				if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
				// Case 7 shows the own-post thumbnail that the download thread left in tempBitmap.
				textImage.setVisibility(View.VISIBLE);
				textImage.setImageBitmap(tempBitmap);
				break;
		//网络请求异常
			case 8:	
				
				// Case 8 comes from collect, follow or unfollow, so both dialogs are closed, since
				// either may be open.
				if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
				if (attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
				
				Toast.makeText(PointDetailBlogActivity.this, "由于网络原因，请重新尝试", Toast.LENGTH_LONG).show();
			
				break;
			case 9:
				if (attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "关注好友失败", Toast.LENGTH_LONG).show();
				
				break;	
			case 10:
				
				if(attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
				// fansCount is changed only for flag 1023, the only flag whose exit sends
				// fansCount back.
				if(flag==1023){
				fansCount++;
				}
				Toast.makeText(PointDetailBlogActivity.this, "关注好友成功", Toast.LENGTH_LONG).show();
				attentiond_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_attention_pic));	
				isFocus = "1";
				break;
			
		    case 11:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	userPortrait.setImageBitmap(bitmap);
		    	break;
		    case 12:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	Toast.makeText(PointDetailBlogActivity.this, "此微博已收藏", Toast.LENGTH_LONG).show();
		    	// The button is disabled and restyled, so the post can't be collected again from
		    	// this screen.
		    	collect_button.setClickable(false);
		    	collect_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.iscollection_bg));
		    	break;
		    case 13:
		    	if (attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
				Toast.makeText(PointDetailBlogActivity.this, "取消关注好友失败", Toast.LENGTH_LONG).show();
				
				break;
		    case 14:
		    	
		    	if (attentionProgressDialog!=null) {
					attentionProgressDialog.dismiss(); // 关闭
				}
		    	// The fansCount > 0 check keeps the count from dropping below zero. For example, a
		    	// count of 0 stays 0.
		    	if(flag==1023 && fansCount > 0){
		    		fansCount--;
		    	}
				Toast.makeText(PointDetailBlogActivity.this, "取消关注好友成功", Toast.LENGTH_LONG).show();
				attentiond_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.addattention_pic));	
				isFocus = "0";
			
				break;
		    case 15: 
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	textImage.setVisibility(View.GONE);
		    	Toast.makeText(PointDetailBlogActivity.this, "获取图片失败", Toast.LENGTH_LONG).show();
		    	break;
		    	
		    case 16:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	parentImageView.setVisibility(View.VISIBLE);	
				parentImageView.setImageBitmap(tempBitmap);
				break;
		    case 17:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	parentImageView.setVisibility(View.GONE);
		    	Toast.makeText(PointDetailBlogActivity.this, "获取图片失败", Toast.LENGTH_LONG).show();
		    	break;
		    	
		    case 18:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	Toast.makeText(PointDetailBlogActivity.this, "删除微博成功", Toast.LENGTH_LONG).show();
		    	
				// After a delete, flag 30 gives result 30, flag 7 gives result 1 with
				// operationFlag "1", and flag 9 gives result 5. Any other flag finishes without
				// setting a result.
				if(flag==30){
					Log.i("log", "flag ===== 30");
					Intent data = new Intent();
					data.putExtra("position", position);
					Log.i("Log","finish");
					setResult(30, data);
					finish();
				}
		    	if(flag==7){
		    	
					Intent data = new Intent();
					data.putExtra("position", position);
					data.putExtra("groupPosition", groupPosition);
					data.putExtra("isAttention", isAttention);
					data.putExtra("operationFlag", "1");
					Log.i("Log","finish");
					setResult(1, data);
					finish();
				}
		    	if(flag==9){
		    	
					Intent data = new Intent();
					data.putExtra("position", position);
					Log.i("Log","finish");
					setResult(5, data);
					finish();
				}else{
					finish();
				}
		    	break;
		    	
		    case 19:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	Toast.makeText(PointDetailBlogActivity.this, "删除微博失败", Toast.LENGTH_LONG).show();
		    	break;
		    case 20: 
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	// The listener is also removed, so tapping the hidden view does nothing.
		    	textImage.setVisibility(View.GONE);
		    	textImage.setOnClickListener(null);
		    	Toast.makeText(PointDetailBlogActivity.this, "获取图片失败", Toast.LENGTH_LONG).show();
		    	break;
		    case 21:
		    	if (loginProgressDialog!=null) {
					loginProgressDialog.dismiss(); // 关闭
				}
		    	parentImageView.setVisibility(View.GONE);
		    	parentImageView.setOnClickListener(null);
		    	Toast.makeText(PointDetailBlogActivity.this, "获取图片失败", Toast.LENGTH_LONG).show();
		    	break;
			}
		}
    };
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK maps flag to results the same way as the back button, but 30 has no branch here and
		// 31 is checked last in the else-if. BACK is consumed by returning true. For example, flag
		// 30 ends with setResult(2).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当点击了返回键时
			// 详细微博界面返回
			
			if (flag==1011) {
			
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				if(staticBoolean == isAttention){
					data.putExtra("isChange", false);
				}else{
					data.putExtra("isChange", true);
				}
				setResult(2, data);
				finish();
			}
			if (flag==1022) {
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				setResult(3, data);
				finish();
			}
			if (flag==1023) {
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				Log.i("Log", String.valueOf(fansCount));
				data.putExtra("fansCount", String.valueOf(fansCount));
				setResult(3, data);
				finish();
			}
			if (flag==1024) {
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				setResult(3, data);
				finish();
			}
			if (flag==7) {
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("groupPosition", groupPosition);
				data.putExtra("isAttention", isAttention);
				Log.i("Log","finish");
				setResult(1, data);
				finish();
			}
			if(flag==6){
			
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				setResult(3, data);
				finish();
			}
			if(flag==8){
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				setResult(3, data);
				finish();
			}
			if(flag==9){
				
				finish();
			}
			if(flag==31){
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				setResult(31, data);
				finish();
			}else if (!isFinishing()) {
				
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("attentionUser", isAttention);
				setResult(2, data);
				finish();
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 处理子界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on the child's resultCode, not the requestCode: a known code is turned into
		// this activity's own result and the screen finishes, while any other code leaves it open.
		switch (resultCode) {
		case 1:
			setResult(1);
			Log.i("debug", "aaaaaaaaaaaaaaaaaaaaaa");
			finish();
			break;
		case 6:
			// The child's data is passed through unchanged, so its extras reach this activity's
			// caller.
			setResult(3, data);
			finish();
			break;
			
		case 7:
			// Result 7 is relayed as result 1 with position added to the child's data.
			data.putExtra("position", position); // the search row this post was opened from
			setResult(1, data);
			finish();
			break;
		case 8:
			setResult(3, data);
			finish();
			break;
		case 9:	
			Log.i("Log","niao");
			setResult(5, data);
			finish();
			break;
		case 1011:
			setResult(2, data);
			finish();
			break;
		case 1022:
			setResult(3, data);
			finish();
			break;
		case 1023:
			setResult(3, data);
			finish();
			break;
		case 1024:
			setResult(3, data);
			finish();
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * Returns the body of a GET request, or null when the status is not 200; it sets only a
	 * connect timeout.
	 */
	private byte[] ImageToDate(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		byte[] data = null;
		if (conn.getResponseCode() == 200) {
		InputStream inStream = conn.getInputStream();
		data = StreamToolByte(inStream);
			
		}
		return data;
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1. For example, 2500 bytes might
	 * come as 1024, 1024 and 452. The finally closes the input even when a read throws.
	 */
	private byte[] StreamToolByte(InputStream inStream) throws IOException {
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();// 存储内存块
		byte[] buffer = new byte[1024];
		try {
		while (true)
		{
			int len = inStream.read(buffer);
					if (len == -1)
						break;
					outStream.write(buffer, 0, len);
		}
		} finally {
		inStream.close();
		}
		return outStream.toByteArray();
	
	}

	
	
	/**
	 * 删除微博
	 */
	public void deleteMicBlog(){

		// The deletion runs only from the confirmation's positive listener; the null listener
		// means the other button does nothing.
		MessageBox.show(this, "确定要删除当前微博吗?",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> delParams = new HashMap<String, String>();
						Log.d("blogId", wbPoint.getBlogId()+"****************delete *******************");
						delParams.put("blogId", wbPoint.getBlogId());
						
						String url = getResources().getString(R.string.urlConnection)+getResources().getString(R.string.deleteBlogAction);
						try {
							String result = MyHttpUtil.getStringByGet(url, delParams, 20000);
							Log.i("blogId", "dddddd *********result= "+result);
							// The reply "0" means failure (case 19). Any other reply, including
							// null, leads to case 18, which returns a result that depends on flag
							// and finishes.
							if ("0".equals(result)) {
								
								Log.i("blogId", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa result ="+result);
								Message msg = new Message();  
								msg.what = 19;  
								handler.sendMessage(msg);  
							}else {
								
								Log.i("blogId", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb result ="+result);
								Message msg = new Message();  
								msg.what = 18;  
								handler.sendMessage(msg); 
							}
						} catch (Exception e) {
							
							// An exception here is only logged, and no handler case is sent.
							Log.i("blogId", "cccccccccccccccccccccccccccccccccccccc");
							e.printStackTrace();
						}
					
					}
				}).start();
				
			}}, null);
		

	}
	
}
