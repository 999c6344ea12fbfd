/*
 * Lets a user compose a track-point post: text, an address and at most one attachment, which can
 * be a photo, a video or a sound clip. onCreate reads the track id and coordinates from the
 * launching intent, wires the buttons and two character counters, and fills the address either
 * from the "traSite" extra or by reverse-geocoding in the background. Pickers, camera and crop
 * screens return through onActivityResult, which stores the chosen media in the currentImageFile,
 * videoPath or soundPath fields and clears the other two. The publish button checks lengths and
 * file sizes, then requestService uploads on a worker thread. The worker reports back as numbered
 * messages to the handler, which runs on the UI thread and either shows an error toast or returns
 * the saved point to the caller and finishes.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;
import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.model.TravelGeoPoint;
import com.melroto.model.TravelManager;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.VideoThumbnailUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordTrackActivity extends Activity{

	public static final String IMAGE_UNSPECIFIED = "image/*"; 
	/**
	 * Request code for the crop screen started by startPhotoZoom; onActivityResult handles it in
	 * the PHOTORESOULT case.
	 */
	public static final int PHOTORESOULT = 3;
	
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request codes for video and sound results, each matched by its own case in onActivityResult;
	 * picked items are read back through a content-provider query of their "_data" column.
	 */
	public static final int RESULT_SELECT_VIDEO = 3022;
	public static final int RESULT_PHOTO_VIDEO = 3024;
	public static final int RESULT_SELECT_SOUND = 3025;
	public static final int RESULT_AUDIA_SOUND = 3026;

	/**
	 * Folder the camera writes its full-size shots into; created just before each capture, and
	 * only if external storage is mounted.
	 */
	private static final File PHOTO_DIR = new File(android.os.Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	private static final File VIDEO_DIR = new File(android.os.Environment.getExternalStorageDirectory()+"/DCIM/Video");
	private static final File VIDEO_DATA = new File(android.os.Environment.getExternalStorageDirectory()+"/DCIM/VideoDate");
	/**
	 * Folder for the PNG copies this activity writes from returned bitmaps; onCreate creates it so
	 * the later FileOutputStream calls have a parent directory.
	 */
	private static final File CAMERA_DATA = new File(android.os.Environment.getExternalStorageDirectory()+"/DCIM/DATA");
	
	AlertDialog malertDialog;

	private ListView aListView;
	private int width;
	private int height;

	/**
	 * Media type sent with the post: requestService resets it to "0" and changes it to "1", "3" or
	 * "2" for an image, sound or video attachment, and the success handler copies it into the
	 * returned point.
	 */
	private String type = "0";
	
	private Context context;

	private EditText pointAddress;
			
	//布局中编辑文本
	private EditText editText;
	//布局中展示图片的容器
	private ImageView recordImage;
	//布局中显示
	private TextView wordCount;
	//删除按钮
	private Button record_delete;
	//定义一个Intent接受传递过来的参数
	private Intent intent;
	// 定义一个字符串用来接收用户的输入
	private String recordText;

	private String traid, tralon, tralat;	
	
	private String userId;
	private String urlConnection;
	
	// 声明一个时间戳
	private String msynDate;
	//定义一个List
	private Collection<String> sysDate;
	// 用来标示用户输入框输入汉字的个数
	private int editTextNum;
	
	/**
	 * Characters still allowed in the address, 15 minus its current length; a negative value
	 * blocks publishing. It stays 0 until the address text first changes.
	 */
	private int addressnum;
	
	private String string;
	
	// 进度条
	private ProgressDialog recordTrackProgressDialog;
	
	// 相对布局
	private RelativeLayout recordRelativeLayout;
	
	// 定义一个弹出框
	private AlertDialog.Builder builder;
	// 输入框最多可输入的字数
	private int num = 140;
	
	Map<String, Boolean> expandMap = null;
	
	//数据填充
	private String[] from = { "text" };
	
	//然后将数据展示在这里
	private int[] to = { R.id.text };
	
	/**
	 * group and child are parallel lists filled only through addInfo; index i of child holds the
	 * entries for index i of group.
	 */
	private List<String> group;
	
	private List<List<String>> child;
	
	/**
	 * Address parts returned by LocationUtil.getAddressInfoByString; initLocationData reads
	 * indexes 3, 2 and 1 of it.
	 */
	private String[] addressStrArray = new String[4]; 
	
	private File myFile;
	/**
	 * This field is static, so a selected image would outlive this instance of the activity. Each
	 * new screen starts without one, and it is reset whenever an attachment is removed or published.
	 */
	private static File currentImageFile;

	/**
	 * Target file for a camera capture, rebuilt in onActivityResult from the image name kept in
	 * ApplicationContext.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Path of the chosen sound clip; like videoPath, it is cleared whenever another kind of
	 * attachment is picked, deleted or published.
	 */
	private String soundPath;
	
	private String strVideoPath = "";
	
	private String videoPath;
	
	private String baseString;
	
	/**
	 * Point parsed from the server reply on the worker thread; it is assigned before message 3 is
	 * sent, so the handler reads the new value.
	 */
	private TravelGeoPoint travelGeoPoint;
	
	/**
	 * Opens a crop screen for the given image with a 1:1 aspect ratio and a 300x300 output.
	 * Because return-data is set, the result comes back as a bitmap extra, not as a file, and
	 * lands in the PHOTORESOULT case.
	 */
	public void startPhotoZoom(Uri uri) {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    // 设置裁剪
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
	
	/**
	 * Created while the activity is being built on the main thread, so messages posted from
	 * requestService's worker thread are handled on the UI thread, where toasts and dialogs may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Codes 2, 4, 6, 7 and 8 map server replies "0", "-1", "2", "3" and "4"; 3 is success;
			// 9 covers a null or empty reply or a failed decode. Every branch first dismisses the
			// progress dialog that requestService opened.
			switch (msg.what) { // 根据不同的msg进行判断
			case 1:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, "照片不存在", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();			
				Toast.makeText(RecordTrackActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				// Result code 4 is set but the screen stays open, so the user can edit and publish
				// again.
				setResult(4);
				break;
			case 3: 
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();			
				Toast.makeText(RecordTrackActivity.this, "发布成功", Toast.LENGTH_LONG).show();
				
				// The class is set, but this intent is only handed back through setResult; it is
				// never started, so it just carries the extra to the caller's onActivityResult.
				Intent intent=new Intent();
				intent.setClass(RecordTrackActivity.this, TravelMapView.class);
				TravelGeoPoint mtravelGeoPoint=new TravelGeoPoint();
				
				// A null or blank fileUrl from the server becomes "" so the receiver gets a
				// non-null string.
				if(travelGeoPoint.getFileUrl()==null||"".equals(travelGeoPoint.getFileUrl().trim())){					
					mtravelGeoPoint.setFileUrl("");
				}else{
					mtravelGeoPoint.setFileUrl(travelGeoPoint.getFileUrl());
				}
				
				mtravelGeoPoint.setTrackPointId(travelGeoPoint.getTrackPointId());
				mtravelGeoPoint.setText(recordText);
				mtravelGeoPoint.setTraid(traid);
				mtravelGeoPoint.setX(tralon);
				mtravelGeoPoint.setY(tralat);
				mtravelGeoPoint.setType(type);
				mtravelGeoPoint.setCreateTime(travelGeoPoint.getCreateTime());	
				mtravelGeoPoint.setFriendID(LoginMessage.getCurrentUserInfo(RecordTrackActivity.this).getId());
				mtravelGeoPoint.setFriendIconUrl(LoginMessage.getCurrentUserInfo(RecordTrackActivity.this).getIconUrl());
				mtravelGeoPoint.setSite(pointAddress.getText().toString());
				
				intent.putExtra("mtravelGeoPoint", mtravelGeoPoint);
				Log.i("flag", "发送成功     fileUrl==== "+travelGeoPoint.getFileUrl());
				Log.i("flag", "发送成功     TrackPointId==== "+travelGeoPoint.getTrackPointId());
				// Result code 3 with the "mtravelGeoPoint" extra tells the caller a point was
				// created; the site is read from the address field as it reads now.
				setResult(3, intent);
				
				
				// Clears the attachment so the next post does not resend it; this matters most for
				// currentImageFile, which is static.
				currentImageFile = null;
				soundPath = null;
				videoPath = null;
				
				finish();
				break;
			case 4:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, "服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG).show();
				break;
			case 5:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, "你上传的图片太大", Toast.LENGTH_LONG).show();
				break;		
			case 6:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, "媒体文件太大", Toast.LENGTH_LONG).show();
				break;
			case 7:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, "微博内容超过140个字", Toast.LENGTH_LONG).show();
				break;
			case 8:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, "位置信息超过15个字", Toast.LENGTH_LONG).show();
				break;
			case 9:
				if (recordTrackProgressDialog!= null)
					recordTrackProgressDialog.dismiss();
				Toast.makeText(RecordTrackActivity.this, 
						getResources().getString(R.string.serviceException), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Reads traid, tralon and tralat from the intent and stops if any of them is missing. It then
	 * sets up the buttons, the attachment preview, both text watchers and the address field, in
	 * that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.record_track);
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		
		context = getApplicationContext();
		CAMERA_DATA.mkdirs();// 保存图片的目录
		currentImageFile = null; // no picture of an earlier, cancelled screen
		
		// 实例化意图
		intent = this.getIntent();	
		
		// All three extras must be present; the coordinates stay strings here and are parsed only
		// when reverse-geocoding.
		String straid = intent.getStringExtra("traid");
		String stralon = intent.getStringExtra("tralon");
		String stralat = intent.getStringExtra("tralat");
		
		// 判断传入的参数是否有空
		if (straid != null && stralon != null && stralat != null) {
			traid = straid;
			tralon = stralon;
			tralat = stralat;
		} else {
			LogUtil.debug("straid =======recordTrackAcitivity  intent 传入的只为空======" + straid);
			LogUtil.debug("stralon ======recordTrackAcitivity  intent 传入的只为空=======" + stralon);
			LogUtil.debug("stralat ======recordTrackAcitivity  intent 传入的只为空=======" + stralat);
			this.finish();
		}
		
		// Cached for the screen's lifetime; requestService fetches the id again on its worker
		// thread.
		userId = LoginMessage.getCurrentUserInfo(this).getId();
		
		urlConnection = context.getResources().getString(R.string.urlConnection);
		
	    // 初始化各个方法
		Button concelButton = (Button) findViewById(R.id.concelButton_record);
		Button publishButton = (Button) findViewById(R.id.publishButton_record);
		
		concelButton.setOnClickListener(new MyClickListener());
		publishButton.setOnClickListener(new MyClickListener());
		
		//编辑文本布局
		editText = (EditText) findViewById(R.id.editText_record);
		 
		//相对布局
		recordRelativeLayout = (RelativeLayout) findViewById(R.id.record_relativeLayout);
		
		//imageImage布局
		recordImage = (ImageView) findViewById(R.id.record_image);
		// Tapping the preview asks the system to view the current attachment. The three checks are
		// independent, so if more than one path were set, more than one viewer would be started.
		recordImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentImageFile!=null&&!"".equals(currentImageFile)){
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					Uri data = Uri.fromFile(currentImageFile);  
					intent.setDataAndType(data, "image/*");  
					startActivity(intent); 
				}
				if(videoPath!=null&&!"".equals(videoPath)){
					Log.i("path", "videoPath=========="+videoPath );
		            Intent videoIntent = new Intent(Intent.ACTION_VIEW);    
		            // videoPath is a plain file path from the media store; Uri.parse turns it into
		            // a Uri without a scheme.
		            Uri uri = Uri.parse(videoPath);   
		            videoIntent.setDataAndType(uri, "video/*");    
		            startActivity(videoIntent); 
				}
				if(soundPath!=null&&!"".equals(soundPath)){
					Log.i("path", "soundPath============"+soundPath );
					Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
					File file = new File(soundPath);  
					Uri uri = Uri.fromFile(file);  
					mediaIntent.setDataAndType(uri, "audio/*");  
					startActivity(mediaIntent); 
				}
				}
		});
		
		//拍照按钮
		Button takePicture = (Button) findViewById(R.id.record_pic);
		takePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
							
				// Builds a two-row chooser: row 0 starts the camera and row 1 opens the gallery.
				// Both launch for a result and continue in onActivityResult.
				builder = new AlertDialog.Builder(RecordTrackActivity.this);
				builder.create();

				malertDialog = builder.create();

				View view1 = getLayoutInflater().inflate(R.layout.alert_up_frame, null);

				TextView title1 = (TextView) view1.findViewById(R.id.alert_head_title);

				aListView = (android.widget.ListView) view1.findViewById(R.id.alert_listview);
				
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put ("text", "相机拍摄");			
				list.add(map);
				
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put ("text", "手机相册");			
				list.add(map1);				
				
				SimpleAdapter adapter = new SimpleAdapter(RecordTrackActivity.this, list, R.layout.frame_text,
		                					from, to);
				
				aListView.setAdapter(adapter);					
				aListView.setCacheColorHint(Color.GRAY);
				aListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						malertDialog.dismiss();
						if(position==0){
							if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
								PHOTO_DIR.mkdirs();
								// The current time in milliseconds becomes the shot's base name.
								// It is kept in ApplicationContext so the CAMERA_WITH_DATA case
								// can rebuild the same path.
								ApplicationContext.setImageName(System.currentTimeMillis()+"");
								mCurrentPhotoFile = new File(PHOTO_DIR, ApplicationContext.getImageName() + ".jpg");
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								// EXTRA_OUTPUT asks the camera to write the full image to
								// mCurrentPhotoFile; whether that file exists decides which path
								// onActivityResult takes.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
								startActivityForResult(intent, CAMERA_WITH_DATA);
					            } else {
					                Toast.makeText(RecordTrackActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
					            }
 						}
						else if(position==1){
							
							// The gallery intent also asks for a 300x300 crop returned as data, so
							// the result is handled as a bitmap in PHOTO_PICKED_WITH_DATA.
							Intent intent = getPhotoPickIntent();
							startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

						}
					}
				});
				title1.setText("选择图片");
				// Sizes the chooser from the screen size read in onCreate; on a 720x1280 display
				// this is 670 by 320 pixels.
				malertDialog.getWindow().setLayout(width - 50, height / 4);
				malertDialog.setView(view1);
				malertDialog.show();
			}
		});
		
		//拍摄视频按钮
		Button button = (Button) findViewById(R.id.record_video);
		
		//录制音频按钮
		Button button1 = (Button) findViewById(R.id.record_sound);
		
		// 删除按钮
		record_delete = (Button) findViewById(R.id.record_delete);
		record_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After confirmation, hides the preview panel and drops every attachment, so the
				// next publish sends type "0".
				new AlertDialog.Builder(RecordTrackActivity.this)
				.setTitle("你确定不上传图片,视频,或者音频吗?")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							//点击是，给对应的控件进行隐藏
							recordRelativeLayout.setVisibility(View.GONE);
							currentImageFile = null;
							videoPath = null;
							soundPath = null;
							}
						})
				.setNegativeButton("否",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {}
						}).show();				
			}
		});
		
		// 得到正在输入的文本值数量
		wordCount = (TextView) findViewById(R.id.new_wordCount1);
		wordCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires the editText watcher, which resets the counter to 140.
				new AlertDialog.Builder(RecordTrackActivity.this).setTitle("你确定要清空内容吗?")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					//点击是编辑内容为空
					editText.setText("");
						}
					})
				.setNegativeButton("否",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {}
					}).show();
				
			}
		});
		
		pointAddress = (EditText) findViewById(R.id.pointAddress);
		
		// Counts the address against its 15-character limit. The limit is enforced only when
		// publishing, not while typing.
		pointAddress.addTextChangedListener(new TextWatcher(){
			private int num=15;
			private CharSequence tm;
			
			@Override
			public void afterTextChanged(Editable s) {
				// For example, a 20-character address gives 15 - 20 = -5, and the publish button
				// then shows the addressOverTop message.
				addressnum = num-s.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tm = s;
			}	
		});
		wordCount.setText(R.string.wordCount);
		
		// Updates the remaining-character counter on every edit, including setText calls.
		editText.addTextChangedListener(new TextWatcher() {

			private int selectionStart, selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;		
				System.out.println("s="+s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, 150 typed characters give 140 - 150 = -10; the counter shows -10
				// and publishing is refused until the text is shortened.
				editTextNum = num - s.length();
				wordCount.setText("" + editTextNum);
			}
		});		
		
		// A non-blank site passed in by the caller is used as is; without one, the address is
		// looked up from the coordinates.
		String traSite = intent.getStringExtra("traSite");
		
		
		
		if(traSite != null && traSite.trim() != null && 
				!"".equals(traSite.trim())) {
			pointAddress.setText(traSite.trim());
		} else {
			initLocationData();
		}

	}
	
	/**
	 * 初始化位置信息(进行地址解析)
	 */
	public void initLocationData() {
		
		// Runs the network geocode off the UI thread in doInBackground and writes to pointAddress
		// only in onPostExecute, which runs on the UI thread.
		new AsyncTask<Integer, Integer, String>(){
			
			@Override
			protected String doInBackground(Integer... params) {
				
				return getCurrentAddress(RecordTrackActivity.this);
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				// Skips the field update when the lookup gave nothing, including the literal
				// string "null".
				if(result != null && !"".equals(result) && !"null".equals(result)) {
					addressStrArray = LocationUtil.getAddressInfoByString(result);
					
					if(addressStrArray!=null && addressStrArray.length > 0){
						// Prefers index 3, then index 2, then index 1, taking the first that is
						// non-empty; index 1 is used even if it is empty.
						if(addressStrArray[3]!=null && !"".equals(addressStrArray[3])){
							pointAddress.setText(addressStrArray[3]);

						}else if(addressStrArray[2]!=null && !"".equals(addressStrArray[2])){
							pointAddress.setText(addressStrArray[2]);

						}else{
							pointAddress.setText(addressStrArray[1]);
						}
					}				
				}
				
				super.onPostExecute(result);
			}
			
		}.execute(0);
	}
	
	/**
	 * 通过经纬度解析地址
	 */
	public String getCurrentAddress(Context mContext) {

		// Parses tralat and tralon as doubles; unparsable input becomes 0 for both. Geocoding is
		// called only when both are non-zero, otherwise "" is returned. Because it uses the
		// network, it must run off the UI thread, as initLocationData does.
		String lat = tralat;
		String lon = tralon;
		
		Double latDouble;
		Double lonDouble;
		
		try {
			latDouble = Double.valueOf(lat);
			lonDouble = Double.valueOf(lon);
		} catch(Exception e) {
			latDouble = 0.00000d;
			lonDouble = 0.00000d;
		}
		
		String addressString = "";

		// A coordinate of exactly 0 is treated as "no position", so a point at latitude 0 gets no
		// address lookup.
		if (latDouble != null && latDouble != 0
				&& lonDouble != null && lonDouble != 0) {
			
			LogUtil.debug("Lat-"+latDouble+"---"+lonDouble);

			addressString = LocationUtil.geocodeAddr(latDouble + "",
				lonDouble + "");
			
			LogUtil.debug("返回字符\ufffd?---"+addressString);
		}

		return addressString;
	}

	/**
	 * Appends p to group and a copy of c's entries to child at the same position, keeping the two
	 * lists aligned. Both lists must already exist.
	 */
	public void addInfo(String p, String[] c) {

		group.add(p);

		List<String> item = new ArrayList<String>();

		for (int i = 0; i < c.length; i++) {

			item.add(c[i]);
		}

		child.add(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 成功即表示返回的码值应当为-1
		if (resultCode == RESULT_OK) {				
			// Only RESULT_OK results get here; a cancelled pick or capture leaves the current
			// attachment as it was.
			switch (requestCode) {
			// This is the result of startPhotoZoom. The cropped bitmap
			// arrives as the "data" extra because return-data is true.
			case PHOTORESOULT://裁剪结果
				Log.i("exist", "come the result");
				// Points at the camera original first; if writing the cropped PNG below fails,
				// this value is kept while the preview still shows the cropped bitmap.
				currentImageFile = mCurrentPhotoFile;
				Bundle dataBundle = intent.getExtras();
				Bitmap cropBitmap = (Bitmap) dataBundle.get("data");
				File cropFile = new File(CAMERA_DATA, getPhotoFileName());
				FileOutputStream cropOut = null;
				try {
					Log.i("exist", "0000000000");
					// Names have one-second precision, so a second save within the same second
					// reuses the name; the old file is deleted and overwritten.
					if(cropFile.exists()){
						Log.i("exist", "---------");
						cropFile.delete();
					}
					else{
						Log.i("exist", "=============");
					}
					cropOut = new FileOutputStream(cropFile);
					Log.i("exist", "11111111111");
					cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, cropOut);
					cropOut.flush();
					// Only after the PNG is written does it become the attachment, and sound and
					// video are cleared so one attachment remains.
					currentImageFile = cropFile;
					soundPath = null;
					videoPath = null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cropOut != null)
						try {
							cropOut.close();
						} catch (IOException e) {
							// 关闭失败时忽略
						}
				}

				recordRelativeLayout.setVisibility(View.VISIBLE);
				recordImage.setImageBitmap(cropBitmap);
				break;

			// Handles two sources: a gallery pick from getPhotoPickIntent, and the crop started by
			// doCropPhoto after a camera shot. Both return a bitmap in the "data" extra.
			case PHOTO_PICKED_WITH_DATA:
				
				Bitmap photo = intent.getParcelableExtra("data");
				// With no bitmap returned, nothing is saved and the earlier attachment stays.
				if (photo == null) {
					Toast.makeText(RecordTrackActivity.this, "照片不存在", Toast.LENGTH_LONG).show();
					break;
				}
				File f = new File(CAMERA_DATA, getPhotoFileName());  
	            FileOutputStream fOut = null;  
	            try {  
	            	Log.i("exist", "0000000000");
	                if(f.exists()){
	                	Log.i("exist", "---------");
	                	f.delete();
	                	}  
	                else{
	                	Log.i("exist", "=============");
	                }
	                fOut = new FileOutputStream(f);  
	                Log.i("exist", "11111111111");
	                photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
	                fOut.flush();  
	                currentImageFile = f;
		            soundPath = null;
		            videoPath = null;
	            } catch (Exception e) {  
	                e.printStackTrace();  
	            } finally {  
	                if (fOut != null)  
	                    try { 
	                        fOut.close();  
	                    } catch (IOException e) {  
	                        e.printStackTrace();  
	                    }  
	            } 
	            
	        // The image is cleared before the new bitmap is set, so a previous thumbnail is not
	        // kept.
	        recordRelativeLayout.setVisibility(View.VISIBLE);
			recordImage.setImageBitmap(null);
			recordImage.setImageBitmap(photo);
	            
				break;
			
			case CAMERA_WITH_DATA://拍照
				// Rebuilds the capture path from the saved image name instead of relying on the
				// field set before the camera started.
				mCurrentPhotoFile = new File(PHOTO_DIR+"/"+ApplicationContext.getImageName()+ ".jpg");
				LogUtil.debug("回调 名字==============="+mCurrentPhotoFile.getName());
				// If the camera did not write the full file, its small "data" bitmap is saved as a
				// PNG and sent to the crop screen; otherwise the full file goes to startPhotoZoom.
				if (!mCurrentPhotoFile.exists()) {
				 Log.i("exist", "come the result");  
				 currentImageFile = mCurrentPhotoFile;
				 Bundle extras = intent.getExtras();  
				            Bitmap tempBitmap = (Bitmap) extras.get("data");  
				            File f1 = new File(CAMERA_DATA, getPhotoFileName());  
				            FileOutputStream fOut1 = null;  
				            try {  
				            	Log.i("exist", "0000000000");
				                if(f1.exists()){
				                	Log.i("exist", "---------");
				                	f1.delete();
				                	}  
				                else{
				                	Log.i("exist", "=============");
				                }
				                fOut1 = new FileOutputStream(f1);  
				                Log.i("exist", "11111111111");
				                tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut1);  
				                fOut1.flush();  
				                currentImageFile = f1;
				                // The crop result arrives later under PHOTO_PICKED_WITH_DATA and
				                // replaces this PNG with the cropped copy.
				                doCropPhoto(f1);
					            soundPath = null;
					            videoPath = null;
				            } catch (Exception e) {  
				                e.printStackTrace();  
				            } finally {  
				                if (fOut1 != null)  
				                    try {
				                        fOut1.close();  
				                    } catch (IOException e) {  
				                        e.printStackTrace();  
				                    }  
				            } 
				            
				       recordRelativeLayout.setVisibility(View.VISIBLE);
						recordImage.setImageBitmap(tempBitmap);
				
			}else{
			 // Leads to the PHOTORESOULT case, which saves the cropped bitmap into CAMERA_DATA.
			 startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
			}
			break;
			
			case RESULT_SELECT_VIDEO://视频
				 Uri selectedVadio = intent.getData(); 
                 // MediaStore.Images.Media.DATA names the "_data" file-path column, which the
                 // video and audio rows expose too.
                 String [ ] filePathColumn = { MediaStore.Images. Media.DATA };    
                 Cursor _cursor= getContentResolver().query(selectedVadio,filePathColumn, null, null, null);  
                 _cursor.moveToFirst();     
                 int columnIndex = _cursor.getColumnIndex(filePathColumn[ 0 ]);    
                 String filePath = _cursor.getString(columnIndex);     
                 _cursor.close(); 
                 
                 videoPath = filePath;
                 
                 // An empty or null path leaves the earlier attachment and preview unchanged.
                 if(videoPath!=null && !"".equals(videoPath)){
                	 currentImageFile = null;
                	 soundPath = null;
                	 Uri uri = Uri.fromFile(new  File(videoPath));
                	 ContentResolver mResolver = getContentResolver();
                	 Bitmap bitmap = VideoThumbnailUtil.getVideoThumbnail(mResolver, uri);
                	 Log.i("flag", "bitmap ===="+bitmap);
                	 
                	 recordRelativeLayout.setVisibility(View.VISIBLE);
                	 recordImage.setImageBitmap(null);
                
                	// Without a thumbnail, a stock video drawable is shown as the background,
                	// since the image itself was cleared.
                	if(bitmap ==null){
                		recordImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_video_exist));                	
                	}else{
                		recordImage.setImageBitmap(bitmap);
                	}
               
            	}
			break;
				
			case RESULT_PHOTO_VIDEO://拍摄视频
				Uri uriVideo = intent.getData();
				// Reads the first row of the returned content Uri and takes its "_data" column as
				// the file path; an empty cursor changes nothing.
				Cursor cursor = this.getContentResolver().query(uriVideo, null,null, null, null);
				if (cursor.moveToNext()) {
					strVideoPath = cursor.getString(cursor.getColumnIndex("_data"));
                   videoPath = strVideoPath;                        
                   if(videoPath!=null && !"".equals(videoPath)){
                	   currentImageFile = null;
                	   soundPath = null;
                	   Uri uri = Uri.fromFile(new File(videoPath));
                	   ContentResolver mResolver = getContentResolver();
                	   Bitmap bitmap = VideoThumbnailUtil.getVideoThumbnail(mResolver, uri);
                	   Log.i("flag", "bitmap ===="+bitmap);
                	                	   
                	   recordRelativeLayout.setVisibility(View.VISIBLE);
                	   recordImage.setImageBitmap(null);
                	   if(bitmap ==null){
                		   recordImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_video_exist));                	
                		   }else{
                		   recordImage.setImageBitmap(bitmap);
                	   }               
                 }   
               }
			break;
			
			case RESULT_SELECT_SOUND://音频
				
				Uri  selectSount = intent.getData();
                // Same lookup as for a picked video, applied to the chosen sound item.
                String  [ ] fileColum = { MediaStore.Images. Media.DATA };    
                	Cursor _cursor_s= getContentResolver().query(selectSount,fileColum, null, null, null);  
                	_cursor_s.moveToFirst();     
                	int columnIndex_s = _cursor_s.getColumnIndex(fileColum[ 0 ]);    
                	String soundPath_s = _cursor_s.getString(columnIndex_s);     
                	_cursor_s.close(); 
                	
                	soundPath = soundPath_s;
                	
                	 // Sound clips have no thumbnail, so the preview always shows the stock sound
                	 // drawable.
                	 if(soundPath!=null && !"".equals(soundPath)){
                		                		                
                		 currentImageFile = null;
                		 videoPath = null;
                      
                		 recordRelativeLayout.setVisibility(View.VISIBLE);
                		 recordImage.setImageBitmap(null);
                		 currentImageFile = null;
                		 recordImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_sound_exist));
	               
	            	}
			break;
			
			case RESULT_AUDIA_SOUND://录制音频
				
				Uri  uriSound = intent.getData();
				Cursor scursor = this.getContentResolver().query(uriSound, null,
				                        null, null, null);
				// A recorded clip is resolved through its "_data" column like a recorded video; a
				// non-empty path replaces any image or video attachment.
				if (scursor.moveToNext()) {
				                   soundPath = scursor.getString(scursor.getColumnIndex("_data"));
				                        
				                   if(soundPath!=null && !"".equals(soundPath)){
				                	   currentImageFile = null;
				                	   videoPath = null;
				                                      
				                	   recordRelativeLayout.setVisibility(View.VISIBLE);
				                	   recordImage.setImageBitmap(null);
				                	   
				                	   recordImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_sound_exist));
				                                	 
				               
				            	}
				}
			break;
			}
		}
	}
	
	/**
	 * Starts a 1:1, 300x300 crop of a saved camera thumbnail and routes its result to
	 * PHOTO_PICKED_WITH_DATA, because that case already saves bitmaps returned as data.
	 */
	private void doCropPhoto(File f) {  
        try {  
            // 启动gallery去剪辑这个照片  
            final Intent intent = getCropImageIntent(Uri.fromFile(f));  
            intent.setAction("com.android.camera.action.CROP");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);  
        } catch (Exception e) {  
            // startActivityForResult throws when no activity handles the crop action; the user
            // then gets a toast and the uncropped PNG stays attached.
            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();  
        }  
    }
	
	/**
	 * Shows a progress dialog, then either dismisses it at once when there is no network, or
	 * uploads on a new thread. The thread reports its outcome only through handler messages, and
	 * each handler case dismisses the dialog.
	 */
	public void requestService() {	
		
		recordText = editText.getText().toString().trim();
		
		boolean netConnection = LocationUtil.checkNetWork(this);
		
		// Opened before the network check so that both paths dismiss the same dialog.
		recordTrackProgressDialog = ProgressDialog.show(this, "",
		getResources().getText(R.string.recordTrack_publish), true);
		
		if(!netConnection){       
			recordTrackProgressDialog.dismiss();                        
			Toast.makeText(this, 
					getResources().getString(R.string.connect_error),Toast.LENGTH_LONG).show();
          
		} else{
			
			// The upload blocks, so it runs on a plain thread; all UI work is left to the handler.
			new Thread(new Runnable() {
				
				public void run() {
					
					String userId = LoginMessage.getCurrentUserInfo(RecordTrackActivity.this).getId();
					Log.i("flag", "RecordTrackActivity========userId=="+userId);
				
					String url = getResources().getString(R.string.urlConnection)
							+ getResources().getString(R.string.recordTrackPointAction);
					
					// Type is worked out again on each send. Image, sound and video are checked in
					// that order, so if several were set, the last non-null one would decide the
					// type, with video last.
					type = "0";
					HttpClientUtil.FormFile imagefile = new HttpClientUtil.FormFile();
					
					// A null FormFile tells addTravlePoint that there is no part of that kind;
					// every part set here uses the form field name "media".
					if(currentImageFile==null){
						imagefile=null;
					}else{
						imagefile.setFile(currentImageFile);
						imagefile.setName("media");	
						type="1";
					}
					
					HttpClientUtil.FormFile soundfile = new HttpClientUtil.FormFile();
					
					if(soundPath==null){
						soundfile=null;
					}else{
						File sfile = new File(soundPath);
						soundfile.setFile(sfile);
						soundfile.setName("media");	
						type="3";
					}
					 					
					HttpClientUtil.FormFile videofile = new HttpClientUtil.FormFile();
					if(videoPath==null){
						videofile=null;
					}else{
						File vfile = new File(videoPath);
						videofile.setFile(vfile);
						videofile.setName("media");	
						type="2";
					}
					 					
					Log.i("flag", "RecordTrackActivity========tralon=="+tralon                           );
					Log.i("flag", "RecordTrackActivity========tralat=="+tralat                           );
					Log.i("flag", "RecordTrackActivity========traid=="+traid                           );
					Log.i("flag", "RecordTrackActivity========userId=="+userId                );
					Log.i("flag", "RecordTrackActivity========url=="+url                );
					Log.i("flag", "RecordTrackActivity========recordText=="+recordText                );
					Log.i("flag", "RecordTrackActivity========type=="+type                );
					Log.i("flag", "RecordTrackActivity========imagefile=="+imagefile);
					Log.i("flag", "RecordTrackActivity========soundfile=="+soundfile);
					Log.i("flag", "RecordTrackActivity========videofile=="+videofile);
					Log.i("flag", "RecordTrackActivity========weizhi=="+pointAddress.getText().toString());
					// Sends the point with whatever attachment parts are present. A null reply is
					// treated as a service error, message 9.
					byte[] resultString = TravelManager.addTravlePoint(traid,tralon,tralat, type,pointAddress.getText().toString(),userId,recordText,
												url,imagefile,soundfile,videofile);						
					if(resultString == null) {
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);					 					
					} else {
						try {
							// Decoding as UTF-8 can throw UnsupportedEncodingException, an
							// IOException, which the catch below turns into message 9.
							String findResult = new String(resultString,"UTF-8");
										
							LogUtil.debug("ssssssssssssssssssssssssssssssssssssssfindResult"+findResult+"dddddddd");
											
						if(findResult != null && !"".equals(findResult)) {
										
							// Short status strings are error codes. Any other non-empty reply
							// counts as success and is parsed as the saved point's JSON.
							if("0".equals(findResult)){
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							} else if("-1".equals(findResult)) {
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);					    	
							} else if("2".equals(findResult)) {
								Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							} else if("3".equals(findResult)) {
								Message msg = new Message();
								msg.what = 7;
								handler.sendMessage(msg);
							} else if("4".equals(findResult)) {
								Message msg = new Message();
								msg.what = 8;
								handler.sendMessage(msg);
							}else {																		
									// The parsed point is assigned before message 3 is sent,
									// because the handler reads its fileUrl, trackPointId and
									// createTime.
									travelGeoPoint=new TravelGeoPoint();
									travelGeoPoint=JSONUtil.getRecordTravelBean(findResult);									
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);																	    							    
								}																					
							} else {
								Message msg = new Message();
								msg.what = 9;
								handler.sendMessage(msg);
							}
						
					} catch (IOException e) {
						// An IOException here reports the same service-error toast as a null
						// reply.
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
			}).start();
			
		
			}
	}
	
	/**
	 * 构建裁剪图片的Intent
	 */
    private Intent getCropImageIntent(Uri fromFile) {
		// Builds the crop intent for doCropPhoto: 1:1 aspect ratio, 300x300 output, with the
		// bitmap returned in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(fromFile, "image/*");  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX,outputY 是剪切图片的宽高  
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        intent.putExtra("return-data", true);  
		return intent;
	}
	
	//时间字符串
	private String getPhotoFileName() {
        // Builds a time-stamped name from the pattern "'IMG'_yyyyMMddHH_mm_ss" plus ".jpg",
        // precise to the second, so two saves within the same second get the same name.
        Date date = new Date(System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHH_mm_ss");  
        return dateFormat.format(date) + ".jpg";  
    }
	
	/**
	 * Picks an image with ACTION_GET_CONTENT and asks the picker for a 1:1, 300x300 crop returned
	 * as data. Pickers that do not honour these extras return no bitmap, which the
	 * PHOTO_PICKED_WITH_DATA case reports as a missing photo.
	 */
	protected Intent getPhotoPickIntent() {  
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
	 * Shared by the cancel and publish buttons, telling them apart by view id. Cancel finishes
	 * without setting a result; publish runs the checks below before requestService.
	 */
	class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {

			case R.id.concelButton_record: // 取消发布微博
				RecordTrackActivity.this.finish();
				break;

			case R.id.publishButton_record: // 通过进行网络判断，将发布的微博内容发送出去
				Log.i("flag", "你点击了完成按钮");
				// Empty or whitespace-only text is refused; the other checks then run in order:
				// text length, address length, then the size of whichever attachment is set.
				if (!editText.getText().toString().trim().equals("")
						&& editText.getText().toString().trim() != null) {// 当输入框中不为空的时候请求网络将微博内容进行发送
					// editTextNum is below zero once the text is longer than 140 characters.
					if (editTextNum < 0){
						Toast.makeText(RecordTrackActivity.this, 
								getResources().getText(R.string.textOverTop), Toast.LENGTH_LONG).show(); 
					} else if(addressnum < 0){
						Toast.makeText(RecordTrackActivity.this, 
								getResources().getText(R.string.addressOverTop), Toast.LENGTH_LONG).show();
						
					} else if(currentImageFile != null){

						// Long division truncates before the float conversion, so the limit is
						// exactly 1048576 bytes: a 1048575-byte image gives 0 and is sent, and a
						// 1048576-byte image gives 1.0 and is refused.
						float ifileRealSize = (currentImageFile.length())/(1024*1024l);						
					    if(ifileRealSize>=1.0){
					    	MessageBox.show(RecordTrackActivity.this, "请不要上传超过1024KB图片", null);		
					    	
					    	// An oversized file is dropped along with every other attachment and
					    	// nothing is sent; the user must press publish again to send the text
					    	// alone.
					    	recordRelativeLayout.setVisibility(View.GONE);
							currentImageFile = null;
							videoPath = null;
							soundPath = null;
					    }else{
					    	requestService();
					    }						
					}else if(soundPath != null){
						// Sound gets the same 1048576-byte limit as images, checked only when no
						// image is attached.
						File vfile = new File(soundPath);
						float vfileRealSize = (vfile.length())/(1024*1024l);
						if(vfileRealSize>=1.0){
							MessageBox.show(RecordTrackActivity.this, "请不要上传超过1024KB音频文件", null);		
					    	
							recordRelativeLayout.setVisibility(View.GONE);
							currentImageFile = null;
							videoPath = null;
							soundPath = null;
					    }else{
					    	requestService();
					    }	

					} else if(videoPath != null){
						File vfile = new File(videoPath);
						// Videos are allowed ten times as much: 10485760 bytes or more gives at
						// least 1.0 and is refused, so a 10485759-byte video passes.
						float vfileRealSize = (vfile.length())/(1024*1024*10l);
						if(vfileRealSize>=1.0){
							MessageBox.show(RecordTrackActivity.this, "请不要上传超过10240KB视频文件", null);		
					    	
							recordRelativeLayout.setVisibility(View.GONE);
							currentImageFile = null;
							videoPath = null;
							soundPath = null;
					    }else{
					    	requestService();
					    }
					} else{
						// With no attachment, the post is sent as text only, with type "0".
						requestService();
					}
					
				}else{
					Toast.makeText(RecordTrackActivity.this, 
							getResources().getText(R.string.textNewBlog), Toast.LENGTH_LONG).show();
				}
			}
		}
	}	
}
