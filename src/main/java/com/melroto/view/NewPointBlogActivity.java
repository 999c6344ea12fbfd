/*
 * Builds a screen for writing a post tied to a map point: body text, a short title prefilled from
 * the point's address, an optional square picture, visibility and follow flags, and optional
 * forwarding to external accounts the user has bound. onCreate wires the views, starts a
 * background lookup that turns the intent's "lat"/"lon" extras into an address, and fills the
 * one-group checklist of accounts from saved bindings into sysDate and expandMap. Pictures from
 * the camera or gallery pass through onActivityResult, which saves them as PNGs and keeps the
 * chosen file in the static currentImageFile. Publish validates the input, then a worker thread
 * posts a multipart form and reports a code to handler. On success, handler forwards the post
 * through syncBlog and sentContent, moves to the main screen and finishes.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class NewPointBlogActivity extends Activity {

	/**
	 * 相机处理相关操作
	 * */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册选择
	/**
	 * Request code for the camera capture started from the picture dialog; its result may lead to
	 * a second crop request.
	 */
	private static final int CAMERA_WITH_DATA = 3023;// 摄像头拍照
	/**
	 * This is static, so it is cleared when the screen opens and after a successful publish.
	 */
	private static File currentImageFile = null;// 用于存储相机剪切好的图片
	/**
	 * The camera writes its full-size capture here as "<imageName>.jpg"; both onCreate and the
	 * capture path create the folder when it is missing.
	 */
	private static final File PHOTO_DIR = new File(
			android.os.Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");// 相机拍照存储位置

	/**
	 * Each bitmap returned by a crop or a pick is written here as a PNG, and that PNG is the file
	 * uploaded and forwarded.
	 */
	private static final File CAMERA_DATA = new File(
			android.os.Environment.getExternalStorageDirectory() + "/DCIM/DATA");
	// 相机数据存储位置
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request code for the crop started by startPhotoZoom. It does not collide with the two 302x
	 * codes above.
	 */
	public static final int PHOTORESOULT = 3;// 结果

	private ExpandableListView expandList;
	private List<String> group;
	private List<List<String>> child;
	/**
	 * Screen size in pixels, read once in onCreate and used only to size the picture dialog.
	 */
	private int height;
	private int width;
	private TextView wordCount;
	private String string;
	private String pointId;
	@SuppressWarnings("unused")
	private String baseString;
	/**
	 * Characters left from the 140 limit in num. It goes negative when the text is too long: 150
	 * characters give -10, and publish is refused.
	 */
	private int editTextNum;// 输入字数的计算
	/**
	 * Characters left from the address watcher's limit of 15. An 18-character title gives -3,
	 * which blocks publish; it stays 0 until the first edit.
	 */
	private int addressnum;// 地址输入字数的计算
	/**
	 * SimpleAdapter binding: the "text" key of each row map is shown in R.id.text of the
	 * frame_text layout.
	 */
	private String[] from = { "text" };
	private int[] to = { R.id.text };
	AlertDialog malertDialog;// 弹出框
	private AlertDialog.Builder builder;
	private ProgressDialog newBlogProgressDialog = null;
	/**
	 * Selection flag per account key such as "sina". getChildView pre-checks a row only while its
	 * key maps to true, and the checkbox listener flips it.
	 */
	Map<String, Boolean> expandMap = null;
	/**
	 * Limit for the body text, counted in Java chars by the body watcher.
	 */
	private int num = 140;
	private Context context;
	private EditText editText;
	private String userId;// 用户id
	private String urlConnection;// 获取url
	private CheckBox p_checkbox;// 公开
	private CheckBox attentionCheckBox;// 关注
	private EditText pointAddress;// 点的地址输入
	private ImageView textImage;
	private Intent intent;
	private ListView aListView;
	/**
	 * Address parts in the order sent on publish: 0 province, 1 city, 2 district, 3 street. Until
	 * geocoding succeeds it holds four nulls.
	 */
	private String[] addressStrArray = new String[4];
	// 定义同步的集合
	private Collection<String> sysDate = null;
	private Collection<String> expandDate = null;
	private CheckBox sysCheckbox;
	private Send_weibo_api sapi;
	/**
	 * Row labels for the six accounts. The order matters: getChildView and the checkbox listener
	 * map indexes 0 to 4 by suffix to "sina", "qq", "wangyi", "sohu" and "kaixin", and any other
	 * label to "renren".
	 */
	private String[] sysinfo = { "新浪", "腾讯", "网易", "搜狐", "开心", "人人" };
	/**
	 * Saved binding string: account keys joined by "_", for example "sina_qq". It is null when
	 * nothing has been saved.
	 */
	private String msynDate;
	/**
	 * Target file for the camera capture. It is rebuilt from ApplicationContext.getImageName()
	 * when the result arrives.
	 */
	private File mCurrentPhotoFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newblog);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}
		if (!CAMERA_DATA.exists()) {
			CAMERA_DATA.mkdirs();// 创建data的存储目录
		}
		currentImageFile = null;
		context = getApplicationContext();
		intent = getIntent();
		userId = LoginMessage.getCurrentUserInfo(NewPointBlogActivity.this)
				.getId();
		// Server base URL. Publish appends the newPointWeiBo path to it.
		urlConnection = context.getResources().getString(R.string.urlConnection);
		Button concelButton = (Button) findViewById(R.id.concelButton1);
		Button publishButton = (Button) findViewById(R.id.publishButton1);
		// One MyClickListener class handles both buttons and tells them apart by view id.
		concelButton.setOnClickListener(new MyClickListener());
		publishButton.setOnClickListener(new MyClickListener());
		editText = (EditText) findViewById(R.id.editText1);
		p_checkbox = (CheckBox) findViewById(R.id.p_checkbox);
		textImage = (ImageView) findViewById(R.id.image_litle1);
		final Button button = (Button) findViewById(R.id.new_button);

		// 同步微博的选择框
		expandList = (ExpandableListView) findViewById(R.id.expandListView);
		// Opens a two-row chooser: position 0 starts the camera and position 1 starts a gallery
		// pick with crop.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new android.app.AlertDialog.Builder(
						NewPointBlogActivity.this);
				builder.create();
				malertDialog = builder.create();
				View subView = getLayoutInflater().inflate(
						R.layout.alert_up_frame, null);
				TextView title1 = (TextView) subView
						.findViewById(R.id.alert_head_title);// 标题
				aListView = (ListView) subView.findViewById(R.id.alert_listview);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("text", "相机拍摄");
				list.add(map);
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("text", "手机相册");
				list.add(map1);
				SimpleAdapter adapter = new SimpleAdapter(
						NewPointBlogActivity.this, list, R.layout.frame_text,
						from, to);// 获取列表展示
				aListView.setAdapter(adapter);
				aListView.setCacheColorHint(Color.GRAY);
				aListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								// The chooser is closed before another activity is launched, so it
								// is not left showing when the user returns.
								malertDialog.dismiss();// 窗口消失
								if (position == 0) {
									String status = android.os.Environment
											.getExternalStorageState();
									// The capture file lives on external storage, so the camera is
									// offered only while the storage is mounted; otherwise a toast
									// is shown.
									if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
										PHOTO_DIR.mkdirs();// 创建照片的存储目录
										// The timestamp name is stored in ApplicationContext
										// rather than only here. onActivityResult rebuilds the
										// same path from it.
										ApplicationContext.setImageName(System
												.currentTimeMillis() + "");
										mCurrentPhotoFile = new File(
												PHOTO_DIR,
												ApplicationContext
														.getImageName() + ".jpg");// 根据时间生成图片的名称
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
										// EXTRA_OUTPUT makes the camera write the full image to
										// this file URI instead of returning it only inline.
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(mCurrentPhotoFile));
										startActivityForResult(intent,
												CAMERA_WITH_DATA);
									} else {
										Toast.makeText(
												NewPointBlogActivity.this,
												"sd卡不存在", Toast.LENGTH_LONG).show();
									}
								} else if (position == 1) {
									Intent intent = getPhotoPickIntent();
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								}
							}
						});
				title1.setText("选择图片");
				// The dialog is sized from the screen: on a 720x1280 screen it is 670 wide and 320
				// high.
				malertDialog
						.getWindow()
						.setLayout(width - 50, height / 4);
				malertDialog.setView(subView);
				malertDialog.show();// 显示出来
			}
		});
		attentionCheckBox = (CheckBox) findViewById(R.id.attentionCheckBox);

		wordCount = (TextView) findViewById(R.id.new_wordCount1);
		// Tapping the counter asks for confirmation and then clears the body; the "no" button does
		// nothing.
		wordCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(NewPointBlogActivity.this)
						.setTitle("你确定要清空内容吗?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										editText.setText("");

									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}
		});
		// 添加文本输入改变的监听事件
		/**
		 * 地址栏字数的改变
		 */
		pointAddress = (EditText) findViewById(R.id.pointAddress);

		// This watcher only keeps addressnum current. Publish reads that value instead of
		// measuring the title again.
		pointAddress.addTextChangedListener(new TextWatcher() {
			private CharSequence tm;
			private int num = 15;// 限定的字数

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tm = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Remaining title characters: 15 minus the current length.
				addressnum = num - s.length();

			}

		});

		/**
		 * 内容字数改变
		 */
		wordCount.setText(R.string.wordCount);
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Stores the remaining count and shows it. For example, 120 characters give 20,
				// and 141 characters give -1, shown as is.
				editTextNum = num - s.length();
				wordCount.setText("" + editTextNum);

			}

		});

		NewBlogByPoint nbp = new NewBlogByPoint();
		// Address lookup runs asynchronously, so the title field may be filled after the screen is
		// already usable.
		initLocationData();
		// 同步微博的初始化
		initexpandListDate();

	}

	/**
	 * 扩展框的初始化
	 */
	private void initexpandListDate() {
		// Builds one group whose children are the six sysinfo labels, then marks every saved
		// binding as selected.
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		sysDate = new HashSet<String>();
		addInfo("同步微博", sysinfo);
		msynDate = SharedPreferencesUtil.getInstance().getUserdWeibo(context);
		// 定义一个map集合存储用户绑定的微博类型
		expandMap = new HashMap<String, Boolean>();
		// Each key in the saved string, for example "sina_qq", becomes true in expandMap and is
		// added to sysDate. Bound accounts start out selected, and a null string leaves both
		// empty.
		if (msynDate != null) {
			String[] synString = msynDate.split("_");
			for (int i = 0; i < synString.length; i++) {
				expandMap.put(synString[i], true);
				sysDate.add(synString[i]);
			}
		}
		expandList.setAdapter(new expandListAdapter(this));
		// Expands the only group at once so the account rows are visible without a tap.
		expandList.expandGroup(0);
		if (expandList.isGroupExpanded(0)) {
			Log.i("flag", "------------");
		}
	}

	public void addInfo(String name, String[] items) {
		// The group index in group always matches the index of its children list in child; the
		// adapter relies on that pairing.
		group.add(name);
		List<String> item = new ArrayList<String>();
		for (int i = 0; i < items.length; ++i) {
			item.add(items[i]);
		}
		child.add(item);
	}

	protected Intent getPhotoPickIntent() {
		// Asks for any image with crop extras: a 1:1 box scaled to 300x300 and returned inline.
		// onActivityResult reads the bitmap from the "data" extra.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType(IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/*
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Crops an existing file URI to a 300x300 square returned inline. The result comes back
		// under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后图片的大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 初始化当前位置，具体经度、纬度，地址信息
	 */
	public void initLocationData() {
		// The lookup may block on the network, so it runs in doInBackground. onPostExecute then
		// runs on the UI thread, where it can touch pointAddress.
		new AsyncTask<Integer, Integer, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				return getCurrentAddress(NewPointBlogActivity.this);
			}

			@Override
			protected void onPostExecute(String result) {
				// The results null, empty and the literal "null" all mean that no address was
				// found, and the field stays as the user left it.
				if (result != null && !"".equals(result)
						&& !"null".equals(result)) {
					addressStrArray = LocationUtil.getAddressInfoByString(result);
					if (addressStrArray != null && addressStrArray.length > 0) {
						// Uses the most specific non-empty part. If the street is "" and the
						// district is "X", the field gets "X"; if both are empty, it gets the
						// city.
						if (addressStrArray[3] != null
								&& !"".equals(addressStrArray[3])) {
							pointAddress.setText(addressStrArray[3]);
						} else {
							if (addressStrArray[2] != null
									&& !"".equals(addressStrArray[2])) {
								pointAddress.setText(addressStrArray[2]);
							} else {
								pointAddress.setText(addressStrArray[1]);
							}
						}
					}

				}

				super.onPostExecute(result);
			}

		}.execute(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick or capture keeps any picture already
		// chosen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTORESOULT:
				Log.i("exist", "come the result");
				// Rebuilds the capture path from the saved name when the field is null, for
				// example after the activity was recreated while the camera was open.
				if (mCurrentPhotoFile == null) {
					mCurrentPhotoFile = new File(PHOTO_DIR,
							ApplicationContext.getImageName() + ".jpg");
				}
				if (mCurrentPhotoFile.exists()) {

					// The capture file is used first. It is replaced by the PNG below only if
					// writing the PNG completes.
					currentImageFile = mCurrentPhotoFile;
					Bitmap tempBitmap = data.getExtras().get("data") == null ? null
							: (Bitmap) data.getExtras().get("data");
					// The name has one-second resolution. A file left from the same second is
					// deleted before it is written again.
					File f = new File(CAMERA_DATA, getPhotoFileName());
					FileOutputStream fOut = null;
					try {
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
							// PNG is lossless, so the quality argument of 100 has no effect on the
							// output.
							tempBitmap.compress(Bitmap.CompressFormat.PNG, 100,
									fOut);
							fOut.flush();
							currentImageFile = f;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fOut != null) {
								fOut.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Shows the cropped bitmap as a preview beside the text.
					textImage.setVisibility(View.VISIBLE);
					textImage.setImageBitmap(tempBitmap);
				}
				break;
			// Handles both a gallery pick and a crop started by doCropPhoto. A missing "data"
			// bitmap shows a toast and keeps the previous picture.
			case PHOTO_PICKED_WITH_DATA:
				// 相册选取
				final Bitmap photo = data.getParcelableExtra("data");
				if (photo == null) {
					Toast.makeText(NewPointBlogActivity.this, "照片不存在",
							Toast.LENGTH_LONG).show();
					break;
				}
				File f = new File(CAMERA_DATA, getPhotoFileName());
				FileOutputStream fOut = null;
				try {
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
						// The upload and forwarding steps take currentImageFile only from here and
						// the other two branches of this method.
						currentImageFile = f;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fOut != null) {
							fOut.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				textImage.setVisibility(View.VISIBLE);
				textImage.setImageBitmap(photo);
				break;
			// Rebuilds the capture path from the saved timestamp name. If the file exists, it goes
			// to startPhotoZoom and then to the PHOTORESOULT case. Otherwise a crop is requested
			// through doCropPhoto, and any inline "data" bitmap from the capture is saved and
			// previewed now.
			case CAMERA_WITH_DATA:
				// 拍照
				mCurrentPhotoFile = new File(PHOTO_DIR + "/"
						+ ApplicationContext.getImageName() + ".jpg");
				if (!mCurrentPhotoFile.exists()) {

					Log.i("exist", "come the result");

					doCropPhoto(mCurrentPhotoFile);// 相机拍摄后图片进行裁剪
					// 获取编辑后的数据
					final Bitmap tempBitmap = data.getExtras().get("data") == null ? null
							: (Bitmap) data.getExtras().get("data");
					File tf = new File(CAMERA_DATA, getPhotoFileName());
					FileOutputStream t_fOut = null;
					try {
						try {
							Log.i("exist", "0000000000");
							if (tf.exists()) {
								Log.i("exist", "---------");
								tf.delete();
							} else {
								Log.i("exist", "=============");
							}
							t_fOut = new FileOutputStream(tf);
							Log.i("exist", "11111111111");
							tempBitmap.compress(Bitmap.CompressFormat.PNG,
									100, t_fOut);
							t_fOut.flush();
							currentImageFile = tf;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (t_fOut != null) {
								t_fOut.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					textImage.setVisibility(View.VISIBLE);
					textImage.setImageBitmap(tempBitmap);

				} else {
					startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));// 拍照裁剪
				}
				break;
			}
		}
	}

	/**
	 * 获取当前位置信息
	 * 
	 * @param mContext
	 * @return
	 */
	public String getCurrentAddress(Context mContext) {
		// Both extras are strings. A missing or unparsable value makes both coordinates 0.0. For
		// example, "31.2" with "abc" skips geocoding and returns "".
		String latStr = intent.getStringExtra("lat");
		String lonStr = intent.getStringExtra("lon");
		Double latDouble, lonDouble;
		try {
			latDouble = Double.valueOf(latStr);
			lonDouble = Double.valueOf(lonStr);
		} catch (Exception e) {
			latDouble = 0.0;
			lonDouble = 0.0;
		}

		String currentStr = "";
		// A coordinate of exactly 0 counts as missing, just like a parse failure.
		if (latDouble != 0 && lonDouble != 0) {
			LogUtil.debug("Lat-" + latDouble + "---" + lonDouble);
			currentStr = LocationUtil.geocodeAddr(latDouble + "", lonDouble
					+ "");
			LogUtil.debug("返回字符\ufffd?---" + currentStr);
		}
		return currentStr;
	}

	/**
	 * Sends a crop of the given file. The result uses the gallery request code so it reuses that
	 * case. If no app handles the crop action, the launch throws, and the exception is caught and
	 * shown as a toast.
	 */
	private void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	private Intent getCropImageIntent(Uri photoUri) {
		// Uses the same crop extras as startPhotoZoom: 1:1 ratio, 300x300 output and the bitmap
		// returned in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Produces "IMG" followed by year, month, day and hour, then "_minutes_seconds" and
		// ".jpg". The extension is ".jpg" even though the bytes written to it are PNG.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'yyyyMMddHH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}

	class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The cancel button closes the screen. The publish button validates and uploads.
			int id = v.getId();
			switch (id) {
			case R.id.concelButton1:
				finish();
				break;
			case R.id.publishButton1:
				boolean netConnection = LocationUtil
						.checkNetWork(NewPointBlogActivity.this);
				// The progress dialog is shown before the checks, so each rejection dismisses it,
				// and on the upload path handler dismisses it.
				newBlogProgressDialog = ProgressDialog.show(
						NewPointBlogActivity.this, "", getResources()
								.getText(R.string.wait_publish), true);
				// Checks run in this order and stop at the first failure: network, empty body,
				// body over 140 characters, title over 15 characters.
				if (!netConnection) {
					newBlogProgressDialog.dismiss();// 窗口消失
					Toast.makeText(NewPointBlogActivity.this,
							getResources().getText(R.string.web_exception), Toast.LENGTH_LONG).show();
					break;
				} else if (editText.getText().toString().trim().equals("")
						|| editText.getText().toString().trim() == null) {
					newBlogProgressDialog.dismiss();// 窗口消失
					Toast.makeText(NewPointBlogActivity.this,
							getResources().getText(R.string.textNewBlog), Toast.LENGTH_LONG).show();
					break;
				} else if (editTextNum < 0) {
					newBlogProgressDialog.dismiss();// 窗口消失
					Toast.makeText(NewPointBlogActivity.this,
							getResources().getText(R.string.textOverTop), Toast.LENGTH_LONG).show();
					break;
				} else if (addressnum < 0) {
					newBlogProgressDialog.dismiss();// 窗口消失
					Toast.makeText(NewPointBlogActivity.this,
							getResources().getText(R.string.addressOverTop), Toast.LENGTH_LONG).show();
					break;
				} else {

					// The upload runs off the UI thread. The result is passed to handler as a what
					// code instead of touching views from here.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String weiboText = editText.getText().toString();
							// x carries longitude and y carries latitude, taken from the same
							// extras used for the address lookup.
							String x = intent.getStringExtra("lon");
							String y = intent.getStringExtra("lat");

							// The request is built and sent only when both coordinate extras are
							// present.
							if (x != null && y != null) {
								StringBuilder sb = new StringBuilder();
								sb.append(urlConnection);
								sb.append(getString(R.string.newPointWeiBo));
								Map<String, String> newPointparams = new HashMap<String, String>();
								newPointparams.put("x", x);
								newPointparams.put("y", y);
								LogUtil.debug("sssssssssssssssssxxxx=" + x
										+ "yyyyyyyyyyyyyyyyyy" + y);
								// Sends whatever address parts geocoding produced. Before a
								// successful lookup all four are null.
								newPointparams.put("province", addressStrArray[0]);
								newPointparams.put("city", addressStrArray[1]);
								newPointparams.put("district", addressStrArray[2]);
								newPointparams.put("street", addressStrArray[3]);
								newPointparams.put("userId", userId);
								newPointparams.put("clientType", "4");
								Log.i("NewBlogPoint", "NewBlogPoint======="
										+ intent.getStringExtra("userId"));
								newPointparams.put("text", weiboText);
								newPointparams.put("title", pointAddress.getText()
										.toString().trim());
								// The visible and attention flags are sent as "1" or "0" according
								// to the two checkboxes.
								if (p_checkbox.isChecked()) {
									newPointparams.put("visible", "1");
								} else {
									newPointparams.put("visible", "0");
								}
								if (attentionCheckBox.isChecked()) {
									newPointparams.put("attention", "1");
								} else {
									newPointparams.put("attention", "0");
								}
								List<HttpClientUtil.FormFile> photoList = new ArrayList<HttpClientUtil.FormFile>();
								// A null list sends no file part. Otherwise a single part named
								// "img" carries currentImageFile.
								if (currentImageFile == null) {
									photoList = null;
								} else {
									Log.i("exist", "" + currentImageFile.exists());
									HttpClientUtil.FormFile fFile = new HttpClientUtil.FormFile();
									fFile.setFile(currentImageFile);
									fFile.setName("img");
									photoList.add(fFile);
								}
								byte[] result;
								try {
									result = HttpClientUtil.postAsMultipart(sb.toString(), newPointparams, photoList, null, null, 30);
									String findResult = new String(result,
											"UTF-8");
									Log.i("hehe", findResult);
									// The decoded reply chooses the code: "0" gives 2, "1" gives
									// 3, and any other text gives 5. An IOException gives 4.
									if ("0".equals(findResult)) {
										Message msg = new Message();
										msg.what = 2;// 发布失败
										handler.sendMessage(msg);
									} else if ("1".equals(findResult)) {
										Message msg = new Message();
										msg.what = 3;// 成功
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 5;// 上传的图片太大
										handler.sendMessage(msg);
									}
								} catch (IOException e) {
									Message msg = new Message();
									msg.what = 4;// 超时
									handler.sendMessage(msg);
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
				break;
			}
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can update views. Every case first
	 * dismisses the progress dialog if one exists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {// 当发布微博提交服务器的时候调用
			super.handleMessage(msg);
			Toast toast = null;
			switch (msg.what) {
			case 1:
				if (newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();// 窗口消失
				}
				toast = Toast.makeText(NewPointBlogActivity.this,
						"照片不存在", Toast.LENGTH_LONG);
				toast.show();
				break;
			case 2:
				if (newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();// 窗口消失
				}
				toast = Toast.makeText(NewPointBlogActivity.this,
						"发布失败", Toast.LENGTH_LONG);
				toast.show();
				break;
			case 3:
				if (newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();// 窗口消失
				}
				toast = Toast.makeText(NewPointBlogActivity.this,
						"发布成功", Toast.LENGTH_LONG);
				toast.show();
				// Forwards to the accounts chosen in sysDate before leaving the screen.
				if (sysDate != null) {
					syncBlog(sysDate);
					Log.i("flag", "childPosition=" + String.valueOf(sysDate));
				}

				// 点名同步微博完成之后转至微博界面
				Context mContext = ApplicationContext
						.getCurrentContext("currentContext");
				if (mContext != null) {
					String local = getIntent().getStringExtra("gotoMicro");
					LogUtil.debug("打印跳转日志:  -------------------" + local);
					// The combined test is true for every value except exactly "1": null, "",
					// blanks and "null" all switch the existing main screen to the microblog view,
					// and "1" starts MainActivity instead.
					if (local == null || "".equals(local) || "".equals(local.trim()) || "null".equals(local) || !"1".equals(local)) {
						((MainActivity) mContext).getVfContent()
								.setDisplayedChild(ApplicationContext.VIEW_INDEX_MICROBLOG);
						MyMicroBlogView micView = ((MainActivity) mContext)
								.getMicroBlogView();
						// The microblog view is fully initialised the first time and only reloads
						// its data after that.
						if (!micView.isHasInit()) {
							micView.init(mContext);
						} else {
							micView.initData();
						}

						((MainActivity) mContext)
								.selectBottomMenu(((MainActivity) mContext)
										.getLyotMicroBlog());
						((MainActivity) mContext).setCurrentIndex(ApplicationContext.VIEW_INDEX_MICROBLOG);
					} else {
						Intent intent = new Intent();
						intent.setClass(NewPointBlogActivity.this,
								MainActivity.class);
						intent.putExtra("showIndex", 2);
						startActivity(intent);
					}
				} else {
					// With no registered main-screen context, MainActivity is started with
					// CLEAR_TOP and asked to show index 2.
					Intent intent = new Intent();
					intent.setClass(NewPointBlogActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("showIndex", 2);
					startActivity(intent);
				}
				// The image is cleared after a successful post, so a failed attempt keeps the
				// picture for a retry. This must stay after syncBlog, because sentContent reads
				// currentImageFile to choose between text and picture sends.
				currentImageFile = null;
				finish();
				break;
			case 4:
				if (newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();// 窗口消失
				}
				toast = Toast.makeText(NewPointBlogActivity.this,
						"服务器连接超时,请重新尝试连接", Toast.LENGTH_LONG);
				toast.show();
				break;
			case 5:
				if (newBlogProgressDialog != null) {
					newBlogProgressDialog.dismiss();// 窗口消失
				}
				toast = Toast.makeText(NewPointBlogActivity.this,
						"你上传的图片太大", Toast.LENGTH_LONG);
				toast.show();
				break;
			}
		}

		private void syncBlog(Collection<String> childPosition) {// 同步微博
			// Handles each selected key in turn. Keys other than the six known ones are skipped. A
			// new Send_weibo_api is created for each call.
			Iterator<String> ite = childPosition.iterator();
			sapi = new com.melroto.model.Send_weibo_api();

			while (ite.hasNext()) {
				// ConfigUtil is a shared singleton. The current account and send URL must be set
				// before sentContent runs, because sentContent reads them back from the singleton.
				ConfigUtil con = ConfigUtil.getInstance();
				String aa = ite.next();
				if (aa.equals("sina")) {
					con.setCurWeibo("sina");
					// For "sina", "qq", "wangyi" and "sohu", the picture URL is chosen when an
					// image is attached. "kaixin" and "renren" always get their message URL.
					if (currentImageFile != null) {
						Log.i("jzf", currentImageFile.getAbsolutePath());
						con.setCurSentUrl(ConfigUtil.Sina_sentpic_url);
					} else {
						con.setCurSentUrl(ConfigUtil.Sina_SentMsg_url);
					}
					con.initSinaData();
					sentContent();
				}
				if (aa.equals("qq")) {
					con.setCurWeibo("qq");

					if (currentImageFile != null) {
						con.setCurSentUrl(ConfigUtil.qq_sentpic_url);
					} else
						con.setCurSentUrl(ConfigUtil.qq_SentMsg_url);
					con.initQqData();
					sentContent();

				}
				if (aa.equals("wangyi")) {
					con.setCurWeibo("wangyi");
					if (currentImageFile != null) {
						con.setCurSentUrl(ConfigUtil.wangyi_sentpic_url);
					} else
						con.setCurSentUrl(ConfigUtil.wangyi_SentMsg_url);
					con.initWangyiData();
					sentContent();
				}
				if (aa.equals("sohu")) {
					con.setCurWeibo("sohu");
					if (currentImageFile != null) {
						con.setCurSentUrl(ConfigUtil.sohu_sentpic_url);
					} else
						con.setCurSentUrl(ConfigUtil.sohu_SentMsg_url);
					con.initSohuData();
					sentContent();
				}

				if (aa.equals("kaixin")) {
					con.setCurWeibo("kaixin");
					con.setCurSentUrl(ConfigUtil.Kaixin_SentMsg_url);
					con.initKaixinData();
					sentContent();
				}

				if (aa.equals("renren")) {
					con.setCurWeibo("renren");
					con.setCurSentUrl(ConfigUtil.Renren_SentMsg_url);
					con.initRenrenData();
					sentContent();
				}
			}
		}

	};

	@SuppressWarnings("deprecation")
	private void sentContent() {
		// Sends the current body text to the account named in ConfigUtil. The "qq" account uses
		// its own methods, which also take the config. "renren" uses its own pair. Every other
		// account uses the generic pair. The picture variant is chosen whenever currentImageFile
		// is set.
		String text = editText.getText().toString();
		Log.i("jzf", "text=" + text);
		OAuth oAuth = OAuth.getInstance();
		final ConfigUtil con = ConfigUtil.getInstance();
		SharedPreferencesUtil sharedPre = SharedPreferencesUtil.getInstance();
		OAuth oauthFlag = sharedPre.getAttribute(NewPointBlogActivity.this,
				con.getCurWeibo());
		Map<String, Object> map = new HashMap<String, Object>();
		String curSentUrl = ConfigUtil.getInstance().getCurSentUrl();
		if (con.getCurWeibo().equals("qq")) {

			if (currentImageFile != null) {
				sapi.QQsend_pic(text, con, oAuth, con.getCurSentUrl(),
						currentImageFile.getAbsolutePath());

			} else {
				sapi.QQsend_weibo(text, con, oAuth, con.getCurSentUrl());

			}
		}

		else if (con.getCurWeibo().equals("renren")) {
			if (currentImageFile != null) {
				sapi.RenrenSend_pic(text, oAuth, con.getCurSentUrl(),
						currentImageFile.getAbsolutePath());

			} else
				sapi.RenrenSend_weibo(text, oAuth, con.getCurSentUrl());
		} else if (currentImageFile != null) {
			sapi.send_pic(text, oAuth, con.getCurSentUrl(),
					currentImageFile.getAbsolutePath());

		} else
			sapi.send_weibo(text, oAuth, con.getCurSentUrl());

	}

	/**
	 * Finds the icon and checkbox of a row view on first request and keeps them, so each lookup
	 * happens at most once for each row view.
	 */
	public class ExpandViewCache {
		private View baseView;
		private ImageView imageView;
		private CheckBox expandCheckBox;

		public ExpandViewCache(View view) {
			baseView = view;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView
						.findViewById(R.id.imageExpandView);
			}
			return imageView;
		}

		public CheckBox getExpandCheckBox() {
			if (expandCheckBox == null) {
				expandCheckBox = (CheckBox) baseView
						.findViewById(R.id.expandcheckBox1);
			}
			return expandCheckBox;
		}
	}

	/**
	 * Adapter over the group and child lists built in initexpandListDate. Every child row is an
	 * account checkbox tied to sysDate and expandMap.
	 */
	public class expandListAdapter extends BaseExpandableListAdapter {
		Activity activity;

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
		 * Inflates a new row on every call and ignores convertView, so each redraw attaches a new
		 * listener to a new checkbox.
		 */
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.expandlistview_item, null);
			final ImageView imageView = (ImageView) linearLayout
					.findViewById(R.id.imageExpandView);
			final CheckBox checkBox = (CheckBox) linearLayout
					.findViewById(R.id.expandcheckBox1);
			string = child.get(groupPosition).get(childPosition);
			checkBox.setText(string.trim());
			// Maps the row label to its account key by suffix, in sysinfo order; the last branch
			// catches everything else as "renren". The key is kept in the shared string field.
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

			// Reads the saved bindings again on each row draw, so a binding changed elsewhere is
			// picked up when the list is redrawn.
			msynDate = SharedPreferencesUtil.getInstance().getUserdWeibo(
					context);
			Log.i("debug", "====msynDate===" + msynDate);
			// "".endsWith(msynDate) is true only when msynDate is empty, so this test means
			// non-null and non-empty.
			if (msynDate != null && !"".endsWith(msynDate)) {
				String[] sysStringDate = msynDate.split("_");
				Log.i("debug", "=======" + sysStringDate.toString());
				LogUtil.debug("需要比对的字符串---------" + string);
				if (sysStringDate != null && sysStringDate.length > 0) {
					for (int i = 0; i < sysStringDate.length; i++) {
						// A row is pre-checked only when its key is bound and still selected in
						// expandMap. Unchecking sets the entry to false, so a redraw keeps the row
						// unchecked.
						if (sysStringDate[i].equals(string)
								&& expandMap.get(string)) {
							checkBox.setChecked(true);
							LogUtil.debug("已经匹配:------" + childPosition
									+ "88888888888888" + string + "--String");
							sysDate.add(string.trim());
							checkBox.setChecked(true);
							break;
						}
					}

				}
			}
			// The listener is attached after the initial setChecked calls, so pre-checking a row
			// does not run it.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				String str = "";

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (checkBox.getText().toString().endsWith(sysinfo[0])) {
						str = "sina";
					} else if (checkBox.getText().toString()
							.endsWith(sysinfo[1])) {
						str = "qq";
					} else if (checkBox.getText().toString()
							.endsWith(sysinfo[2])) {
						str = "wangyi";
					} else if (checkBox.getText().toString()
							.endsWith(sysinfo[3])) {
						str = "sohu";
					} else if (checkBox.getText().toString()
							.endsWith(sysinfo[4])) {
						str = "kaixin";
					} else {
						str = "renren";
					}

					LogUtil.debug("选中" + "..........." + isChecked);
					// 复选框的逻辑
					if (!isChecked) {
						LogUtil.debug("移除元素:L " + childPosition + "---" + str);

						sysDate.remove(str.trim());
						expandMap.put(str, false);
						LogUtil.debug("移除后集合中所包含的元素+++\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026+"
								+ String.valueOf(sysDate));
					} else if (msynDate != null && !"".endsWith(msynDate)) {
						String[] sysStringDate = msynDate.split("_");
						Log.i("debug", "=======" + sysStringDate.toString());
						LogUtil.debug("需要比对的字符串---------" + str);
						if (sysStringDate != null && sysStringDate.length > 0) {
							// Checking is kept only for bound accounts. For an unbound one, a
							// toast appears and setChecked(false) runs this listener again with
							// isChecked false, which records the key as deselected.
							if (stringInArray(str, sysStringDate)) {
								// The box is already checked here, so this call does not fire the
								// listener again.
								checkBox.setChecked(true);
								LogUtil.debug("已经匹配:------" + str + "--String");
								sysDate.add(str.trim());
								expandMap.put(str, true);

							} else {

								Toast.makeText(NewPointBlogActivity.this,
										"对不起,请先绑定此微博", Toast.LENGTH_SHORT).show();
								checkBox.setChecked(false);
							}
						} else {
							Toast.makeText(NewPointBlogActivity.this,
									"对不起,请先绑定微博", Toast.LENGTH_SHORT).show();
							checkBox.setChecked(false);
						}
					} else {
						Toast.makeText(NewPointBlogActivity.this, "对不起,请先绑定微博",
								Toast.LENGTH_SHORT).show();
						checkBox.setChecked(false);
					}
					LogUtil.debug("状态改变后的sysDate ^^^^^^d^^^fffffffffffffffff^^^^^^^^^^^^^^^^^^^"
							+ String.valueOf(sysDate));
				}
			});

			return linearLayout;
		}

		/**
		 * Linear exact-match search. An empty array returns false.
		 */
		private boolean stringInArray(String value, String[] mArray) {
			for (int i = 0; i < mArray.length; i++) {
				if (mArray[i].equals(value)) {
					return true;
				}
			}
			return false;
		}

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
		 * Each call inflates a new group header showing the group label.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = group.get(groupPosition);
			LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.expandlistview_group, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.groupText1);
			textView.setText(string);
			return linearLayout;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
