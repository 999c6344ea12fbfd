/*
 * Lets a signed-in user write a short post for a point of interest, optionally attach a cropped
 * picture from the camera or gallery, and publish it to the app's server as a multipart POST.
 * onCreate wires the views, starts a background lookup that fills the place field from latitude
 * and longitude extras, and builds a one-group expandable list of external services. The check
 * state of that list is kept in expandMap and in the pending-sync set sysDate. Picture results
 * arrive in onActivityResult, which saves the bitmap as a PNG under CAMERA_DATA and records it in
 * currentImageFile. The publish thread reports back through handler message codes; on success the
 * handler forwards the text and picture to each service left in sysDate, then shows the microblog
 * screen and finishes.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;
import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.model.NewBlogByPoint;
import com.melroto.model.OAuth;
import com.melroto.model.Send_weibo_api;
import com.melroto.util.ConfigUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "unused"})
public class NewBlogActivity extends Activity {
	private Context context;
	private EditText editText;
	private CheckBox p_checkbox;
	private ImageView textImage;
	private CheckBox attentionCheckBox;
	private Intent intent;
	private ExpandableListView expandList;
	private TextView wordCount;
	private ListView aListView;
	private ProgressDialog newBlogProgressDialog;
	//判断字数是否合法的标志
	private int editTextNum;
	// Characters left in the place field out of 15, recomputed by its TextWatcher on every change;
	// a negative value makes the publish button refuse to post.
	private int addressnum;
	// 兴趣点id
	private String pointId;
	// 客户id
	private String userId;
	private String title;
	// Replaced by LocationUtil.getAddressInfoByString when the location task ends; only indexes 1
	// to 3 are read, preferring 3, then 2, then 1, for the place field.
	private String[] addressStrArray= new String[4];
	// Server base URL from resources; the publish thread appends the newWeiBo path string to it.
	private String urlConnection;
	// Trimmed post text captured on the main thread just before the publish thread starts, so the
	// thread posts that snapshot.
	private String weiboText;
	// Underscore-separated codes of bound services from preferences; for example "sina_qq" yields
	// sina and qq. It is reread each time a child row is built.
	private String msynDate;
	// 待同步的微博
	private Collection<String> sysDate;
	// group and child are parallel lists: group i is a header label and child i holds that
	// header's item names, both filled by addInfo.
	private List<String> group;
	private List<List<String>> child;
	//alertDialog对话框类
	private AlertDialog.Builder builder;
	// Picture-source dialog, kept in a field so the list item listener can dismiss it.
	AlertDialog malertDialog;
	//屏幕宽高
	private int width;
	private int height;
	//拍照图片所存路径
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	// PNG copies of cropped or picked bitmaps are saved here; onCreate creates the directory.
	private static final File CAMERA_DATA = new File(Environment.getExternalStorageDirectory() + "/DCIM/DATA");
	//系统图片文件
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	File myFile;
	// Static, so it is shared by every NewBlogActivity. It is reset when the screen opens and after a
	// successful publish, or the next new post would upload the previous picture.
	private static File currentImageFile;
	// 拍摄的照片文件
	private File mCurrentPhotoFile;
	private EditText pointAddress;
	private Send_weibo_api sapi;
	// Service code to check state: true for codes bound when the screen opens, false once the user
	// unchecks. getChildView reads it to decide whether a rebuilt row is checked again.
	Map<String, Boolean> expandMap = null;
	// Scratch field reused by getChildView: it first holds the row's display name, then the
	// service code that name maps to.
	private String string;
	private String baseString;
	// SimpleAdapter key; paired with to, so each map's text value lands in R.id.text.
	private String[] from = { "text" };
	
	/**
	 * 系统图片标识
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// Request code for the crop started by startPhotoZoom, handled as a finished crop in
	// onActivityResult.
	public static final int PHOTORESOULT = 3;// 结果

	/**
	 * 对图片进行剪辑
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop action for a square 300 by 300 crop of the given image; return-data
		// puts the bitmap in the result's data extra, which the PHOTORESOULT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	// 同步微博名称
	private String[] sysinfo = { "新浪", "腾讯", "网易", "搜狐", "开心", "人人" };
	// View id that receives the text value in each row of the picture-source list.
	private int[] to = { R.id.text };

	// Post length limit. editTextNum is num minus the text length, so 150 typed characters leave
	// -10 and publishing is refused.
	private int num = 140;

	//处理发布结果
	private Handler handler = new Handler() {
		
		//同步微博
		private void syncBlog(Collection<String> syncCodes) {
			// Runs on the main thread from the success case. For each code it points the shared
			// ConfigUtil at that service, picking the picture or text-only send URL by whether
			// currentImageFile is set, then loads that service's data. It calls sentContent last
			// because sentContent reads this same ConfigUtil state.
			Iterator<String> it = syncCodes.iterator();
			// One Send_weibo_api instance is shared by every sentContent call in this loop.
			sapi = new Send_weibo_api();
			Log.i("jzf","syncCodesSize======="+syncCodes.size());
			while (it.hasNext()) {
				// A code that matches none of the six branches is passed over.
				ConfigUtil con =ConfigUtil.getInstance();
				String aa=it.next();
				if (aa.equals("sina")) {
					Log.i("jzf", "sina");
					con.setCurWeibo("sina");
					if (currentImageFile != null) {
						Log.i("jzf",currentImageFile.getAbsolutePath());
						con.setCurSentUrl(ConfigUtil.Sina_sentpic_url);
					} else {
						con.setCurSentUrl(ConfigUtil.Sina_SentMsg_url);
					}
					con.initSinaData(); 
					sentContent();
				}
				if (aa.equals("qq")) {
					Log.i("jzf", "qq");
					con.setCurWeibo("qq");
					if (currentImageFile != null) {
						con.setCurSentUrl(ConfigUtil.qq_sentpic_url);
					}else {
						con.setCurSentUrl(ConfigUtil.qq_SentMsg_url);
					}
					con.initQqData();
					sentContent();
				}
				if(aa.equals("wangyi")) {
					Log.i("jzf","wangyi");
					con.setCurWeibo("wangyi");
					if(currentImageFile != null) {
						con.setCurSentUrl(ConfigUtil.wangyi_sentpic_url);
					}else {
						con.setCurSentUrl(ConfigUtil.wangyi_SentMsg_url);
					}	
					con.initWangyiData();
					sentContent();
				}
				if(aa.equals("sohu")) {
					Log.i("jzf","sohu");
					con.setCurWeibo("sohu");
					if(currentImageFile != null) {
						con.setCurSentUrl(ConfigUtil.sohu_sentpic_url);
					}else {
						con.setCurSentUrl(ConfigUtil.sohu_SentMsg_url);
					}	
					con.initSohuData();
					sentContent();
				}
				if(aa.equals("kaixin")) {
					Log.i("jzf","kaixin");
					con.setCurWeibo("kaixin");
					// Unlike the services above, kaixin has no picture URL choice:
					// Kaixin_SentMsg_url is set whatever currentImageFile holds.
					con.setCurSentUrl(ConfigUtil.Kaixin_SentMsg_url);
					con.initKaixinData();
					sentContent();
				}
				if(aa.equals("renren")) {
					Log.i("jzf","renren");
					con.setCurWeibo("renren");
					con.setCurSentUrl(ConfigUtil.Renren_SentMsg_url);
					con.initRenrenData();
					sentContent();
				}
			}
		}

		// 向同步网址发送内容
		private void sentContent() {
			// Reads the live editor text rather than weiboText. It picks the send call by the
			// service code set in syncBlog: qq and renren have their own methods, and every other
			// code goes to send_pic or send_weibo.
			String text = editText.getText().toString();
			Log.i("jzf","text="+text);
			OAuth oAuth=OAuth.getInstance();
			ConfigUtil con =ConfigUtil.getInstance();
			SharedPreferencesUtil sharedPre = SharedPreferencesUtil.getInstance();
			sharedPre.getAttribute(NewBlogActivity.this, con.getCurWeibo());
			Map<String,String> params=new HashMap<String, String>();
			String url=ConfigUtil.getInstance().getCurSentUrl();
			//qq发布的特殊性
			if(con.getCurWeibo().equals("qq")){
				if (currentImageFile != null) {
					sapi.QQsend_pic(text, con, oAuth,con.getCurSentUrl(), currentImageFile.getAbsolutePath());
				} else {
					sapi.QQsend_weibo(text, con, oAuth,con.getCurSentUrl());
				}
			}else if(con.getCurWeibo().equals("renren")){
				if (currentImageFile != null) {
					Log.i("jzf",currentImageFile.getAbsolutePath());
					sapi.RenrenSend_pic(text, oAuth,con.getCurSentUrl(), currentImageFile.getAbsolutePath());
				} else {
					sapi.RenrenSend_weibo(text, oAuth,con.getCurSentUrl());
				}
			}else{
				if (currentImageFile != null) {
					sapi.send_pic(text, oAuth,con.getCurSentUrl(), currentImageFile.getAbsolutePath());
				} else {
					sapi.send_weibo(text, oAuth,con.getCurSentUrl());
				}
			}
		}

		// Codes come from the publish thread: 2 when the server replied "0", 3 for "1", 5 for any
		// other reply, and 4 for an IOException. Each of cases 1 to 5 closes the progress dialog
		// before its toast.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();
				}
				Toast.makeText(NewBlogActivity.this, "照片不存在", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if(newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();
				}
				Toast.makeText(NewBlogActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				break;
			case 3: // 成功
				//然后发布微博到外围网站
				if(newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();
				}
				Toast.makeText(NewBlogActivity.this, "发布成功", Toast.LENGTH_LONG).show();
				// Sync runs on this thread before finish, using whatever codes are checked at this
				// moment.
				if(sysDate != null) {
					syncBlog(sysDate);
					Log.i("flag", "childPosition=" + String.valueOf(sysDate));
				}
				
				// MainActivity context registered under the key currentContext. When present, the
				// success path either switches its flipper to the microblog view or starts
				// MainActivity.
				Context mContext = ApplicationContext.getCurrentContext("currentContext");
				if(mContext != null) {//每次进入时，重新加载数据。
					String gotoMicro = getIntent().getStringExtra("gotoMicro");
					LogUtil.debug("打印"+"跳转日志:  -------------------"+gotoMicro);
					// The whole condition is true whenever gotoMicro is not exactly "1", whether
					// null, blank, "null" or another value; only "1" reaches the else branch,
					// which starts MainActivity with showIndex 2.
					if(gotoMicro==null || "".equals(gotoMicro)||"".equals(gotoMicro.trim())||"null".equals(gotoMicro) || !"1".equals(gotoMicro) ){//说明不是从微博跳转过来的。
						((MainActivity)mContext).getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_MICROBLOG);
						MyMicroBlogView micView = ((MainActivity)mContext).getMicroBlogView();
						// The first visit initialises the view with the context; later visits only
						// reload its data.
						if(!micView.isHasInit()){
							micView.init(mContext);
						}else{
							micView.initData();
						}
						((MainActivity)mContext).selectBottomMenu(((MainActivity)mContext).getLyotMicroBlog());
						((MainActivity)mContext).setCurrentIndex(ApplicationContext.VIEW_INDEX_MICROBLOG);
					}else{
						 //微博过来则跳转
						Intent intent = new Intent();
						intent.setClass(NewBlogActivity.this, MainActivity.class);
						intent.putExtra("showIndex", 2);
						startActivity(intent);
					}
					
				}else{
					//主界面不存在时直接跳转
					Intent intent = new Intent();
					intent.setClass(NewBlogActivity.this, MainActivity.class);
					intent.putExtra("showIndex", 2);
					startActivity(intent);
				}
				/**
				 * 关掉自己
				 */
				setResult(1);
				currentImageFile = null;
				NewBlogActivity.this.finish();
				
				break;
			case 4:
				newBlogProgressDialog.dismiss();
				Toast.makeText(NewBlogActivity.this, "服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
				break;
			case 5:
				newBlogProgressDialog.dismiss();
				Toast.makeText(NewBlogActivity.this, "你上传的图片太大", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newblog);
		CAMERA_DATA.mkdirs();// 创建data的存储目录
		currentImageFile = null;
		// Screen size sizes the picture-source dialog to width minus 50 by a quarter of the
		// height; a 480 by 800 screen gives 430 by 200.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		context = getApplicationContext();
		intent = getIntent();
		// getCurrentUserInfo must return a user here; its id is sent as userId with every post.
		userId =LoginMessage.getCurrentUserInfo(this).getId();
		// pointId and title come from the launching intent; title is shown in the place field
		// until the location lookup replaces it.
		pointId = intent.getStringExtra("pointId");
		title = intent.getStringExtra("title");
		// A null title becomes empty, so setText and the later trim see a string.
		if(title == null || "".equals(title)) {
			title = "";
		}
		Log.i("debug","pointId++newblogActivity+++"+pointId);
		urlConnection = context.getResources().getString(R.string.urlConnection);
		
		Button concelButton = (Button) this.findViewById(R.id.concelButton1);
		Button publishButton = (Button) this.findViewById(R.id.publishButton1);
		// One listener serves both buttons and tells them apart by view id.
		MyClickListener listener = new MyClickListener();
		concelButton.setOnClickListener(listener);
		publishButton.setOnClickListener(listener);
		
		editText = (EditText) findViewById(R.id.editText1);
		p_checkbox = (CheckBox) findViewById(R.id.p_checkbox);
		textImage = (ImageView) findViewById(R.id.image_litle1);
		expandList = (ExpandableListView) findViewById(R.id.expandListView);

		Button takePicture = (Button) findViewById(R.id.new_button);
		takePicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Builds a two-item chooser: position 0 captures with the camera and position 1
				// opens the gallery picker, and both results return through onActivityResult.
				builder = new AlertDialog.Builder(NewBlogActivity.this);
				builder.create();
				malertDialog = builder.create();
				//--------获得自定义布局，添加listview----------
				View view = getLayoutInflater().inflate(R.layout.alert_up_frame, null);
				TextView title = (TextView) view.findViewById(R.id.alert_head_title);
				
				aListView = (ListView) view.findViewById(R.id.alert_listview);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("text", "相机拍摄");
				list.add(map);
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("text", "手机相册");
				list.add(map2);
				SimpleAdapter adapter = new SimpleAdapter(NewBlogActivity.this, list,
				R.layout.frame_text, from, to);
				aListView.setAdapter(adapter);
				aListView.setCacheColorHint(Color.GRAY);
				//设置listview条目事件
				aListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						malertDialog.dismiss();
						if (position == 0) {
							// 相机拍照
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// The camera writes to an external file, so capture needs mounted
								// storage; otherwise only a toast is shown.
								PHOTO_DIR.mkdirs();// 创建照片的存储目录
								// onActivityResult rebuilds the capture path from this stored name
								// rather than from mCurrentPhotoFile.
								ApplicationContext.setImageName(String.valueOf(System.currentTimeMillis()));
								 mCurrentPhotoFile = new File(PHOTO_DIR, ApplicationContext.getImageName()+ ".jpg");
								Intent intent1 = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的储存路径
								intent1.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(mCurrentPhotoFile));
								
								startActivityForResult(intent1, CAMERA_WITH_DATA);
							} else {
								Toast.makeText(NewBlogActivity.this, "sd卡不存在",
										Toast.LENGTH_LONG).show();
							}
						} else if (position == 1) {
							Intent intent = getPhotoPickIntent();

							startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
						}
					}
				});
				title.setText("选择图片");
				// 设置对话框大小
				malertDialog.getWindow().setLayout(width - 50, height/4);
				malertDialog.setView(view);
				malertDialog.show();
			}
		});

		attentionCheckBox = (CheckBox) this.findViewById(R.id.attentionCheckBox);

		wordCount = (TextView) this.findViewById(R.id.new_wordCount1);
		// Tapping the remaining-count label offers to clear the post text.
		wordCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 清除编辑框
				new AlertDialog.Builder(NewBlogActivity.this)
						.setTitle("你确定要清空内容吗?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Clearing fires the text watcher, which resets the count to 140.
								editText.setText("");
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
			//地理信息文本框
			pointAddress = (EditText) findViewById(R.id.pointAddress);
			// Tracks the place field against a 15-character limit; 20 characters give addressnum
			// -5, which the publish button rejects.
			pointAddress.addTextChangedListener(new TextWatcher() {
				private int num = 15;
				private CharSequence tm;
				@Override
				public void afterTextChanged(Editable s) {
					addressnum = num - s.length();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				tm=s; 
				}
			});
		// Initial label text from resources, replaced by a number on the first edit.
		wordCount.setText(R.string.wordCount);
		
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				System.out.println("s="+s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
					// Example: 150 characters give -10, which is shown in the label and rejected
					// on publish.
					editTextNum = num - s.length();
					wordCount.setText("" + editTextNum);
					
			}
		});
		
		NewBlogByPoint blogPoint = new NewBlogByPoint();
		
		// Starts the async address lookup and fills the service list; initLocationData calls
		// finish when both ids are null.
		initLocationData();
		initexpandListDate();
	}
	
	
	
	private void initexpandListDate() {
		// Builds one group of six service names, then seeds sysDate and expandMap from the
		// bound-service string, so every bound service starts checked and queued for sync.
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		addInfo("同步微博", sysinfo);
		sysDate = new HashSet<String>();
		msynDate = SharedPreferencesUtil.getInstance().getUserdWeibo(context);
		
		expandMap = new HashMap<String, Boolean>();
		// 已同步微博
		if (msynDate != null) {
			// Example: "sina_renren" splits into sina and renren, and both become true in
			// expandMap and enter sysDate. An empty stored string yields one empty code, which
			// matches no branch in syncBlog.
			String[] synString = msynDate.split("_");
			for (int i = 0; i < synString.length; i++) {
				expandMap.put(synString[i], true);
				sysDate.add(synString[i]);
			}
		}
		
		expandList.setAdapter(new expandListAdapter(this));
		Log.i("flag", "-----fdssdsgfeddddddddddddddddddd-------");
		// The single group is expanded, so the service check boxes show without a tap.
		expandList.expandGroup(0);
		if (expandList.isGroupExpanded(0)) {
			Log.i("flag", "------------");
		}
	}

	/**
	 * 二级目录填入数据
	 * 
	 * @param groupName
	 *            一级目录名
	 * @param items
	 *            二级目录名
	 */
	public void addInfo(String groupName, String[] items) {
		// Appends a group label and a copy of its item names at the same index in group and child,
		// keeping the two lists aligned for the adapter.
		group.add(groupName);
		List<String> item = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			item.add(items[i]);
		}
		child.add(item);
	}

	/*
	 * 地理位置自动加载完毕。
	 */
	public void initLocationData() {
		// Geocodes on a background thread while a progress dialog shows; onPostExecute, on the
		// main thread, puts the most specific non-empty part of the address into the place field.
		new AsyncTask<Integer, Integer, String>() {
			private ProgressDialog  dialog;
			@Override
			protected String doInBackground(Integer... params) {
				//拿到获取地址的字符串
				return getCurrentAddress(NewBlogActivity.this);
			}

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(NewBlogActivity.this, "", 
						"获取当前位置,请稍候...");
				
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				//重新解析地址。
				addressStrArray = LocationUtil.getAddressInfoByString(result);
				//判断addressString不能为空
				if(result != null && !"".equals(result) && !"null".equals(result)) {
					// This step runs only for a non-empty result other than "null";
					// getCurrentAddress returns empty when no usable coordinates came in, which
					// leaves the title in place.
					addressStrArray = LocationUtil.getAddressInfoByString(result);
					
						if(addressStrArray != null && addressStrArray.length > 0){
							
							// Index 3 wins if non-empty, else index 2, else index 1 whatever its
							// value.
							if(addressStrArray[3] != null && !"".equals(addressStrArray[3]))
							{
								pointAddress.setText(addressStrArray[3]);
							}	
							else if(addressStrArray[2] != null && !"".equals(addressStrArray[2])){
								pointAddress.setText(addressStrArray[2]);
							}else{
								pointAddress.setText(addressStrArray[1]);
							}
					}
				}
				super.onPostExecute(result);
			}
		}.execute(0);
		//先显示传入的地点名称
		pointAddress.setText(title); 
		//如果没有这两个值。打印日志，并退出。
		if(userId == null && pointId == null){
				// Only when both ids are missing does the screen finish; with one present it stays
				// open.
				Log.d("debug", "userId或PointId为null");
				finish();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves the current
		// picture unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTORESOULT: {// 剪辑后返回的
				Log.i("exist", "come the result");
				// Set to the camera file first and replaced by the saved PNG only if the write
				// succeeds, so a failed save still leaves the camera file to upload.
				currentImageFile = mCurrentPhotoFile;
				Bitmap tempBitmap = (Bitmap) data.getExtras().get("data");
				// The name changes only once per second; two saves in the same second reuse the
				// file, which is deleted and rewritten.
				File file = new File(CAMERA_DATA, getPhotoFileName());
				FileOutputStream fOut = null;
				try {
					Log.i("exist", "0000000000");
					if (file.exists()) {
						Log.i("exist", "---------");
						file.delete();
					} else {
						Log.i("exist", "=============");
					}
					fOut = new FileOutputStream(file);
					Log.i("exist", "11111111111");
					// PNG is lossless, so Bitmap.compress ignores the quality value 100.
					tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					currentImageFile = file;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fOut != null) {
						try {
							fOut.close();
						} catch (IOException e) {
						}
					}
				}
				// The preview shows the returned bitmap even if saving it failed.
				textImage.setVisibility(View.VISIBLE);
				textImage.setImageBitmap(tempBitmap);
				break;
			}
			case CAMERA_WITH_DATA:
				// Rebuilds the capture path from the name stored in ApplicationContext when the
				// camera was started.
				mCurrentPhotoFile = new File(PHOTO_DIR+"/" + ApplicationContext.getImageName()+ ".jpg");
				LogUtil.debug("回调 名字==============="+mCurrentPhotoFile.getName());
				// When that file is missing, a crop is started and the bitmap in this result's
				// extras is saved as the picture. When the file exists, startPhotoZoom crops it
				// and the outcome arrives later as PHOTORESOULT.
				if(!mCurrentPhotoFile.exists()){
					
					Log.i("exist", "come the result");
					doCropPhoto(mCurrentPhotoFile);
					
					currentImageFile = mCurrentPhotoFile;
					Bitmap tempBitmap = (Bitmap) data.getExtras().get("data");
					File file = new File(CAMERA_DATA, getPhotoFileName());
					FileOutputStream fOut = null;
					try {
						Log.i("exist", "0000000000");
						if (file.exists()) {
							Log.i("exist", "---------");
							file.delete();
						} else {
							Log.i("exist", "=============");
						}
						fOut = new FileOutputStream(file);
						Log.i("exist", "11111111111");
						tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						currentImageFile = file;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fOut != null) {
							try {
								fOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					textImage.setVisibility(View.VISIBLE);
					textImage.setImageBitmap(tempBitmap);
					break;
				}else{
					startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				}
				break;
			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				
				// The picker returns the cropped bitmap inline under data because
				// getPhotoPickIntent sets return-data; null means nothing came back, so the
				// earlier picture is kept.
				Bitmap photo = data.getParcelableExtra("data");
				if (photo == null) {
					Toast.makeText(NewBlogActivity.this, "照片不存在",
							Toast.LENGTH_LONG).show();
					break;
				}

				File f = new File(CAMERA_DATA, getPhotoFileName());	
				FileOutputStream fOut = null;
				try {
					Log.i("exist", "0000000000");
					if (f.exists()) {
						Log.i("exist", "---------");
						f.delete();
					} else {
						Log.i("exist", "=============");
					}
					fOut = new FileOutputStream(f);
					Log.i("exist", "11111111111");
					photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					// Only a fully written file replaces currentImageFile.
					currentImageFile = f;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fOut != null) {
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				textImage.setVisibility(View.VISIBLE);
				textImage.setImageBitmap(photo);

				break;
			}
		}
	}
	  private void doCropPhoto(File f) {
          try {
              // 启动gallery去剪辑这个照片
              final Intent intent = getCropImageIntent(Uri.fromFile(f));
              intent.setAction("com.android.camera.action.CROP");
    			intent.putExtra("crop", "true");
    			// aspectX aspectY 是宽高的比例
    			intent.putExtra("aspectX", 1);
    			intent.putExtra("aspectY", 1);
    			// outputX outputY 是裁剪图片宽高
    			intent.putExtra("outputX", 300);
    			intent.putExtra("outputY", 300);
              startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
          } catch (Exception e) {
              Toast.makeText(NewBlogActivity.this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
          }
      }

      private Intent getCropImageIntent(Uri photoUri) {
          // Square 300 by 300 crop, with the bitmap returned in the result's data extra.
          Intent intent = new Intent("com.android.camera.action.CROP");
          intent.setDataAndType(photoUri, "image/*");
          intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
          return intent;

      }

	

	private String getPhotoFileName() {
		// In the pattern the quoted IMG is literal, so a save at 14:05:09 gives a name ending
		// 14_05_09.jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMddHH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 选择图片并剪辑
	 */
	protected Intent getPhotoPickIntent() {

		// GET_CONTENT with crop extras asks the picker to crop to 300 by 300 and return the bitmap
		// in the data extra, which the gallery branch reads.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	/**
	 * 取消与发布按钮事件监听器
	 */

	class MyClickListener implements View.OnClickListener {

		/**
		 * Cancel finishes with no result. Publish checks for empty text, then text length, then
		 * place length in that order, and sends only when all three pass.
		 */
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.concelButton1://如果是取消按钮，直接finish
				
				NewBlogActivity.this.finish();
				break;
			case R.id.publishButton1:
				/*保存微博之前 ，判断用户输入的内容是否合法，短微博140字符以内，地点15字符以内*/
				if(editText.getText().toString().trim().equals("") || editText.getText().toString().trim() == null) {
					
					// Blank or whitespace-only text stops here with a prompt.
					Toast.makeText(NewBlogActivity.this, 
							NewBlogActivity.this.getResources().getText(R.string.textNewBlog), Toast.LENGTH_LONG).show();
					break;
				}else if(editTextNum < 0 ){
					Toast.makeText(NewBlogActivity.this, 
							NewBlogActivity.this.getResources().getText(R.string.textOverTop), Toast.LENGTH_LONG).show();
					
				}else if(addressnum < 0){
					Toast.makeText(NewBlogActivity.this, 
							NewBlogActivity.this.getResources().getText(R.string.addressOverTop), Toast.LENGTH_LONG).show();
					
				}
				else{
					// The trimmed text is captured here on the main thread before the worker
					// starts.
					weiboText = editText.getText().toString().trim();
					boolean netConnection = LocationUtil.checkNetWork(NewBlogActivity.this);
					//打开等待发布的进度条
					newBlogProgressDialog = ProgressDialog.show(NewBlogActivity.this, "", 
							getResources().getText(R.string.wait_publish),
							true);
					// With no network, the dialog opens and closes at once and nothing is sent.
					if (!netConnection)//网络不可用
					{
						newBlogProgressDialog.dismiss();  
						Toast.makeText(NewBlogActivity.this,
								"网络连接异常,请确认已开启网络", 
								Toast.LENGTH_LONG).show();
					}else {
					// The worker reads the check boxes and the place field from this thread and
					// reports back only through handler messages, which run on the main thread.
					new Thread(new Runnable() {
							
							@Override
							public void run() {
								// 拼接新建微博地址
								StringBuilder sb = new StringBuilder();
								sb.append(urlConnection);
								sb.append(getString(R.string.newWeiBo));
								Map<String, String> dataBlog = new HashMap<String, String>();
								// 用户id
								dataBlog.put("userId", userId);
								// 兴趣点id
								dataBlog.put("pointId", pointId);
								// 微博内容
								dataBlog.put("text", weiboText);
								//地点名称
								dataBlog.put("title", pointAddress.getText().toString().trim());
								// clientType 4 goes with every post; visible and attention are "1"
								// when their boxes are checked and "0" otherwise.
								dataBlog.put("clientType", "4");
								if (p_checkbox.isChecked()) {// 是否可见
									dataBlog.put("visible", "1");
								} else {
									dataBlog.put("visible", "0");
								}

								if (attentionCheckBox.isChecked()) {// 是否关注
									dataBlog.put("attention", "1");
								} else {
									dataBlog.put("attention", "0");
								}

								List<HttpClientUtil.FormFile> photoList = new ArrayList<HttpClientUtil.FormFile>();
								// With no picture, a null file list is sent; otherwise one part
								// named img carries currentImageFile.
								if(currentImageFile == null) {
									photoList  = null ;
									
								}else{
									HttpClientUtil.FormFile fFile = new HttpClientUtil.FormFile();
									fFile.setFile(currentImageFile);
									fFile.setName("img");
									photoList.add(fFile);
								}
								
								try {
									// The reply body is decoded as UTF-8 and compared as text: "0"
									// maps to message 2, "1" to 3, anything else to 5. An
									// IOException maps to 4.
									byte[] result = HttpClientUtil.postAsMultipart(sb.toString(), dataBlog, photoList, null, null, 30);
									String findResult = new String(result, "UTF-8");
									// 发布失败
									if ("0".equals(findResult)) {
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
										
									} 
									// 发布成功
									else if ("1".equals(findResult)) {// 通知界面成功
											Message msg = new Message();
											msg.what = 3;
											handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}
								} catch (IOException e) {
									Message msg = new Message();
									msg.what = 4;
									handler.sendMessage(msg);
									e.printStackTrace();
								}
								
							}
						}).start();}
					}
				break;
			default:
				break;
			}
		}

	}
	
	public String getCurrentAddress(Context mContext){
		// Runs on the AsyncTask thread and reads the lat and lon extras of the launching intent;
		// it returns empty unless both parse to non-zero numbers, else it returns the string from
		// LocationUtil.geocodeAddr.
		String latitude = "";
		String longitude = "";
		String addressString="";
		latitude = intent.getStringExtra("lat");
		longitude = intent.getStringExtra("lon");
		if((latitude != null && longitude != null)&&(!"".equals(latitude)&&!"".equals(longitude))){
			//传入了经纬度时解析地址
			LogUtil.debug("Lat-"+latitude+"---"+longitude);
			Double Lat=0.0;
			Double Lon=0.0;
			// Unparseable text leaves 0.0, so the lookup is skipped; a coordinate of exactly 0 is
			// skipped as well.
			try{
				Lat=Double.valueOf(latitude);
				Lon=Double.valueOf(longitude);
			}catch(Exception e){
				//转换出错
			}
			if(Lat != 0 && Lon != 0){
				addressString=LocationUtil.geocodeAddr(Lat+"", Lon+"");
				LogUtil.debug("返回字符\ufffd?---"+addressString);
			}
			
		}
		return addressString;
	}
	
	/**
	 * 实现自定义的Adapter
	 * 
	 */

	public class expandListAdapter extends BaseExpandableListAdapter {
		// 引用资源xml
		Activity activity;

		/**
		 * Rows are inflated through this activity; the data comes from the outer group and child
		 * lists.
		 */
		public expandListAdapter(Activity activity) {
			this.activity = activity;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, so each redraw re-runs the
		 * check-state logic below; the display name is mapped to a service code by its ending.
		 */
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.expandlistview_item, null);
			ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageExpandView);
			final CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.expandcheckBox1);
			string = child.get(groupPosition).get(childPosition);
			checkBox.setText(string.trim());
			
			//设置每个条目前面的图片
			if (string.endsWith(sysinfo[0])) {
				imageView.setImageResource(R.drawable.sina_icon33);
				string = "sina";
			} else if (string.endsWith(sysinfo[1])) {
				imageView.setImageResource(R.drawable.tencent_icon33);
				string = "qq";
			} else if (string.endsWith(sysinfo[2])) {
				imageView.setImageResource(R.drawable.netease_icon33);
				string = "wangyi";
			} else if (string.endsWith(sysinfo[3])) {
				imageView.setImageResource(R.drawable.sohu_icon33);
				string = "sohu";
			} else if (string.endsWith(sysinfo[4])) {
				imageView.setImageResource(R.drawable.happy_icon33);
				string = "kaixin";
			} else {
				imageView.setImageResource(R.drawable.person_icon33);
				string = "renren";
			}

			// Bound services are reread from preferences on each row build, so a binding made
			// elsewhere shows on the next redraw.
			msynDate = SharedPreferencesUtil.getInstance().getUserdWeibo(context);
			Log.i("debug", "====msynDate===" + msynDate);
			
			//不为空的时候，判断是不是含有这个名字。
			if (msynDate != null && !"".endsWith(msynDate)) {
				String[] sysStringDate = msynDate.split("_");
				Log.i("debug", "=======" + sysStringDate.toString());
				LogUtil.debug("需要比对的字符串---------" + string);
				if (sysStringDate != null && sysStringDate.length > 0) {
					for (int i = 0; i < sysStringDate.length; i++) {
						if (sysStringDate[i].equals(string )) {
							
							// A bound code is checked again and re-added to sysDate only while
							// expandMap holds true, so a row the user unchecked stays unchecked
							// after a rebuild.
							if(expandMap.get(string)){
								// This runs before the listener below is attached, so restoring
								// the state fires no callback.
								checkBox.setChecked(true);
								LogUtil.debug("已经匹配:------" + childPosition + "88888888888888"+string+"--String");
								sysDate.add(string.trim());
								checkBox.setChecked(true);
								break;
							}
							
						}

					}
				}
			}
			/**
			 * 此处侦听子选项事件
			 */
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				// str is recomputed from the box label on each change, using the same suffix
				// mapping as the row icon.
				String str = "";
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (checkBox.getText().toString().endsWith(sysinfo[0])) {
						str = "sina";
					} else if (checkBox.getText().toString().endsWith(sysinfo[1])) {
						str = "qq";
					} else if (checkBox.getText().toString().endsWith(sysinfo[2])) {
						str = "wangyi";
					} else if (checkBox.getText().toString().endsWith(sysinfo[3])) {
						str = "sohu";
					} else if (checkBox.getText().toString().endsWith(sysinfo[4])) {
						str = "kaixin";
					} else {
						str = "renren";
					}
					LogUtil.debug("选中..........."+isChecked);
					// Unchecking drops the code from sysDate and records false in expandMap, so
					// rebuilt rows stay unchecked.
					if (isChecked == false){
						//取消选中时从待同步集合中移除
						LogUtil.debug("移除元素:L "+childPosition+"---"+str);
						sysDate.remove(str.trim());
						//将状态置为未选中状态
						expandMap.put(str, false);
							LogUtil.debug("移除后集合中所包含的元素+++\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026+"+	String.valueOf(sysDate));
					} else {
						if (msynDate != null && !"".endsWith(msynDate)) {
							String[] sysStringDate = msynDate.split("_");
							Log.i("debug", "=======" + sysStringDate.toString());
							LogUtil.debug("需要比对的字符串---------" + str);
							if (sysStringDate != null && sysStringDate.length > 0) {

								// Checking is allowed only for a code in the bound list. Otherwise
								// the box is unchecked again, which re-enters this listener with
								// isChecked false and marks the code false in expandMap.
								if (stringInArray(str, sysStringDate)) {
									// setChecked(true) on a box that is already checked does not
									// call the listener again, since CompoundButton only notifies
									// on a state change.
									checkBox.setChecked(true);
									LogUtil.debug("已经匹配:------"  + str + "--String");
									sysDate.add(str.trim());
									expandMap.put(str, true);
								} else {
									Toast.makeText(NewBlogActivity.this,
											"对不起,请先绑定此微博", Toast.LENGTH_SHORT).show();
										checkBox.setChecked(false);
								}
							}else{
								Toast.makeText(NewBlogActivity.this,"对不起,请先绑定微博", Toast.LENGTH_SHORT).show();
								checkBox.setChecked(false);
							}
						}else{
							Toast.makeText(NewBlogActivity.this,"对不起,请先绑定微博", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(false);
						}
						
					}
					LogUtil.debug("状态改变后的sysDate ^^^^^^d^^^fffffffffffffffff^^^^^^^^^^^^^^^^^^^"+ String.valueOf(sysDate));
				}
			});


			return linearLayout;

		}
		

		/**
		 * Linear exact-match search; it returns false for an empty array.
		 */
		private boolean stringInArray(String str, String[] sysStringDate) {
			boolean isDate = false;
			for (int i = 0; i < sysStringDate.length; i++) {

				if (sysStringDate[i].equals(str)) {
					isDate = true;
					break;
				}
			}
			return isDate;
		}

		/**
		 * Group count comes from group and child counts from the matching child entry, so both
		 * lists must keep equal lengths.
		 */
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		public int getGroupCount() {
			return group.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Always inflates a fresh group row showing the group label.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = group.get(groupPosition);
			// 引用listview_itemxml的资源
			LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.expandlistview_group, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.groupText1);
			textView.setText(string);
			return linearLayout;
		}

		/**
		 * Ids are positions, which stay stable because the lists are built once in
		 * initexpandListDate.
		 */
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Every child reports selectable, so its row can receive clicks.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
