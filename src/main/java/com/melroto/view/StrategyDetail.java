/*
 * Shows one experience entry, passed in as a serialized TravelGeoPoint under the "strategyDetail"
 * extra, and fills the nickname, time, place, text and avatar views from it. For type "1" entries,
 * onCreate shows a progress dialog and starts a worker thread that downloads and scales the
 * picture into tempBitmap. The worker then posts a message code to the handler, which runs on the
 * main thread, closes the dialog and shows either the picture or an error image. The two comment
 * buttons pass trackPointId on to the comment screens.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.TravelGeoPoint;
import com.melroto.model.UserInfo;
import com.melroto.util.LocationUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 经验行迹--详细---------功能
 */
public class StrategyDetail extends Activity {
	private ImageView   contentImage; // 图片视频 ImageView
	/**
	 * Written by the worker thread before it sends code 16, so the handler reads it only after the
	 * message has arrived.
	 */
	private Bitmap  	tempBitmap;   //用于获取线程传回来的图片
	/**
	 * Set only when the entry extra is present; otherwise the comment buttons send null.
	 */
	private String 		trackPointId; //此条攻略（经验）ID
	private UserInfo 	currentUserInfo;	//当前用户的UserInfo对象
	private WebImageView headImage; //头像
	private TextView 	strategyNickName; //昵称
	private TextView 	strategyTime; //时间
	private TextView 	strategyLocation; //地点
	private TextView 	strategyContent; //经验攻略内容
	TravelGeoPoint 		travel; //GeoPoint对象，实现序列化接口
	String 				imageUrl; //图片视频 URL
	ProgressDialog 		loginProgressDialog; //进度条
	public LinearLayout strategyLayout; //经验攻略布局
	/**
	 * Server prefix that is put in front of the poster's relative avatar path.
	 */
	public String 		urlConnection; // 网络连接域名

	/**
	 * Handler对象，用于线程消息传递
	 */
	private Handler handler = new Handler() {
		// Code 16 means the scaled bitmap is ready, 17 means an exception or a non-200 reply, and
		// 21 means createBitmap returned null; 17 and 21 both show imgerr and a toast.
		public void handleMessage(Message msg) { // 重写handleMessage方法来处理接收到的消息，并根据不同的消息来完成不同的UI。
			super.handleMessage(msg);
			switch (msg.what) {

			case 16:
				// The dialog is created only in the type "1" download branch, which is also the
				// only place these codes are sent.
				loginProgressDialog.dismiss(); // 图片加载成功后关闭进度条
				contentImage.setImageBitmap(tempBitmap); // 加载图片
				break;

			case 17:
				loginProgressDialog.dismiss(); // 图片加载失败关闭进度条
				contentImage.setImageResource(R.drawable.imgerr);
				Toast.makeText(StrategyDetail.this,"获取图片失败", Toast.LENGTH_LONG).show();
				break;

			case 21:
				loginProgressDialog.dismiss(); // 图片加载失败关闭进度条
				contentImage.setImageResource(R.drawable.imgerr);
				Toast.makeText(StrategyDetail.this,"获取图片失败", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 重写onCreate()方法进行加载
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_detail); // 加载固定的布局文件strategy_detail
		currentUserInfo = LoginMessage.getCurrentUserInfo(StrategyDetail.this); // 获取当前用户的detail
		urlConnection = getString(R.string.urlConnection); // 获取网络连接的字符固定串
		Button backButton = (Button) findViewById(R.id.strategy_back2list); // 找到返回按钮Id、布局Id
		strategyLayout = (LinearLayout) findViewById(R.id.strategy_linear_layout);

		// 返回列表事件
		backButton.setOnClickListener(new View.OnClickListener() { // 为返回按钮设置响应事件
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		headImage = (WebImageView) findViewById(R.id.strategy_userPortrait); // 头像
		strategyNickName = (TextView) findViewById(R.id.strategy_userName); // 昵称
		strategyTime = (TextView) findViewById(R.id.strategy_dateText); // 时间
		strategyLocation = (TextView) findViewById(R.id.strategy_titleText); // 地点
		strategyContent = (TextView) findViewById(R.id.strategy_blogItemText); // 攻略内容
		contentImage = (ImageView) findViewById(R.id.strategy_ImagePic);

		// 模块传值
		Intent intent = getIntent(); 
		// Null when the extra is absent; then every view keeps its layout default and only the
		// comment buttons are wired.
		travel = (TravelGeoPoint) intent.getSerializableExtra("strategyDetail"); // 获取ID和攻略行迹详细信息

		if (travel != null) {

			// The avatar becomes clickable only for another user's entry. If friendID is "" and
			// the user's own id is not "", the listener is still set and the click opens the
			// user's own page without isFocus.
			if (travel.getFriendID() != null
					&& !currentUserInfo.getId().equals(travel.getFriendID())) { // 判断当前用户是不和本条微博的人相同
				// 判断用户id是不是为空或者相同
				headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) { // 响应点击事件
						Intent intent = new Intent(StrategyDetail.this,
								PersonalDetailActivity.class);
						String targetId = travel.getFriendID();
						if (targetId == null || "".equals(targetId)) {
							intent.putExtra("targetId",
									currentUserInfo.getId());
						} else {
							intent.putExtra("targetId", targetId);
							intent.putExtra("isFocus", "1"); // 页面的标识
						}
						startActivity(intent);
					}
				});
			}

			String userId = travel.getFriendID(); // 获取发布者ID
			String userName = travel.getNickName(); // 获取昵称信息
			// A blank nickname falls back to the user's login name for their own entry, and to ""
			// for anyone else.
			if (userName == null || "".equals(userName)) {
				if (userId != null && userId.equals(currentUserInfo.getId())) {
					userName = currentUserInfo.getLoginName();
				} else {
					userName = "";
				}
			}
			strategyNickName.setText(userName); // 初始化昵称信息

			String createTime = travel.getCreateTime(); // 获取时间信息
			if (createTime == null) {
				createTime = "";
			}
			strategyTime.setText(createTime); // 初始化时间信息
			imageUrl = travel.getFileUrl(); // 获取微博图片

			// Types "0" and empty clear the layout background, "1" is a picture, "2" is video and
			// "3" is audio; any other value leaves the layout defaults.
			String type = travel.getType(); // 根据类型显示不同的内容
			if (type == null || "".equals(type)) {
				this.strategyLayout.setBackgroundDrawable(null);
			}

			if ("0".equals(type)) {
				this.strategyLayout.setBackgroundDrawable(null);
			}

			if ("1".equals(type)) { //图片类型
				if (imageUrl == null || "".equals(imageUrl)) { //为空就显示，图片不存在时的提示图片
					contentImage.setImageResource(R.drawable.picture_losser);
				} else {
					contentImage.setOnClickListener(new View.OnClickListener() { //响应点击事件
					public void onClick(View arg0) {
							// imageUrl is a field, so it is checked again at click time before
							// PicViewActivity is opened.
							if (imageUrl != null && !"".equals(imageUrl)) {
								Intent itent = new Intent(StrategyDetail.this,PicViewActivity.class);
								itent.putExtra("imageUrl", imageUrl);
								startActivity(itent); //页面跳转
							}
						}
					});

					// The dialog is shown before the network check, so both the offline branch and
					// every worker outcome must dismiss it.
					loginProgressDialog = ProgressDialog.show(this,"",getResources().getText(R.string.wait_to),true); // 启动进度条的旋转功能
					// When offline no thread starts, so contentImage keeps whatever the layout
					// set.
					if (!LocationUtil.checkNetWork(StrategyDetail.this)) { // 检查网络连接
						loginProgressDialog.dismiss();
						Toast.makeText(StrategyDetail.this, "网络连接异常,请确认已开启网络", Toast.LENGTH_LONG).show();
					} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							URL url;
							HttpURLConnection conn = null;
							try {
								Log.i("Log", imageUrl);
								url = new URL(imageUrl);
								conn = (HttpURLConnection) url.openConnection();
								// Both limits are 5000 ms; a timeout throws into the catch block
								// and results in code 17.
								conn.setConnectTimeout(5 * 1000);
								conn.setReadTimeout(5 * 1000);
								conn.setRequestMethod("GET");
								// Any non-200 status is turned into an exception so that it takes
								// the same code 17 path.
								if (conn.getResponseCode() == 200) {
									InputStream isImage = conn.getInputStream();
									byte[] data = StreamToolByte(isImage);

									// decodeByteArray gives null for bytes it cannot decode; the
									// getWidth call below then throws, and the catch sends code
									// 17.
									Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
									int height = 170;
									int width = 170;

									// 得到图片的宽，高
									int bitWidth = bitmap.getWidth();
									int bitHeight = bitmap.getHeight();

									// 设置想要的大小
									int newWidth = width;
									int newHeight = height;

									// 计算缩放比例
									float scaleWidth = ((float) newWidth) / bitWidth;
									float scaleHeight = ((float) newHeight) / bitHeight;

									// 取得想要缩放的matrix参数
									Matrix matrix = new Matrix();
									matrix.postScale(scaleWidth, scaleHeight);

									// 得到新的图片
									tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight,matrix, false);
									if (tempBitmap == null) {
										Message msg = new Message();
										msg.what = 21;
										handler.sendMessage(msg);
									}

									Message msg = new Message();
									msg.what = 16;
									handler.sendMessage(msg);
								} else {
									throw new RuntimeException("请求url失 败");
								}

							}
							catch (Exception e) {
								Message msg = new Message();
								msg.what = 17;
								handler.sendMessage(msg);
								e.printStackTrace();
							}
							finally {
								// Runs on success and on failure, so the connection is always
								// released.
								if (conn != null) {
									conn.disconnect();
								}
							}

						}

						//  将InputStream转换成byte数组
						private byte[] StreamToolByte(InputStream inStream) throws IOException {
							// Copies the stream in 1024-byte chunks until read returns -1, and
							// closes the input stream even when a read fails.
							ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int len = -1;
							try {
								while ((len = inStream.read(buffer)) != -1) {
									outSteam.write(buffer, 0, len);
								}
							} finally {
								inStream.close();
							}
							return outSteam.toByteArray();
						}

					}).start();
					}

				}
			}

			if ("2".equals(type)) { //视频类型
				contentImage.setImageResource(R.drawable.record_video_exist); //设置视频提示图片，表示录像
				if (type == null || "".equals(type)) {
				}
			}
			if ("3".equals(type)) { //录音类型
				contentImage.setImageResource(R.drawable.record_sound_exist); //设置录音提示图片，表示音频
				if (type == null || "".equals(type)) {
				}
			}

			String site = travel.getSite(); //获取地点信息
			// A missing place or text is shown as an empty string rather than null.
			if (site == null) {
				site = "";
			}
			strategyLocation.setText(site); //初始化地点信息

			String text = travel.getText(); //获取经验攻略内容
			if (text == null) {
				text = "";
			}
			strategyContent.setText(text); //初始化经验攻略内容

			String iconUrl = travel.getFriendIconUrl(); //获取头像网络连接信息
			trackPointId = travel.getTrackPointId(); //获取经验攻略ID信息

			String targetId = travel.getFriendID(); // 获取发布者ID
			// With no poster ID, the user's own icon URL is used as it is; otherwise the relative
			// path is appended to the server prefix. imgerr is passed as the second argument in
			// both cases.
			if (targetId == null || "".equals(targetId)) { //没有发布者ID时，显示本人的头像信息
				headImage.setImageconnUrl(currentUserInfo.getIconUrl(),R.drawable.imgerr);
			} else {

				StringBuffer iconURL = new StringBuffer();
				iconURL.append(urlConnection).append(iconUrl);
				headImage.setImageconnUrl(iconURL.toString(),R.drawable.imgerr);
			}
		}

		//评论功能    按钮响应事件
		Button comment = (Button) findViewById(R.id.strategy_c_btn);
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) { // 按钮响应方法
				Intent intent = new Intent(StrategyDetail.this,CommentStrategy.class); 
				// Sends the entry ID that was read from the extra, which is null if no entry was
				// passed in.
				intent.putExtra("trackPointId", trackPointId);
				startActivity(intent);
			}
		});

		//评论列表功能     评论列表   按钮响应
		Button commentList = (Button) findViewById(R.id.strategy_clist_Btn);
		commentList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StrategyDetail.this,CommentListStrategy.class);
				intent.putExtra("trackPointId", trackPointId);
				startActivity(intent);
			}
		});
	}
}
