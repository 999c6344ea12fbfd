/*
 * Shows the logged-in user's profile: the login name, an avatar loaded from the server, and rows
 * of titles and values for nickname, email, sex, birthday and mobile. onCreate makes sure the two
 * local photo folders exist, reads the user through initUserInfo into the static data array, and
 * binds the rows with a SimpleAdapter. The edit button starts EditInfoActivity for a result.
 * Result code 2 reloads the avatar from a local file and rebuilds the rows from freshly read user
 * info. onResume also replaces the avatar with a local file whenever LoginMessage.flag points to
 * one of the folders.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalCenterActivity extends Activity {

	/**
	 * 个人信息的各项数据
	 */
	private static String[] data;
	
	
	private ProgressDialog loginProgressDialog = null;
    /**
     * Keys read by SimpleAdapter; the value under from[i] is shown in the view with id to[i].
     */
    private String[] from = new String[] {
    		"title",
    		"data"
    };
    
    private int[] to = new int[] {
    		R.id.list_title,
    		R.id.list_data
    };
    
    /**
     * The row count follows this array, and each label is paired by index with an entry of data or
     * dataList.
     */
    private String[] title = new String[] {
    		"昵称: ",
    		"邮箱: ",
    		"性别: ",
    		"生日: ",
    		"手机: "
    };

	private ListView list;
	/**
	 * 面板上显示的用户名
	 */
	private TextView loginName;
	/**
	 * 头像
	 */
	private WebImageView imageView;
	/**
	 * 头像的网络路径
	 */
	private static String iconUrl;
	private static Bitmap bitmap;
	private String urlConnection;
	/**
	 * 当前用户信息
	 */
	private UserInfo currentUserInfo;
	/**
	 * Avatar files are named <userId>.jpg here and in CAMERA_DATA; flag 1 selects this folder and
	 * flag 2 the other one.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
			+ "/DCIM/Camera");
	private static final File CAMERA_DATA = new File(Environment.getExternalStorageDirectory()
			+ "/DCIM/DATA");
	/**
	 * 点击事件监听器
	 */
	private MyClickListener myClickListener;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes and reports the key as handled, so the default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code; 2 is the only value handled.
		switch (resultCode) {
		case 2:
			// Example: flag 1 reads PHOTO_DIR/<id>.jpg, and a missing extra defaults to 2, which
			// reads from CAMERA_DATA.
			int flag=data.getIntExtra("flag", 2);
			String userId = currentUserInfo.getId();
			Log.i("result", flag+"---"+userId);
			File file = null;
			if(flag==1){
				file = new File(PHOTO_DIR,
						"/"+userId+".jpg");
			}else if(flag==2){
				file = new File(CAMERA_DATA,
						"/"+userId+".jpg");
			}
			
			InputStream inStream;
			Bitmap mbitmap;
			if (file != null) {
				
				try {
					
					// A missing file raises FileNotFoundException, which is an IOException, so the
					// avatar stays unchanged and only a stack trace is printed.
					inStream = new FileInputStream(file);
					mbitmap = BitmapFactory.decodeStream(inStream);
					inStream.close();
					imageView.setImageBitmap(mbitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// User info is read again here so that edits made in EditInfoActivity show up in the
			// rows.
			UserInfo userInfo = LoginMessage.getCurrentUserInfo(this);
			List<String> dataList = new ArrayList<String>();
			String nickName= userInfo.getNickName();
			if(nickName==null || "".equals(nickName)){
				dataList.add("");
			}else{
				dataList.add(userInfo.getNickName());
			}
			
			dataList.add(userInfo.getEmail());
			dataList.add(userInfo.getSex());
			dataList.add(userInfo.getBirthday());
			dataList.add(userInfo.getMobile());
			userInfo.getSync();
			// This sixth entry matches the empty last slot of data; the loop below reads only
			// title.length entries.
			dataList.add("");
			
			ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < title.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", title[i]);
				map.put("data", dataList.get(i));
				dlist.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, dlist, R.layout.list_item, from, to);
			list.setAdapter(adapter);
			list.setVerticalScrollBarEnabled(false);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.personal);
		// Both folders are created up front so the avatar paths below always point into an
		// existing directory.
		if(!PHOTO_DIR.exists()){
			PHOTO_DIR.mkdirs();
		}
		if(!CAMERA_DATA.exists()){
			CAMERA_DATA.mkdirs();
		}
		// Must be set before initUserInfo, which prefixes it to the icon path.
		urlConnection = getString(R.string.imageUrlConnection);
		initUserInfo();
		myClickListener = new MyClickListener();
		list = (ListView)findViewById(R.id.list);
		
        ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String, String>>();
        for (int i=0;i<title.length;i++) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("title", title[i]);
			// data was just filled by initUserInfo, and its indexes line up with title.
			map.put("data", data[i]);
			dlist.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,dlist,R.layout.list_item,from,to);
		list.setAdapter(adapter);
		list.setScrollbarFadingEnabled(false);
		list.setScrollingCacheEnabled(false);
		list.setClickable(false);
		Button btn = (Button)this.findViewById(R.id.edit_info);
		btn.setOnClickListener(myClickListener);
		Button btn2=(Button)this.findViewById(R.id.single_info_return);
		btn2.setOnClickListener(myClickListener);
	}
	
	private void initUserInfo() {
		imageView = (WebImageView)this.findViewById(R.id.myhead_image);
		loginName = (TextView)this.findViewById(R.id.login_personal);
		currentUserInfo =LoginMessage.getCurrentUserInfo(this);
		loginName.setText(currentUserInfo.getLoginName());
		iconUrl = currentUserInfo.getIconUrl();
		StringBuilder url = new StringBuilder();
		url.append(urlConnection);
		url.append(iconUrl);
		Log.i("url", url.toString());
		imageView.setImageconnUrl(url.toString(),R.drawable.imgerr);
		ArrayList<String> dataStore = new ArrayList<String>();
		String nickName=currentUserInfo.getNickName();
		if(nickName==null || "".equals(nickName)){
			dataStore.add("");
		}else{
			dataStore.add(currentUserInfo.getNickName());
		}
		dataStore.add(currentUserInfo.getEmail());
		String sex=currentUserInfo.getSex();
		// A null or empty sex is stored back on the user object as an empty string.
		if(sex==null || "".equals(sex)){
			sex="";
			currentUserInfo.setSex(sex);
		}
		dataStore.add(sex);
		dataStore.add(currentUserInfo.getBirthday());
		dataStore.add(currentUserInfo.getMobile());
		// One extra slot holds an empty string, so data has six entries for five titles.
		data=new String[dataStore.size()+1];
		for (int i = 0; i < dataStore.size(); i++) {
			data[i]=dataStore.get(i);
		}
		String signs="";
		data[dataStore.size()]=signs;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		InputStream inStream;
		Bitmap mbitmap;
		// LoginMessage.flag is shared state: 1 or 2 loads the matching local avatar file, and any
		// other value keeps the web image.
		int flag =LoginMessage.flag;
		String userId = currentUserInfo.getId();
		File file = null;
		if(flag==1){
			file = new File(PHOTO_DIR,
					"/"+userId+".jpg");
		}else if(flag==2){
			file = new File(CAMERA_DATA,
					"/"+userId+".jpg");
		}
		
		if (file != null) {
			
			try {
				
				inStream = new FileInputStream(file);
				mbitmap = BitmapFactory.decodeStream(inStream);
				inStream.close();
				imageView.setImageBitmap(mbitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击事件监听器
	 *
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.edit_info: 
				Intent intent=new Intent(PersonalCenterActivity.this,EditInfoActivity.class);
				// Request code 1; onActivityResult ignores it and checks only the result code.
				startActivityForResult(intent, 1);
				break;
			case R.id.single_info_return:
				PersonalCenterActivity.this.finish();
				break;
			}
		}
		
	}
	/**
	 * 处理设置用户头像
	 */
	private Handler handler = new Handler() {
		// Message 1 shows the static bitmap as the avatar and message 2 reports a timeout; both
		// dismiss loginProgressDialog, so it must be showing before either message arrives.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loginProgressDialog.dismiss();
				imageView.setImageBitmap(bitmap);
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(PersonalCenterActivity.this, "服务器连接超时,请重新连接", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};
	
	
	
}
