/*
 * Lets a signed-in user view and edit their profile: nickname, email, birthday, phone, sex,
 * password and head image. Profile data comes from LoginMessage and fills the views. Each row
 * opens a dialog. The dialog's OK button goes back to the shared MyOwnClickListener, which uses
 * currentEdit to decide which input to check. Network work (icon download, nickname check, image
 * upload, password change, final save) runs on plain threads. Those threads report only through
 * the `handler` field by integer message codes, which are handled on the UI thread. Picked or
 * captured photos come back in onActivityResult. There they are written to external storage and
 * offered for upload through test().
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;
import cn.ncg.ac.util.HttpClientUtil.FormFile;
import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.model.UserInfo;
import com.melroto.util.ConfigUtil;
import com.melroto.util.DateUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改个人信息
 */
@SuppressWarnings("all")
public class EditInfoActivity extends Activity {

	/**
	 * Close button of the text-edit dialogs (R.id.alert_dimiss); each dialog builder reassigns it
	 * and wires it to myClickListener.
	 */
	private Button imageview = null;
	private TextView orignalMiNiName = null;
	private TextView orignalEmailName = null;
	private TextView orignalBirthday = null;
	private TextView orignalPhoneNumber = null;

	/**
	 * Screen height and width in pixels, read once in onCreate and used only to size dialogs
	 * relative to the display.
	 */
	private int hight;
	private int width;

	private RadioButton radioYes;
	private RadioButton radioNo;

	private RadioButton radioMan;

	private RadioButton radioWomen;
	protected static final int MENU_Refresh = 1;
	/**
	 * Static code for the dialog that is open: 2 nickname, 3 email, 4 birthday, 5 phone, 6
	 * password. The alert_ok branch reads it to pick which input to validate. Being static, it is
	 * shared by every instance of this activity.
	 */
	private static int currentEdit;
	/**
	 * Image file that test() uploads as the "headerImage" part. onActivityResult sets it to the
	 * last photo it wrote or found.
	 */
	private static File currentImageFile;
	private AlertDialog.Builder builder;
	private EditText editAlert;
	private ListView alertListView;
	private AlertDialog alertDialog;

	private Button alert_ok;
	private UserInfo currentUserInfo;
	private MyOwnClickListener myClickListener;
	private ImageView imageView;
	private PopupWindow popup;

	/**
	 * One progress dialog shared by every network path. The handler cases dismiss whichever dialog
	 * was shown last, so only one request should be in flight at a time.
	 */
	private ProgressDialog loginProgressDialog = null;
	/**
	 * Server base URL from string resources; each request appends an endpoint path from another
	 * string resource.
	 */
	private String urlConnection;
	/**
	 * Login name and user id are copied here by initCompanent so the worker threads (nickname
	 * check, password change) can read them.
	 */
	private static String loginName;
	private String iconUrl;
	private static String currentUserID;
	private EditText password;
	private EditText repassword;
	private EditText orignal;
	private String emailContent;
	private String phoneNumber;
	private Bitmap bitmap;
	private DatePicker datePicker;

	private WheelView years;
	private WheelView months;
	private WheelView days;

	private EditText orignalBlogUser;
	private EditText orignalBlogPassword;
	/**
	 * Blog account name and password confirmed in the currentEdit 7 branch. They are sent as
	 * externalBlog and blogPasswd on save, and stay empty strings until that branch sets them.
	 */
	private static String orignalSinaNumber = "";
	private static String orignalSinaPassword = "";

	private String test;

	/**
	 * SimpleAdapter mapping for the two-row photo source list: the "text" key of each row map is
	 * bound to the R.id.text view.
	 */
	private String[] from = { "text" };
	private int[] to = { R.id.text };

	/**
	 * Records where the last head image came from: 0 none, 1 camera or crop, 2 gallery. It is
	 * returned to the caller as the "flag" extra when a save succeeds.
	 */
	private int photoFlag = 0;

	// VERIFY EMAIL
	Pattern pattern = Pattern
			.compile("([a-z0-9]*[-_\\.]?[a-z0-9]+)*@[a-z0-9]+([-_\\.]?[a-z0-9]+)*[\\.][a-z]{2,3}([\\.][a-z]{2})?");

	/**
	 * 使用AsyncTask异步操作 避免ANR errors，优化用户体验
	 * 将 matcher 匹配结果，在doInBackground返回
	 * 意味着在doInbackground不能够执行任何的UI任务操作，相反匹配后的结果将会以返回结果返回
	 * onPostExecute 传递返回的Boolean 然后就是根据 Boolean 做一些操作
	 * */
	public void matcherEmail(Matcher matcher) {
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it, so
		// only the match itself happens in the background.
		new AsyncTask<Matcher, Integer, Boolean>() {
			ProgressDialog mDialog;// 进度条

			// Always dismisses the spinner first. On failure it shows the error box and, when that
			// is confirmed, reopens the email dialog with the text selected for retyping. On
			// success it copies the trimmed emailContent into the email view.
			protected void onPostExecute(Boolean result) {// doInBackground之后执行
				mDialog.dismiss();// 结束进度条
				if (!result) {
					MessageBox.show(EditInfoActivity.this, "邮箱格式不正确",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.show();
									editAlert.selectAll();
								}
							});
				} else {
					orignalEmailName.setText(emailContent);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {// doInBackground之前执行
				// The progress dialog is kept in mDialog so onPostExecute can dismiss it.
				mDialog = ProgressDialog.show(EditInfoActivity.this, "",
						"正在验证邮箱,请稍后..");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Matcher... params) {
				boolean isMathcher = false;
				/**
				 * 验证邮箱格式是否正确
				 * */
				if (1 == params.length) {
					isMathcher = params[0].matches();
				}
				return isMathcher;// 返回完成任务信息
			}

		}.execute(matcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_personal_info);
		// Display size is captured before any dialog is built; e.g. on a 480x800 screen the
		// photo-source dialog becomes 430x200 and the text dialogs 430x336.
		hight = getWindowManager().getDefaultDisplay().getHeight();
		width = getWindowManager().getDefaultDisplay().getWidth();
		// Builds a four-column grid of six sharing platforms and wraps it in a focusable
		// PopupWindow kept in `popup`.
		GridView mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));//设置ViewGroup对象
		mGridView.setNumColumns(4);//设置每行列数
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//设置拉伸模式
		mGridView.setVerticalSpacing(10);//设置垂直间隔
		mGridView.setHorizontalSpacing(10);//设置水平间隔
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		// Adapter order fixes the positions the click switch below relies on: 0 QQ, 1 Sina, 2
		// Renren, 3 Kaixin, 4 Sohu, 5 NetEase.
		mGridView.setAdapter(getMenuAdapter(new String[]{"腾讯","新浪","人人网","开心网","搜狐","网易"}));//设置菜单Adapter
		mGridView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConfigUtil conf = ConfigUtil.getInstance();
				// Each position selects a platform key in the ConfigUtil singleton and loads that
				// platform's data before the authorization screen starts.
				switch(position){
					case 0:
						Log.i("name", "腾讯    0");
						conf.setCurWeibo("qq");
						conf.initQqData();
						break;
					case 1:
						Log.i("name", "新浪   1");
						conf.setCurWeibo("sina");
						conf.initSinaData();
						break;
					case 2:
						Log.i("name", "人人    2");
						conf.setCurWeibo("renren");
						conf.initRenrenData();
						break;
					case 3:
						Log.i("name", "开心    3");
						conf.setCurWeibo("kaixin");
						conf.initKaixinData();
						break;
					case 4:
						conf.setCurWeibo("sohu");
						conf.initSohuData();
						break;
					case 5:
						conf.setCurWeibo("wangyi");
						conf.initWangyiData();
						break;
				}
				// The authorization activity is started for every position, including any outside
				// 0–5, which leaves the ConfigUtil selection unchanged.
				Intent intent = new Intent(EditInfoActivity.this,AuthorizationAct.class);
				startActivity(intent);
			}
		});
		popup = new PopupWindow(mGridView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
		// Both photo directories on external storage are created up front, because
		// onActivityResult writes files into them without creating them.
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		
		if (!CAMERA_DATA.exists()) {
			CAMERA_DATA.mkdirs();
		}

		// currentUserInfo is the object the save path mutates and later hands back to
		// LoginMessage.setCurrentUserInfo on success.
		currentUserInfo = LoginMessage.getCurrentUserInfo(EditInfoActivity.this);
		urlConnection = getString(R.string.urlConnection);
		myClickListener = new MyOwnClickListener();
		// The form is inflated separately and added to the ScrollView further down; all the row
		// views are found on this inflated view rather than on the activity layout.
		View view = getLayoutInflater().inflate(
				R.layout.frame_register_personal, null);
		ImageView upload = (ImageView) view.findViewById(R.id.uploadImage);
		TextView registerName = (TextView) view
				.findViewById(R.id.register_login_name);
		registerName.setText(currentUserInfo.getLoginName());

		// The head-image view opens the same "camera / gallery" chooser as the first row, except
		// that its camera path does not pass EXTRA_OUTPUT.
		upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog replaces alertDialog each time, so later callbacks that re-show or
				// dismiss alertDialog act on the most recent dialog.
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				View view = getLayoutInflater().inflate(
						R.layout.alert_up_frame, null);
				TextView title = (TextView) view
						.findViewById(R.id.alert_head_title);
				alertListView = (ListView) view
						.findViewById(R.id.alert_listview);
				// Row 0 is "take with camera" and row 1 is "phone album"; the item click handler
				// below branches on these positions.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("text", "相机拍摄");
				list.add(hashMap);
				HashMap<String, String> hashMap1 = new HashMap<String, String>();
				hashMap1.put("text", "手机相册");
				list.add(hashMap1);
				SimpleAdapter adapter = new SimpleAdapter(
						EditInfoActivity.this, list, R.layout.frame_text,
						from, to);

				alertListView.setAdapter(adapter);
				alertListView.setCacheColorHint(Color.GRAY);
				alertListView
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The chooser is dismissed before any branch, so cancelling the
								// camera or gallery does not bring it back.
								alertDialog.dismiss();
								// The camera is used only when external storage is mounted,
								// because the capture file lives under PHOTO_DIR on that storage.
								if (position == 0) {
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										doTakePhoto();// 用户点击了从照相机获取

									} else {
										showToast("没有SD卡");
									}
								}
								// Gallery results come back under PHOTO_PICKED_WITH_DATA with the
								// cropped bitmap in the "data" extra.
								if (position == 1) {
									Intent intent = getPhotoPickIntent();
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								}
							}

							// Asks the picker for a 1:1 crop scaled to 80x80 and returned inline
							// ("return-data"), so no file path is needed on return.
							private Intent getPhotoPickIntent() {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);
								intent.setType(IMAGE_UNSPECIFIED);
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1); // 裁剪框比例
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", 80); // 输出图片大小
								intent.putExtra("outputY", 80);
								intent.putExtra("return-data", true);
								return intent;
							}

							private void showToast(String message) {
								Toast.makeText(EditInfoActivity.this, "sd卡不存在",
										Toast.LENGTH_LONG).show();
							}

							// Names the capture after the current time in milliseconds and stores
							// that name in ApplicationContext. onActivityResult can then rebuild
							// mCurrentPhotoFile from it if the static field has been reset.
							private void doTakePhoto() {
								if (!PHOTO_DIR.exists()) {
									PHOTO_DIR.mkdirs();
								}
								ApplicationContext.setImageName(System.currentTimeMillis()+"");
								mCurrentPhotoFile = new File(PHOTO_DIR,
										ApplicationContext.getImageName()+".jpg");
								// With no EXTRA_OUTPUT, the standard capture intent returns only a
								// small bitmap in the "data" extra. The named file is then usually
								// absent, so onActivityResult takes its "file does not exist"
								// branch.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, CAMERA_WITH_DATA);
							}
						});
				title.setText("选择头像");
				// Sized to the screen width minus 50 pixels and a quarter of the height; setLayout
				// is applied before setView and show.
				alertDialog.getWindow().setLayout(width - 50,
						hight / 4);
				alertDialog.setView(view);
				alertDialog.show();
			}
		});
		orignalMiNiName = (TextView) view.findViewById(R.id.orignal_mini_name);
		orignalEmailName = (TextView) view.findViewById(R.id.orignal_email);
		orignalBirthday = (TextView) view.findViewById(R.id.orignal_birthday);
		orignalPhoneNumber = (TextView) view
				.findViewById(R.id.orignal_phone_Number);
		radioMan = (RadioButton) view.findViewById(R.id.sex_man);
		radioWomen = (RadioButton) view.findViewById(R.id.sex_women);
		imageView = (ImageView) view.findViewById(R.id.head_script);

		// Must run after the form views above are looked up, because it writes the stored profile
		// values into them.
		initCompanent();// 装配数据

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_register);
		// The inflated form becomes the ScrollView's only child, which makes the whole profile
		// form scrollable.
		scrollView.addView(view);
		LinearLayout layout_1 = (LinearLayout) view
				.findViewById(R.id.layout_1);
		LinearLayout layout_2 = (LinearLayout) view
				.findViewById(R.id.layout_2);
		LinearLayout layout_3 = (LinearLayout) view
				.findViewById(R.id.layout_3);
		LinearLayout layout_4 = (LinearLayout) view
				.findViewById(R.id.layout_4);
		LinearLayout layout_5 = (LinearLayout) view
				.findViewById(R.id.layout_5);
		LinearLayout layout_6 = (LinearLayout) view
				.findViewById(R.id.layout_6);
		Button edit_cancel = (Button) findViewById(R.id.edit_cancel);
		// Every row, the cancel button and the save button share one MyOwnClickListener, which
		// tells them apart by view id.
		layout_1.setOnClickListener(myClickListener);
		layout_2.setOnClickListener(myClickListener);
		layout_3.setOnClickListener(myClickListener);
		layout_4.setOnClickListener(myClickListener);
		layout_5.setOnClickListener(myClickListener);
		layout_6.setOnClickListener(myClickListener);
		edit_cancel.setOnClickListener(myClickListener);

		Button save = (Button) findViewById(R.id.register_save);
		save.setOnClickListener(myClickListener);
	}
	/**
	 * Turns each name into a one-entry map under "itemText", bound to R.id.item_text in item_menu.
	 * The array index becomes the grid position the click switch uses.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray) {
        ArrayList<HashMap<String, Object>> data = new  ArrayList<HashMap<String, Object>>();
        for(int i=0;i<menuNameArray.length;i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        return new SimpleAdapter(this, data, R.layout.item_menu,
                new String[]{"itemText"},
                new int[]{R.id.item_text});
    }
	/**
	 * Alternative platform selector driven by the clicked view's tag rather than by a grid
	 * position. It handles four keys, and any other tag only sets the current platform before the
	 * authorization screen opens.
	 */
	class oahthListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			ConfigUtil conf = ConfigUtil.getInstance();
			// String.valueOf turns a missing tag into the text "null", so the equals checks below
			// never throw.
			String curWeibo = String.valueOf(v.getTag());
			conf.setCurWeibo(curWeibo);
			if(curWeibo.equals("sina")){
				conf.initSinaData();
			}else if(curWeibo.equals("qq")){
				conf.initQqData();
			}else if(curWeibo.equals("sohu")){
				conf.initSohuData();
			}else if(curWeibo.equals("wangyi")){
				conf.initWangyiData();
			}
			Intent intent = new Intent(EditInfoActivity.this,AuthorizationAct.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Back closes this screen directly and consumes the event. Every other key falls through to
	 * the default Activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			finish();
			returnValue=true;
			break;
		}
		if(!returnValue){
			returnValue=super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Reloads the profile from LoginMessage, caches the id and login name in static fields for
	 * worker threads, and fills the text views. It then either downloads the icon or shows the
	 * default image, and finally sets the sex radio buttons.
	 */
	private void initCompanent() {
		UserInfo currentUserInfo = LoginMessage
				.getCurrentUserInfo(EditInfoActivity.this);
		currentUserID = currentUserInfo.getId();
		loginName = currentUserInfo.getLoginName();
		orignalMiNiName.setText(currentUserInfo.getNickName());
		orignalEmailName.setText(currentUserInfo.getEmail());
		orignalBirthday.setText(currentUserInfo.getBirthday());
		orignalPhoneNumber.setText(currentUserInfo.getMobile());
		iconUrl = currentUserInfo.getIconUrl();
		// The download is attempted only when an icon URL is stored. A null or empty URL goes
		// straight to the bundled default image.
		if (iconUrl != null && !"".equals(iconUrl)) {
			boolean netConnection = LocationUtil.checkNetWork(EditInfoActivity.this);
			// The spinner is shown before the network check, so the offline branch must dismiss it
			// again itself.
			loginProgressDialog = ProgressDialog.show(EditInfoActivity.this, "",
					getResources().getText(R.string.wait_init), true);
			if (!netConnection) {
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "网络连接异常,请确认已开启网络", Toast.LENGTH_LONG).show();
			} else {
			// Runs the download off the UI thread. The result comes back as message 14 (bitmap
			// ready) or 10 (any failure), and both cases dismiss the spinner.
			new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder sb = new StringBuilder();
					sb.append(urlConnection);
					// Drops the first character of the stored path before appending it to the base
					// URL. For example "/upload/a.jpg" becomes "upload/a.jpg". The iconUrl field
					// itself is reassigned to the shortened value.
					iconUrl = iconUrl.substring(1);
					sb.append(iconUrl);
					Log.i("flag", sb.toString());
					try {
						URL urlConnect = new URL(sb.toString());
						HttpURLConnection conn = (HttpURLConnection) urlConnect
								.openConnection();
						// Five-second connect and read timeouts; a slower server ends in the catch
						// below and shows the timeout toast.
						conn.setConnectTimeout(5000);// 设置超时的时间
						conn.setReadTimeout(5000);
						conn.setRequestMethod("GET");// 设置请求的方式
						// Only HTTP 200 is decoded; any other status throws into the same catch as
						// a network error.
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();// 获取到服务器返回的输入流
							// The stream and connection are closed before the null check, so a
							// body that is not an image is still cleaned up.
							try {
								bitmap = BitmapFactory.decodeStream(is);// 将返回的输入流转换成Bitmap
							} finally {
								is.close();
								conn.disconnect();
							}
							// decodeStream returns null for data it cannot decode; that case is
							// reported as a failure instead of setting an empty image.
							if (bitmap == null) {
								throw new RuntimeException("请求url失败");
							}
							// The bitmap field was written on this worker thread; message 14 hands
							// it to the UI thread, which alone may call setImageBitmap.
							Message msg = new Message();
							msg.what = 14;
							handler.sendMessage(msg);
						} else {
							throw new RuntimeException("请求url失败");
						}
					} catch (Exception e) {
						// Message 10 dismisses the spinner and shows the "server connection timed
						// out" toast for every failure here, including a bad status or an
						// undecodable image.
						Message msg = new Message();
						msg.what = 10;
						handler.sendMessage(msg);
					}
				}
			}).start();
			}
		} else {
			Log.i("exist", "exist");
			// No stored icon: show the bundled default image without a network call.
			imageView.setImageResource(R.drawable.test);
		}
		// An empty value or the literal for "male" checks the male button; any other value,
		// including unexpected text, checks the female button.
		String sex = currentUserInfo.getSex();
		if ("".equals(sex)) {
			radioMan.setChecked(true);
		} else if ("男".equals(sex)) {
			radioMan.setChecked(true);
		} else {
			radioWomen.setChecked(true);
		}
	}

	// 上传头像
	public void test() {
		// Asks for confirmation before uploading the newly chosen head image; the second listener
		// makes "cancel" do nothing.
		MessageBox.show(EditInfoActivity.this, "已经选择头像,是否确认上传?",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm it shows a spinner, then either reports no network or starts
						// the multipart upload thread.
						boolean netConnection = LocationUtil
								.checkNetWork(EditInfoActivity.this);
						loginProgressDialog = ProgressDialog
								.show(EditInfoActivity.this,
										getResources().getText(
												R.string.wait_title),
										getResources().getText(
												R.string.wait_head), true);
						if (!netConnection) {
							loginProgressDialog.dismiss();
							Toast.makeText(EditInfoActivity.this, "网络连接异常,请确认已开启网络",
									Toast.LENGTH_LONG).show();
						} else {
							new Thread(new Runnable() {

								@Override
								public void run() {
									StringBuilder sb = new StringBuilder();
									sb.append(urlConnection);
									sb.append(getString(R.string.editPersonalHeadImage));
									Map<String, String> dataMap = new HashMap<String, String>();
									dataMap.put("id", currentUserInfo.getId());
									// The file part is added only when currentImageFile is set.
									// Otherwise the request carries just the user id.
									List<FormFile> photoList = new ArrayList<FormFile>();
									if (currentImageFile != null) {
										Log.i("exist", currentImageFile.exists()
												+ "");
										FormFile fFile = new FormFile();
										fFile.setFile(currentImageFile);
										fFile.setName("headerImage");
										photoList.add(fFile);
									}
									try {
										// The timeout comes from a string resource parsed as an
										// int, so that resource must hold digits or parseInt
										// throws on this worker thread.
										byte[] result = HttpClientUtil
												.postAsMultipart(
														sb.toString(),
														dataMap,
														photoList,
														null,
														null,
														Integer.parseInt(getString(R.string.timeOut)));
										// Server replies are plain strings: "1" means uploaded
										// (message 18), "0" means failed (17), and "2" means the
										// image is too large (8). Each of those messages dismisses
										// the spinner.
										String findResult = new String(result,
												"UTF-8");
										Log.i("hehe", findResult);
										if ("0".equals(findResult)) {
											Message msg = new Message();
											msg.what = 17;
											handler.sendMessage(msg);
										} else if ("1".equals(findResult)) {
											Message msg = new Message();
											msg.what = 18;
											handler.sendMessage(msg);
										}else if("2".equals(findResult)){
											Message msg = new Message();
											msg.what = 8;
											handler.sendMessage(msg);
										}
									} catch (IOException e) {
										// Only IOException is caught here and reported as message
										// 10.
										Message msg = new Message();
										msg.what = 10;
										handler.sendMessage(msg);
									}
								}
							}).start();
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Sends the image at uri to the system crop action for a 1:1 crop of 64x64 pixels,
		// returned inline. The result arrives under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);// 输出X方向的像素
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code, so the current head
		// image and currentImageFile stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Cropped camera photo. The result is handled only when the capture file exists on
			// disk.
			case PHOTORESOULT: {//裁剪
				// The static file reference may be null here. If so, it is rebuilt from the name
				// stored in ApplicationContext when the photo was taken.
				if (mCurrentPhotoFile == null) {
					mCurrentPhotoFile = new File(PHOTO_DIR,
							ApplicationContext.getImageName() + ".jpg");
				}
				// currentImageFile first points at the camera file. It is replaced by the written
				// file only if the write below succeeds.
				if (mCurrentPhotoFile.exists()) {
					currentImageFile = mCurrentPhotoFile;
					photoFlag = 1;
					LoginMessage.flag=1;
					// The crop was requested with return-data, so the bitmap arrives in the "data"
					// extra rather than in a file.
					Bitmap tempBitmap = (Bitmap) data.getExtras().get("data");
					// Every saved image for a user has the same name (user id plus ".jpg"), so any
					// earlier file is deleted and overwritten.
					File file = new File(PHOTO_DIR, getPhotoFileName());
					FileOutputStream fos = null;
					try {
						if (file.exists()) {
							file.delete();
						}
						fos = new FileOutputStream(file);
						tempBitmap.compress(Bitmap.CompressFormat.PNG,
								100, fos);
						fos.flush();
						currentImageFile = file;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
					}
					// The preview is updated even if writing the file failed; test() then asks
					// whether to upload currentImageFile.
					imageView.setImageBitmap(tempBitmap);
					test();
				}
				break;
			}
			case PHOTO_PICKED_WITH_DATA://相册
				// 图片 截图
				Bitmap photo = data.getParcelableExtra("data");
				// A gallery result without an inline bitmap is skipped silently, leaving photoFlag
				// and the preview unchanged.
				if (photo == null) {
					break;
				}
				// Marks the image source as gallery, both locally and in LoginMessage.flag.
				photoFlag = 2;
				LoginMessage.flag=2;
				// Gallery images go to the DCIM/DATA directory, not to the camera directory used
				// for captures.
				File f = new File(CAMERA_DATA, getPhotoFileName());
				if (f != null) {
					FileOutputStream outputStream = null;
					try {
						Log.i("exist", "0000000000");
						if (f.exists()) {
							Log.i("exist", "---------");
								f.delete();
						} else {
							Log.i("exist", "=============");
						}
						outputStream = new FileOutputStream(f);
						Log.i("exist", "11111111111");
						photo.compress(Bitmap.CompressFormat.PNG, 100,
								outputStream);
						outputStream.flush();
						// Set only after a successful flush, so a failed write leaves the upload
						// pointing at the previous file.
						currentImageFile = f;// 传递到旁边进行操作
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
							}
						}
					}
				}
				imageView.setImageBitmap(photo);
				test();
				break;
			// Camera result. Which branch runs depends on whether the capture file exists on disk.
			case CAMERA_WITH_DATA://相机
				// Rebuilds the expected file path from the stored image name when the static
				// reference has been lost.
				if (mCurrentPhotoFile == null) {
					mCurrentPhotoFile = new File(PHOTO_DIR + "/"
							+ ApplicationContext.getImageName() + ".jpg");
				}
				LogUtil.debug("回调 名字===============" + mCurrentPhotoFile.getName() + "==="
						+ mCurrentPhotoFile.exists());
				if (mCurrentPhotoFile != null) {
					// No file on disk means the camera returned only the inline thumbnail. That
					// bitmap is saved, shown and offered for upload directly, without cropping.
					if (!mCurrentPhotoFile.exists()) {
						currentImageFile = mCurrentPhotoFile;
						photoFlag = 1;
						LoginMessage.flag=1;
						// Read from the "data" extra that the capture intent returns when no
						// output file was requested.
						Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
						File file = new File(PHOTO_DIR, getPhotoFileName());
						if (file != null) {
							FileOutputStream fos = null;
							try {
								if (file.exists()) {
									file.delete();
								}
								fos = new FileOutputStream(file);
								mBitmap.compress(Bitmap.CompressFormat.PNG,
										100, fos);
								fos.flush();
								currentImageFile = file;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
									}
								}
							}
						}
						imageView.setImageBitmap(mBitmap);
						test();
					} else {
						// The camera wrote the full image to the requested file, so it is sent to
						// the 64x64 cropper first. Saving continues in the PHOTORESOULT branch.
						startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
					}
				}
				break;
			}
		}
	}

	/**
	 * Request codes that route onActivityResult; they only need to differ from each other and from
	 * PHOTORESOULT.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Capture and cropped-camera files live under DCIM/Camera on external storage; gallery picks
	 * are saved under DCIM/DATA.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private static final File CAMERA_DATA = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/DATA");

	/**
	 * Static so the chosen capture file is still known when the camera's result comes back in
	 * onActivityResult.
	 */
	private static File mCurrentPhotoFile;// 照相机拍照得到的图片
	public static final int PHOTORESOULT = 3;// 结果

	/**
	 * One file name per user (id + ".jpg"), so each new head image replaces the previous saved
	 * one.
	 */
	private String getPhotoFileName() {
		return currentUserInfo.getId() + ".jpg";

	}

	/**
	 * Starts an 80x80 crop of the given file, with results delivered as a gallery pick. If no
	 * activity can handle the crop, it shows the "photo picker not found" message instead.
	 */
	private void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(EditInfoActivity.this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	private Intent getCropImageIntent(Uri photoUri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Same 1:1, 80x80, return-data crop settings as the gallery picker intent, but applied to
		// an existing image URI.
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		// 宽高的比
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		// 宽高的像素
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Central click handler for the form rows, the dialog buttons, cancel and save. Row clicks
	 * build a dialog and set currentEdit. The dialog's OK button comes back here as R.id.alert_ok
	 * and runs the check for that currentEdit.
	 */
	class MyOwnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id, so each button wired to this listener must have
			// a distinct id among the cases below.
			int id = v.getId();
			switch (id) {
			case R.id.alert_dimiss:
				alertDialog.dismiss();
				break;
			// Head-image row: the same two-option chooser as the image itself, but its camera path
			// asks the camera to write the full image into a file.
			case R.id.layout_1:
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				View view = getLayoutInflater().inflate(
						R.layout.alert_up_frame, null);
				TextView title = (TextView) view
						.findViewById(R.id.alert_head_title);
				alertListView = (ListView) view
						.findViewById(R.id.alert_listview);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("text", "相机拍摄");
				list.add(hashMap);
				HashMap<String, String> hashMap1 = new HashMap<String, String>();
				hashMap1.put("text", "手机相册");
				list.add(hashMap1);
				SimpleAdapter adapter = new SimpleAdapter(
						EditInfoActivity.this, list, R.layout.frame_text,
						from, to);

				alertListView.setAdapter(adapter);
				// Turns off scrollbar fading and the scrolling cache for this two-row list.
				alertListView.setScrollbarFadingEnabled(false);
				alertListView.setScrollingCacheEnabled(false);
				alertListView
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								alertDialog.dismiss();
								if (position == 0) {
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										doTakePhoto();// 用户点击了从照相机获取

									} else {
										showToast("没有SD卡");
									}
								}
								if (position == 1) {
									Intent intent = getPhotoPickIntent();
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								}
							}

							private void showToast(String message) {
								Toast.makeText(EditInfoActivity.this, "sd卡不存在",
										Toast.LENGTH_LONG).show();
							}

							// Creates a timestamped capture file and passes it as EXTRA_OUTPUT. A
							// successful capture then leaves the file on disk, and
							// onActivityResult sends it on to the cropper.
							private void doTakePhoto() {
								if (!PHOTO_DIR.exists()) {
									PHOTO_DIR.mkdirs();
								}
								ApplicationContext.setImageName(System.currentTimeMillis()+"");
								mCurrentPhotoFile = new File(PHOTO_DIR,
										ApplicationContext.getImageName()+".jpg");// 用当前时间给取得的图片命名
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
							
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(mCurrentPhotoFile));
								
								startActivityForResult(intent, CAMERA_WITH_DATA);
							}
						});
				title.setText("选择头像");
				alertDialog.getWindow().setLayout(width - 50,
						hight / 4);
				alertDialog.setView(view);
				alertDialog.show();
				break;
			// Nickname row: opens the shared single-field dialog prefilled with the current
			// nickname and marks currentEdit 2.
			case R.id.layout_2:
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				view = getLayoutInflater().inflate(R.layout.alert_dialog_frame,
						null);
				imageview = (Button) view.findViewById(R.id.alert_dimiss);
				imageview.setOnClickListener(myClickListener);
				// 初始化弹出对话框数据
				title = (TextView) view.findViewById(R.id.alert_head_title);
				editAlert = (EditText) view.findViewById(R.id.alert_title_edit);
				editAlert.setText(orignalMiNiName.getText());
				title.setText("昵称");
				alert_ok = (Button) view.findViewById(R.id.alert_ok);
				alert_ok.setOnClickListener(myClickListener);
				view.setPadding(0, 0, 0, 0);
				// Text dialogs are the screen width minus 50 pixels by a third of the height plus
				// 70; e.g. 480x800 gives 430x336.
				alertDialog.getWindow().setLayout(width - 50,
						hight / 3 + 70);
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
				currentEdit = 2;
				break;
			// Email row: same single-field dialog prefilled with the current email, marking
			// currentEdit 3.
			case R.id.layout_3:
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				view = getLayoutInflater().inflate(R.layout.alert_dialog_frame,
						null);
				imageview = (Button) view.findViewById(R.id.alert_dimiss);
				imageview.setOnClickListener(myClickListener);
				title = (TextView) view.findViewById(R.id.alert_head_title);
				editAlert = (EditText) view.findViewById(R.id.alert_title_edit);
				editAlert.setText(orignalEmailName.getText());
				title.setText("邮箱");
				alert_ok = (Button) view.findViewById(R.id.alert_ok);
				alert_ok.setOnClickListener(myClickListener);
				view.setPadding(0, 0, 0, 0);
				alertDialog.getWindow().setLayout(width - 50,
						hight / 3 + 70);
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
				currentEdit = 3;
				break;
			// Birthday row: three wheels for year, month and day, preset to the stored birthday or
			// to today. The day range follows the month and leap year.
			case R.id.layout_4:
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				view = getLayoutInflater().inflate(R.layout.alert_date_frame,
						null);
				title = (TextView) view.findViewById(R.id.alert_head_title);// 标题
				// The cast relies on getText returning a String, which holds when the view's text
				// was set from a plain String, as initCompanent does.
				String date = (String) orignalBirthday.getText();
				// Today's date in "yyyy-MM-dd" supplies the defaults and the upper bound of the
				// year wheel.
				Date currentDate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String currentDay = sdf.format(currentDate);
				String year = currentDay.split("-")[0];
				String month = currentDay.split("-")[1];
				String day = currentDay.split("-")[2];
				// A stored birthday must have the form year-month-day with '-' separators,
				// otherwise the index [2] throws. For example "1990-03-07" gives year "1990",
				// month "3" and day "07".
				if (date != null && !"".equals(date)) {
					year = date.split("-")[0];
					month = date.split("-")[1];
					if (month.startsWith("0")) {
						month = month.substring(1, month.length());
					}
					day = date.split("-")[2];
					if (day.startsWith("0")) {
						day.substring(1, day.length());
					}
				}

				// 设置选择年份
				years = (WheelView) view.findViewById(R.id.year);
				// The year wheel runs from the minYear resource up to the current year; item index
				// i stands for minYear + i.
				NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
						Integer.parseInt(getString(R.string.minYear)),
						Integer.parseInt(currentDay.split("-")[0]));
				years.setAdapter(numericWheelAdapter1);
				years.setLabel("年");

				// 设置选择月份
				months = (WheelView) view.findViewById(R.id.month);
				NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
						1, 12);
				months.setAdapter(numericWheelAdapter);
				months.setLabel("月");

				// 设置选择天数
				days = (WheelView) view.findViewById(R.id.day);
				days.setLabel("日");
				Boolean rst = DateUtil.isLeapYear(Integer.parseInt(year));
				// Picks the day range for the starting month: February has 29 days in a leap year
				// and 28 otherwise, the 31-day months get 1–31, and the rest get 1–30.
				if (DateUtil.isLeapYear(Integer.parseInt(year))) {
					if (Integer.parseInt(month) == 2) { // 闰平年各判断
						days.setAdapter(new NumericWheelAdapter(1, 29));
					}
					if (Integer.parseInt(month) == 1
							|| Integer.parseInt(month) == 3
							|| Integer.parseInt(month) == 5
							|| Integer.parseInt(month) == 7
							|| Integer.parseInt(month) == 8
							|| Integer.parseInt(month) == 10
							|| Integer.parseInt(month) == 12) {
						days.setAdapter(new NumericWheelAdapter(1, 31));
					}
					if (Integer.parseInt(month) == 4
							|| Integer.parseInt(month) == 6
							|| Integer.parseInt(month) == 9
							|| Integer.parseInt(month) == 11) {
						days.setAdapter(new NumericWheelAdapter(1, 30));
					}
				} else {
					if (Integer.parseInt(month) == 2) { // 闰平年各判断
						days.setAdapter(new NumericWheelAdapter(1, 28));
					}
					if (Integer.parseInt(month) == 1
							|| Integer.parseInt(month) == 3
							|| Integer.parseInt(month) == 5
							|| Integer.parseInt(month) == 7
							|| Integer.parseInt(month) == 8
							|| Integer.parseInt(month) == 10
							|| Integer.parseInt(month) == 12) {
						days.setAdapter(new NumericWheelAdapter(1, 31));
					}
					if (Integer.parseInt(month) == 4
							|| Integer.parseInt(month) == 6
							|| Integer.parseInt(month) == 9
							|| Integer.parseInt(month) == 11) {
						days.setAdapter(new NumericWheelAdapter(1, 30));
					}
				}

				// Converts values to wheel indexes. With minYear 1900, the date "1990-03-07" gives
				// year index 90, month index 2 and day index 6.
				years.setCurrentItem(Integer.parseInt(year)
						- Integer.parseInt(getString(R.string.minYear)));
				months.setCurrentItem(Integer.parseInt(month) - 1);
				days.setCurrentItem(Integer.parseInt(day) - 1);

				// The change listener is empty; day-range updates happen only when scrolling
				// finishes, in the scroll listener below.
				OnWheelChangedListener listener = new OnWheelChangedListener() {
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
					}
				};
				years.addChangingListener(listener);
				months.addChangingListener(listener);
				days.addChangingListener(listener);
				// When the year or month wheel stops, the day wheel is rebuilt for that month;
				// stopping the day wheel falls through the switch and does nothing.
				OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {
					}
					@Override
					public void onScrollingFinished(WheelView wheel) {
						switch (wheel.getId()) {
						case R.id.year:
						case R.id.month:
							// Reads the value back from the index. For example, index 112 with
							// minYear 1900 gives 2012, so February then gets 29 days.
							int currentYear = years.getCurrentItem()
									+ Integer
											.parseInt(getString(R.string.minYear));
							int currentMonth = months.getCurrentItem() + 1;
							if (DateUtil.isLeapYear(currentYear)) {
								if (currentMonth == 2) { // 闰平年各判断
									days.setAdapter(new NumericWheelAdapter(1,
											29));
								}
								if (currentMonth == 1 || currentMonth == 3
										|| currentMonth == 5
										|| currentMonth == 7
										|| currentMonth == 8
										|| currentMonth == 10
										|| currentMonth == 12) {
									days.setAdapter(new NumericWheelAdapter(1,
											31));
								}
								if (currentMonth == 4 || currentMonth == 6
										|| currentMonth == 9
										|| currentMonth == 11) {
									days.setAdapter(new NumericWheelAdapter(1,
											30));
								}
							} else {
								if (currentMonth == 2) { // 闰平年各判断
									days.setAdapter(new NumericWheelAdapter(1,
											28));
								}
								if (currentMonth == 1 || currentMonth == 3
										|| currentMonth == 5
										|| currentMonth == 7
										|| currentMonth == 8
										|| currentMonth == 10
										|| currentMonth == 12) {
									days.setAdapter(new NumericWheelAdapter(1,
											31));
								}
								if (currentMonth == 4 || currentMonth == 6
										|| currentMonth == 9
										|| currentMonth == 11) {
									days.setAdapter(new NumericWheelAdapter(1,
											30));
								}
							}
							// After each rebuild the day resets to the first of the month, which
							// keeps the selection inside the new range, e.g. the 31st cannot
							// remain selected in April.
							days.setCurrentItem(0);
							days.notifyScrollingListenersAboutEnd();
							break;
						}
					}
				};
				years.addScrollingListener(scrollListener);
				months.addScrollingListener(scrollListener);
				days.addScrollingListener(scrollListener);
				// Unlike the text dialogs, this one keeps the default window size, and its clear
				// button empties the birthday without going through alert_ok.
				title.setText("生日");
				alert_ok = (Button) view.findViewById(R.id.alert_ok);// 保存按钮
				Button alert_clear = (Button) view.findViewById(R.id.alert_clear);
				alert_clear.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							orignalBirthday.setText("");
						}
					});
				alert_ok.setOnClickListener(myClickListener);
				view.setPadding(0, 0, 0, 0);
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
				currentEdit = 4;
				break;
			// Shared OK handler. Each block checks currentEdit separately, so exactly one block
			// runs for a given dialog.
			case R.id.alert_ok:
				// Nickname is trimmed and must be non-empty, contain no inner space and be at most
				// 10 characters. Then the server checks that it is unique before the form field
				// changes.
				if (currentEdit == 2) {
					final String miniName = editAlert.getEditableText()
							.toString().trim();
					if (!"".equals(miniName)) {
						alertDialog.dismiss();
						Log.i("alert", miniName);
						// Leading and trailing spaces were already trimmed, so this count catches
						// only inner ones, e.g. "a b".
						if (StringUtils.countMatches(miniName.trim(), " ") > 0) {
							MessageBox.show(EditInfoActivity.this, "不能含有空格",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
											alertDialog.show();
											editAlert.selectAll();
										}
									});
						} else if (miniName.length() > 10) {
							// length() counts UTF-16 units, so ten Chinese characters are allowed
							// and eleven are rejected.
							MessageBox.show(EditInfoActivity.this, "昵称不能超过10个字",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
											alertDialog.show();
											editAlert.selectAll();
										}
									});
						} else {
							// The spinner is dismissed by message 3 (name taken), 4 (accepted) or
							// 10 (error or unexpected reply) from the worker thread.
							loginProgressDialog = ProgressDialog.show(
									EditInfoActivity.this,
									getResources()
											.getText(R.string.wait_title),
									getResources().getText(
											R.string.wait_nickName), true);
							new Thread(new Runnable() {
								@Override
								public void run() {
									StringBuilder sb = new StringBuilder();
									sb.append(urlConnection);
									sb.append(getString(R.string.checkNickName));
									Map<String, String> dataMap = new HashMap<String, String>();
									Log.i("come", sb.toString());
									try {
										// loginName comes from the static copy made in
										// initCompanent. The nickname is URL-encoded as UTF-8
										// before being sent as a multipart field.
										dataMap.put("loginName", loginName);
										dataMap.put("nickName",
												URLEncoder.encode(miniName,
														"utf-8"));
										byte[] find = HttpClientUtil
												.postAsMultipart(
														sb.toString(),
														dataMap,
														null,
														null,
														null,
														Integer.parseInt(getString(R.string.timeOut)));
										String findResult = new String(find,
												"utf-8");
										// "1" means the nickname already exists (message 3); "0"
										// means it is free (message 4), and the accepted name
										// travels in the message bundle under "nick".
										if ("1".equals(findResult)) {
											Message msg = new Message();
											msg.what = 3;
											handler.sendMessage(msg);
										} else if ("0".equals(findResult)) {
											Message msg = new Message();
											msg.what = 4;
											Bundle bundle = new Bundle();
											bundle.putString("nick", miniName);
											msg.setData(bundle);
											handler.sendMessage(msg);
										} else {
											handler.sendEmptyMessage(10);
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(10);
									}
								}
							}).start();
						}
					} else {
						alertDialog.dismiss();
						MessageBox.show(EditInfoActivity.this, "昵称不能为空",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
										alertDialog.show();
										editAlert.selectAll();
									}
								});
					}
				}
				// Email is checked in steps: it needs at least one '@', then at least one '.', and
				// only then the full pattern, which runs in the background AsyncTask.
				if (currentEdit == 3) {
					alertDialog.dismiss();
					int matcherCount = 0;
					int matcherCountPoint = 0;
					emailContent = editAlert.getText().toString().trim();
					// countMatches counts occurrences, so these are cheap presence checks; "ab.c"
					// fails on the first and "a@bc" on the second.
					matcherCount = StringUtils.countMatches(emailContent, "@");
					matcherCountPoint = StringUtils.countMatches(emailContent,
							".");
					if (matcherCount == 0) {
						MessageBox.show(EditInfoActivity.this, "必须包含'@'字符",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										alertDialog.show();
										editAlert.selectAll();
									}
								});
					} else if (matcherCountPoint == 0) {
						MessageBox.show(EditInfoActivity.this, "必须包含'.'字符",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										alertDialog.show();
										editAlert.selectAll();
									}
								});
					} else {
						// The matcher is created here on the UI thread, but matches() runs in
						// doInBackground.
						Matcher matcher = pattern.matcher(emailContent);
						matcherEmail(matcher);
					}
				}
				// Birthday is written back as zero-padded yyyy-MM-dd. For example, indexes 90, 2
				// and 6 with minYear 1900 give "1990-03-07".
				if (currentEdit == 4) {
					alertDialog.dismiss();
					int yearNumber = (years.getCurrentItem() + Integer
							.parseInt(getString(R.string.minYear)));
					int monthNumber = months.getCurrentItem() + 1;
					String month_refresh;
					if (monthNumber <= 9) {
						month_refresh = "0" + monthNumber;
					} else {
						month_refresh = String.valueOf(monthNumber);
					}
					int dayNumber = days.getCurrentItem() + 1;
					String day_refresh;
					if (dayNumber <= 9) {
						day_refresh = "0" + dayNumber;
					} else {
						day_refresh = String.valueOf(dayNumber);
					}
					orignalBirthday.setText(yearNumber + "-" + month_refresh
							+ "-" + day_refresh);
				}
				// The phone number is trimmed and matched on a worker thread. The result arrives
				// as message 19 (valid) or 20 (invalid), and both dismiss the spinner.
				if (currentEdit == 5) {
					alertDialog.dismiss();
					loginProgressDialog = ProgressDialog.show(
							EditInfoActivity.this, null,
							getResources().getText(R.string.checkPhone), true);
					phoneNumber = editAlert.getEditableText().toString().trim();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The whole string must be 11 digits starting with 1, then 3, 4, 5 or
							// 8; "13812345678" passes and "12345678901" fails.
							Pattern pattern = Pattern
									.compile("1[3458][0-9]\\d{8}");
							Matcher matcher = pattern.matcher(phoneNumber);
							if (matcher.matches()) {
								Message msg = new Message();
								msg.what = 19;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 20;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
				// Password change; validation and the request are in editPassword.
				if (currentEdit == 6) {
					Log.i("register", "6");
					editPassword();
				}
				// Blog account: the name must start with a letter and be 6–16 letters, digits or
				// underscores in total, and the password 6–16 of the same characters. After
				// confirmation the trimmed values are kept for the next save.
				if (currentEdit == 7) {
					final Pattern passWordPattern = Pattern
							.compile("[a-zA-Z0-9_]{6,16}");
					Pattern blogName = Pattern
							.compile("[a-zA-Z][a-zA-Z0-9_]{5,15}");
					// Format errors only toast and leave the dialog open, unlike the nickname and
					// email paths, which close and reopen it.
					if (!blogName.matcher(
							orignalBlogUser.getEditableText().toString())
							.matches()) {
						Toast.makeText(EditInfoActivity.this, "账号格式不正确", Toast.LENGTH_LONG)
								.show();
					} else if (passWordPattern.matcher(
							orignalBlogPassword.getEditableText().toString())
							.matches()) {
						alertDialog.dismiss();
						MessageBox.show(EditInfoActivity.this, "是否要更改新浪微博账户的信息",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										orignalSinaNumber = orignalBlogUser
												.getEditableText().toString()
												.trim();
										orignalSinaPassword = orignalBlogPassword
												.getEditableText().toString()
												.trim();
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					} else {
						Toast.makeText(EditInfoActivity.this, "密码格式不正确", Toast.LENGTH_LONG)
								.show();
					}
				}
				// currentEdit 8 only closes the dialog.
				if (currentEdit == 8) {
					alertDialog.dismiss();
				}
				break;

			// Phone row: single-field dialog prefilled with the current number, marking
			// currentEdit 5.
			case R.id.layout_5:
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				view = getLayoutInflater().inflate(R.layout.alert_dialog_frame,
						null);
				imageview = (Button) view.findViewById(R.id.alert_dimiss);
				imageview.setOnClickListener(myClickListener);
				// 初始化弹出对话框数据
				title = (TextView) view.findViewById(R.id.alert_head_title);
				editAlert = (EditText) view.findViewById(R.id.alert_title_edit);
				editAlert.setText(orignalPhoneNumber.getText());
				title.setText("手机号");
				alert_ok = (Button) view.findViewById(R.id.alert_ok);
				alert_ok.setOnClickListener(myClickListener);
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.getWindow().setLayout(width - 50,
						hight / 3 + 70);
				alertDialog.show();
				currentEdit = 5;
				break;
			// Password row: three fields (old, new, repeat), saved in fields for editPassword to
			// read, with currentEdit 6.
			case R.id.layout_6:
				builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.create();
				alertDialog = builder.create();
				view = getLayoutInflater().inflate(
						R.layout.alert_edit_password, null);
				imageview = (Button) view.findViewById(R.id.alert_dimiss);
				imageview.setOnClickListener(myClickListener);
				password = (EditText) view
						.findViewById(R.id.alert_title_edit_password);
				repassword = (EditText) view
						.findViewById(R.id.alert_title_edit_rpassword);
				orignal = (EditText) view
						.findViewById(R.id.alert_title_edit_orignalpassword);
				title = (TextView) view.findViewById(R.id.alert_head_title);
				title.setText("修改密码");
				alert_ok = (Button) view.findViewById(R.id.alert_ok);
				alert_ok.setOnClickListener(myClickListener);
				// Taller dialog: half the screen height minus 30, e.g. 370 pixels on an 800-pixel
				// screen.
				alertDialog.getWindow().setLayout(width - 50,
						hight / 2 - 30);
				currentEdit = 6;
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
				break;
			// Cancel leaves without saving; values only confirmed in dialogs are dropped unless
			// already sent to the server.
			case R.id.edit_cancel:
				finish();
				break;
			// Save: requires a non-empty nickname, copies every form value into currentUserInfo
			// and posts the whole profile. The new profile is stored locally only when the server
			// reports success.
			case R.id.register_save:
				Log.i("hehe", "comg here");
				final String nickName = orignalMiNiName.getText().toString();
				if ("".equals(nickName)) {
					Toast.makeText(EditInfoActivity.this, "昵称不能为空,填写完整后提交",
							Toast.LENGTH_LONG).show();
				} else {
					// currentUserInfo is changed in memory before the request.
					// LoginMessage.setCurrentUserInfo runs only in handler case 12 after a "1"
					// reply.
					currentUserInfo
							.setNickName(orignalMiNiName.getText().toString());
					currentUserInfo
							.setEmail(orignalEmailName.getText().toString());
					// Sex is sent as the man or women string resource, depending on which radio
					// button is checked.
					if (radioMan.isChecked()) {
						currentUserInfo.setSex(getString(R.string.man));
					} else if (radioWomen.isChecked()) {
						currentUserInfo.setSex(getString(R.string.women));
					}
					currentUserInfo.setBirthday(orignalBirthday.getText()
							.toString());
					currentUserInfo.setMobile(orignalPhoneNumber.getText()
							.toString());

					// 修改个人信息
					loginProgressDialog = ProgressDialog.show(
							EditInfoActivity.this,
							getResources().getText(R.string.wait_title),
							getResources().getText(R.string.wait_editUserInfo),
							true);
					// Runs the save request off the UI thread. Reply "0" is reported as failure
					// (message 11), reply "1" as success (12), and any exception as message 10.
					new Thread(new Runnable(){
						@Override
						public void run() {
							StringBuilder sb = new StringBuilder();
							sb.append(urlConnection);
							sb.append(getString(R.string.editPersonalInfo));
							try {
								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("id", currentUserInfo.getId());
								// Only nickname and sex are URL-encoded; email, mobile, birthday
								// and sync go as given.
								dataMap.put("nickName", URLEncoder.encode(
										currentUserInfo.getNickName(), "utf-8"));// 昵称
								dataMap.put("sex", URLEncoder.encode(
										currentUserInfo.getSex(), "utf-8"));// 性别
								dataMap.put("email", currentUserInfo.getEmail());// 邮箱
								dataMap.put("mobile", currentUserInfo.getMobile());// 手机号
								dataMap.put("birthday",
										currentUserInfo.getBirthday());
								// Blog credentials are the static values last confirmed in the
								// currentEdit 7 branch, or empty strings.
								dataMap.put("externalBlog", orignalSinaNumber);
								dataMap.put("blogPasswd", orignalSinaPassword);
								dataMap.put("sync", currentUserInfo.getSync());
								byte[] result = HttpClientUtil
										.postAsMultipart(
												sb.toString(),
												dataMap,
												null,
												null,
												null,
												Integer.parseInt(getString(R.string.timeOut)));
								String findResult = new String(result, "utf-8");
								if ("0".equals(findResult)) {
									Message msg = new Message();
									msg.what = 11;
									handler.sendMessage(msg);
								} else if ("1".equals(findResult)) {
									Message msg = new Message();
									msg.what = 12;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = 10;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}

		/**
		 * Same per-user file name as the activity's method: user id plus ".jpg".
		 */
		private String getPhotoFileName() {
			return currentUserInfo.getId() + ".jpg";
		}

		/**
		 * Checks in fixed order: each field non-empty, then each matches 6–16 letters, digits or
		 * underscores, then new equals repeat. Only when all pass does it post the old and new
		 * passwords.
		 */
		private void editPassword() {
			final Pattern pattern = Pattern.compile("[a-zA-Z0-9_]{6,16}");
			String passwordString = password.getEditableText().toString();
			String repasswordString = repassword.getEditableText().toString();
			String orignalPassword = orignal.getEditableText().toString();
			// Empty-field errors close the dialog and reopen it when the message is confirmed;
			// format errors below only toast, leaving it open.
			if ("".equals(orignalPassword)) {
				alertDialog.dismiss();
				MessageBox.show(EditInfoActivity.this, "旧密码不能为空",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.show();
							}
						});
			} else if ("".equals(passwordString)) {
				alertDialog.dismiss();
				MessageBox.show(EditInfoActivity.this, "新密码不能为空",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.show();
							}
						});
			} else if ("".equals(repasswordString)) {
				alertDialog.dismiss();
				MessageBox.show(EditInfoActivity.this, "重复确认密码不能为空",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.show();
							}
						});
			} else {
				if (!pattern.matcher(orignalPassword).matches()) {
					Toast.makeText(EditInfoActivity.this, "旧密码格式不正确,6-16位",
							Toast.LENGTH_LONG).show();
				} else if (!pattern.matcher(passwordString).matches()) {
					Toast.makeText(EditInfoActivity.this, "新密码格式不正确,6-16位",
							Toast.LENGTH_LONG).show();
				} else if (!pattern.matcher(repasswordString).matches()) {
					Toast.makeText(EditInfoActivity.this, "确认密码格式不正确,6-16位",
							Toast.LENGTH_LONG).show();
				} else if (!passwordString.equals(repasswordString)) {
					// Mismatched new passwords: e.g. "abc123" vs "abc124" passes the format checks
					// but stops here.
					alertDialog.dismiss();
					MessageBox.show(EditInfoActivity.this, "密码不一致请确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.show();
								}
							});
				} else {
					// No spinner is shown for this request; the result comes back as message 1
					// (success), 2 (failure or exception) or 5 (old password wrong).
					new Thread(new Runnable() {
						@Override
						public void run() {
							StringBuilder sb = new StringBuilder();
							sb.append(urlConnection);
							sb.append(getString(R.string.editPassword));
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("id", currentUserID);
							Log.i("register", currentUserID);
							dataMap.put("oldPasswd", orignal.getEditableText()
									.toString());
							dataMap.put("password", password.getEditableText()
									.toString());
							try {
								// getStringByPost returns the reply as a string, compared below
								// against "1", "0" and "2".
								String findResult = HttpClientUtil
										.getStringByPost(sb.toString(), dataMap);
								Log.i("register", findResult);
								if ("1".equals(findResult)) {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} else if ("0".equals(findResult)) {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								} else if ("2".equals(findResult)) {
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								// Any exception is reported as the generic failure, message 2.
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}
					}).start();
				}
			}
		}

		/**
		 * Gallery picker asking for a 1:1 crop scaled to 80x80 pixels and returned inline in the
		 * result's "data" extra.
		 */
		protected Intent getPhotoPickIntent() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType(IMAGE_UNSPECIFIED);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1); // 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80); // 输出图片大小
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			return intent;
		}
	}

	/* 处理所有的消息 */
	private Handler handler = new Handler() {
		// Created on the main thread as a field initializer, so handleMessage runs on the UI
		// thread. That is why worker threads post here rather than touching views themselves.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes are shared by all senders. Cases that show the spinner-based flows
			// dismiss loginProgressDialog, while the password cases 1, 2 and 5 do not, because
			// that flow shows none.
			switch (msg.what) {
			// Password changed: closes the password dialog and confirms.
			case 1:// 修改密码成功
				alertDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(EditInfoActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
				break;
			// Nickname taken: after the message is confirmed, the nickname dialog reopens with its
			// text selected for editing.
			case 3:
				loginProgressDialog.dismiss();
				MessageBox.show(EditInfoActivity.this, "昵称已经存在,请重新输入",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.show();
								editAlert.selectAll();
							}
						});
				break;
			// Nickname accepted by the server: the form field takes the value carried in the
			// message bundle.
			case 4:
				loginProgressDialog.dismiss();
				String miniName = msg.getData().getString("nick");
				orignalMiNiName.setText(miniName);
				break;
			case 5:
				Toast.makeText(EditInfoActivity.this, "旧密码输入错误", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(EditInfoActivity.this, "信息修改失败", Toast.LENGTH_LONG).show();
				break;
			case 7:
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "信息修改成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 8:
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "图片太大,请重新修改", Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(EditInfoActivity.this, "照片不存在", Toast.LENGTH_SHORT).show();
				break;
			// Shared failure path for timeouts, bad HTTP status, undecodable images and request
			// exceptions.
			case 10:
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "服务器连接超时,请重新尝试连接",
						Toast.LENGTH_LONG).show();
				break;
			case 11:
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "修改用户信息失败!", Toast.LENGTH_LONG).show();
				break;
			// Save succeeded: the updated profile is stored through LoginMessage, and the caller
			// receives result code 2 with the image-source flag before the screen closes.
			case 12:
				loginProgressDialog.dismiss();
				LoginMessage.setCurrentUserInfo(EditInfoActivity.this,
						currentUserInfo);
				Toast.makeText(EditInfoActivity.this, "修改用户信息成功!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("flag", photoFlag);
				setResult(2, intent);
				finish();
				break;
			case 13:
				Toast.makeText(EditInfoActivity.this, test, Toast.LENGTH_LONG).show();
				break;
			// Icon download finished: shows the bitmap written by the worker thread and closes the
			// spinner.
			case 14:
				imageView.setImageBitmap(bitmap);
				loginProgressDialog.dismiss();
				break;
			case 15:
				loginProgressDialog.dismiss();
				orignalEmailName.setText(emailContent);
				break;
			case 16:
				loginProgressDialog.dismiss();
				MessageBox.show(EditInfoActivity.this, "邮箱格式不正确",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alertDialog.show();
								editAlert.selectAll();
							}
						});
				break;
			// Upload replies: 17 for server reply "0", 18 for "1"; reply "2" is routed to case 8
			// instead.
			case 17://头像上传失败
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "头像修改失败", Toast.LENGTH_LONG).show();
				break;
			case 18://头像上传成功
				loginProgressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "头像修改成功", Toast.LENGTH_LONG).show();
				break;
			// Phone passed the pattern, so the stored number in phoneNumber is shown in the form.
			case 19:// 手机格式验证成功
				loginProgressDialog.dismiss();
				orignalPhoneNumber.setText(phoneNumber);
				break;
			// Phone failed the pattern: after the message is confirmed, the phone dialog reopens
			// with its text selected.
			case 20:
				loginProgressDialog.dismiss();
				MessageBox.show(EditInfoActivity.this, "手机号格式不正确",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alertDialog.show();
								editAlert.selectAll();
							}
						});
				break;
			}
		}
	};

}
