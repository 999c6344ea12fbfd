/*
 * Builds the profile and menu screen. init reads the logged-in user, inflates the layout, and
 * wires the menu list, the logout button and the avatar. It then fills name, age, sex and avatar
 * from the user record. Menu rows come from MyAdapter, which pairs each string of the moreArray
 * resource with the drawable at the same index and starts an activity for the tapped position,
 * reusing row views through ViewCache. resume re-reads the user later and may replace the avatar
 * with a photo stored on the device; init must run first, since resume writes to the views that
 * initComponent looks up.
 */
package com.melroto.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroto.common.LoginMessage;
import com.melroto.model.UserInfo;
import com.melroto.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoreInfoView extends RelativeLayout {
	private ListView moreList;
	private MyAdapter adapter;

	private List<String> contentList;
	private List<Integer> contentImage;

	private TextView moreAge;
	private TextView moreSex;
	private Context mContext;
	/**
	 * Replaced with the current login's record on each init and resume.
	 */
	UserInfo userInfo;
	WebImageView icon;

	private boolean hasInit = false;
	/**
	 * Resolved once, when the class loads; resume reads <userId>.jpg from this folder when
	 * LoginMessage.flag is 1.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Same role as PHOTO_DIR, used when LoginMessage.flag is 2.
	 */
	private static final File CAMERA_DATA = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/DATA");

	public MoreInfoView(Context context) {
		super(context);
		this.mContext = context;
	}

	public MoreInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MoreInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public boolean isHasInit() {
		return hasInit;
	}

	public void setHasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}

	/**
	 * initData reads userInfo without a null check, so init expects a logged-in user; hasInit
	 * becomes true only after both steps return.
	 */
	public void init() {
		userInfo = LoginMessage.getCurrentUserInfo(getContext());

		initComponent();

		initData();
		hasInit = true;
	}

	private void initComponent() {
		// Runs before the inflate and casts mContext to Activity, so this view must be created
		// with an Activity context.
		initPopuWindow();
		LayoutInflater.from(getContext()).inflate(R.layout.more, this);

		String[] moreContent = mContext.getResources().getStringArray(
				R.array.moreArray);
		// Icons in menu order. getView indexes this list by row position, so moreArray must hold
		// at most six entries, or binding a seventh row throws IndexOutOfBoundsException.
		contentImage = new ArrayList<Integer>();
		contentImage.add(R.drawable.mypersonal);
		contentImage.add(R.drawable.myfavorite);
		contentImage.add(R.drawable.myfans);
		contentImage.add(R.drawable.myprivate);
		contentImage.add(R.drawable.more_sync);
		contentImage.add(R.drawable.set_params);
		contentList = new ArrayList<String>();
		for (int i = 0; i < moreContent.length; i++) {
			contentList.add(moreContent[i]);
		}
		moreList = (ListView) findViewById(R.id.more_listview);
		adapter = new MyAdapter();
		moreList.setAdapter(adapter);
		moreList.setScrollingCacheEnabled(false);
		moreList.setScrollbarFadingEnabled(false);
		moreList.setClickable(false);

		new myButtonclickListener();

		ImageView readMe = (ImageView) findViewById(R.id.readme);
		// Asks for confirmation. The first listener clears the stored user through exitUser, opens
		// LoginActivity and finishes the hosting Activity; the second leaves everything as it is.
		readMe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBox.show(mContext, "确定要注销用户?",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferencesUtil.getInstance().exitUser(
										getContext());
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								mContext.startActivity(intent);
								((Activity) mContext).finish();
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}
		});

		showName = (TextView) findViewById(R.id.txtUsername);
		icon = (WebImageView) findViewById(R.id.userIcon);
		// Tapping the avatar opens the same screen as menu row 0.
		icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, PersonalCenterActivity.class));
			}
		});
		moreAge = (TextView) findViewById(R.id.more_age);
		moreSex = (TextView) findViewById(R.id.more_sex);

	}

	private void initPopuWindow() {
		view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.popup_window, null);
		// Full screen width and content height, with the dialog animation and touches outside the
		// popup enabled.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		pop.setOutsideTouchable(true);
	}

	PopupWindow pop;
	View view;
	TextView showName;

	private void initData() {
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDay = sdf.format(currentDate);
		// Only the year field of today's date, the text before the first '-', is kept for the age
		// calculation below.
		String year = currentDay.split("-")[0];

		// user name display
		String nameStr = userInfo.getNickName();
		// Falls back to the login name when the nickname is null or empty.
		if (nameStr == null || "".equals(nameStr)) {
			nameStr = userInfo.getLoginName();
		}
		showName.setText(nameStr);

		// sex and birthday display
		String birthday = userInfo.getBirthday();
		if (birthday != null && !"".equals(birthday)){
			// Age is a difference of calendar years only. A birthday ten years back shows 10 even
			// if this year's birthday has not arrived, and a zero or negative result shows 0. A
			// first field that is not an integer makes parseInt throw NumberFormatException.
			String yearData = birthday.split("-")[0];
			int realAge = Integer.parseInt(year)-Integer.parseInt(yearData);
			if (realAge > 0 ){
				moreAge.setText(String.valueOf(realAge));
			}else{
				moreAge.setText("0");
			}
		}

		String sexData = userInfo.getSex();
		// A null or empty sex leaves the text the layout already holds.
		if (sexData != null && !"".equals(sexData)) {
			moreSex.setText(sexData);
		}

		// photo display
		try {
			// The address is the imageUrlConnection string followed by the user's icon path. Any
			// exception is printed and dropped, so a bad avatar does not stop initData.
			icon.setImageconnUrl(getContext().getString(
					R.string.imageUrlConnection)+ userInfo.getIconUrl(), R.drawable.imgerr);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Backs the menu list: count and items come from contentList, and each item id is its
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is a row the ListView recycles. Its tag already holds the ViewCache
			// built when the row was first inflated, so only new rows pay for inflation and
			// lookups.
			View view = convertView;
			ViewCache viewCache;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.frame_more_list, null);
				viewCache = new ViewCache(view);
				view.setTag(viewCache);
			} else {
				viewCache = (ViewCache) view.getTag();
			}
			// The listener is replaced on every bind so that a recycled row opens the screen for
			// its current position, the one its icon shows. Position 4 does nothing when clicked.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switch (position) {
					case 0:
						mContext.startActivity(new Intent(mContext,
								PersonalCenterActivity.class));
						break;
					case 1:
						mContext.startActivity(new Intent(mContext,
								FavorateListView.class));
						break;
					case 2:
						mContext.startActivity(new Intent(mContext,
								MyFansView.class));
						break;
					case 3:
						mContext.startActivity(new Intent(mContext,
								MyMessageViewActivity.class));
						break;
					case 5:
						mContext.startActivity(new Intent(mContext,
								SystemActivity.class));
						break;
					default:
						break;
					}

				}
			});
			TextView moreContent = viewCache.getMoreContent();
			// Label and icon use the same index, which keeps each row's text and drawable in step.
			moreContent.setText(contentList.get(position));
			ImageView moreImage = viewCache.getMoreImage();
			moreImage.setImageResource(contentImage.get(position));
			ImageView moreLeft = viewCache.getMoreLeft();
			return view;
		}
	}

	/**
	 * ViewCache用来保存界面控件，避免每次都需要findViewById来查询对象
	 */
	public class ViewCache {
		private View baseView;
		private TextView moreContent;
		private ImageView moreLeft;
		private ImageView moreImage;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		/**
		 * Each getter looks its child up on the first call and keeps it for later binds of the
		 * same row.
		 */
		public TextView getMoreContent() {
			if (moreContent == null) {
				moreContent = (TextView) baseView
						.findViewById(R.id.frame_more_content);
			}
			return moreContent;
		}

		public ImageView getMoreLeft() {
			if (moreLeft == null) {
				moreLeft = (ImageView) baseView
						.findViewById(R.id.frame_more_left);
			}
			return moreLeft;
		}

		public ImageView getMoreImage() {
			if (moreImage == null) {
				moreImage = (ImageView) baseView
						.findViewById(R.id.frame_more_image);
			}
			return moreImage;
		}

	}

	public class myButtonclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			v.getId();
			getContext();
		}
	}

	/**
	 * Re-reads the current user and refreshes age, name, sex and avatar. Unlike initData, sex is
	 * written even when null or empty.
	 */
	public void resume() {
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDay = sdf.format(currentDate);
		String year = currentDay.split("-")[0];

		// Reads the current user again, so any change to the stored record since init shows up
		// here.
		userInfo = LoginMessage.getCurrentUserInfo(getContext());
		String birthday = userInfo.getBirthday();
		if (birthday != null && !"".equals(birthday)){
			String yearData = birthday.split("-")[0];
			int realAge = Integer.parseInt(year)-Integer.parseInt(yearData);
			if (realAge > 0 ){
				moreAge.setText(String.valueOf(realAge));
			}else{
				moreAge.setText("0");
			}
		}
            
		String nameStr = userInfo.getNickName();
		if (nameStr == null || "".equals(nameStr)) {
			nameStr = userInfo.getLoginName();
		}
		showName.setText(nameStr);
		Log.i("data", "more____________________________");
		moreSex.setText(userInfo.getSex());		
		// flag picks where the avatar photo is read from: 1 the camera folder, 2 the data folder;
		// any other value keeps the avatar that initData loaded.
		int flag = LoginMessage.flag;
		
		String userId = userInfo.getId();
		if (flag == 1) {
			// For user id 42 this is PHOTO_DIR/42.jpg. A missing file raises
			// FileNotFoundException, which is an IOException, so it is printed and the avatar
			// stays unchanged. Data BitmapFactory cannot decode yields null, which clears the
			// image.
			File photo = new File(PHOTO_DIR, "/" + userId + ".jpg");
			if (photo != null) {
				try {
					FileInputStream inStream = new FileInputStream(photo);
					Bitmap mbitmap = BitmapFactory
							.decodeStream(inStream);
					inStream.close();
					icon.setImageBitmap(mbitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(flag ==2){
			// Same steps as the flag 1 branch, reading <userId>.jpg from CAMERA_DATA instead.
			File photo = new File(CAMERA_DATA, "/" + userId + ".jpg");
			if (photo != null) {
				try {
					FileInputStream inStream = new FileInputStream(photo);
					Bitmap mbitmap = BitmapFactory
							.decodeStream(inStream);
					inStream.close();
					icon.setImageBitmap(mbitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
