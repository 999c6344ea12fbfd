/*
 * Binds a list of followed-friend records to list rows, each showing an avatar, name, time, text,
 * a location title and a follow/unfollow button. getView fills a new or recycled row from the
 * record at its position and loads the avatar asynchronously. It also wires the clicks: the avatar
 * opens a detail screen for a result, the title and location views move the main activity's map to
 * the post, and the button toggles follow state through MyFocusUtil. Follow state is shared
 * through MyFocusUtil's static buttonMap (button to 0 or 1) and mapDataList (friend id to state
 * string). getView reads userInfo, which only getCount assigns, so getCount must run before any
 * row is bound.
 */
package com.melroto.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.common.AsyncImageLoader;
import com.melroto.common.LoginMessage;
import com.melroto.util.JSONUtil;
import com.melroto.util.MyFocusUtil;
import com.melroto.view.AttentionFriendList;
import com.melroto.view.MainActivity;
import com.melroto.view.PersonalDetailActivity;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionWeiboAdapter extends BaseAdapter{

	/** 上下文容器 */
	public Context context;

	/**
	 * Layout resource inflated for each new row; the one-argument constructor leaves it at 0.
	 */
	private int layout;

	/**
	 * With the three-argument constructor this is the caller's own list object, not a copy.
	 */
	private List<AttentionFreindInfo> wbList = new ArrayList<AttentionFreindInfo>();

	/**
	 * Logged-in user, refreshed on each getCount call and compared with each row's friend id in
	 * getView.
	 */
	private UserInfo userInfo;

	/**
	 * Full avatar URL of the most recently bound row; overwritten on every getView call.
	 */
	String url;
	
	boolean isAttention = true;

	String responsCode;

	String urlConnection;

	ProgressDialog loginProgressDialog;

	Map<String, String> httpParams = new HashMap<String, String>();

	/**
	 * 处理关注结果、更新界面UI的Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case first dismisses loginProgressDialog. Code 0 shows the focus-failure text,
			// 1 shows the connection-error text, and 2 adds one to AttentionFriendList.attentCount
			// before showing the success text.
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.focus_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(
						context,
						context.getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				AttentionFriendList.attentCount++;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.focus_success), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	public AttentionWeiboAdapter(Context context, int layout) {
		this.context = context;		
		this.layout = layout;
		// Server base address; every follow and unfollow request URL built in getView starts with
		// it.
		this.urlConnection = context.getString(R.string.urlConnection);	
	}

	public AttentionWeiboAdapter(Context context, int layout,
			List<AttentionFreindInfo> wbList) {
		this.context = context;
		this.urlConnection = context.getString(R.string.urlConnection);
		this.layout = layout;
		this.wbList = wbList;
	}

	/**
	 * @param context
	 */
	public AttentionWeiboAdapter(Context context) {
		this.context = context;
		this.urlConnection = context.getString(R.string.urlConnection);	
	}

	/*
	 * 同时刷新当前登录用户信息
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Refreshed here because getView dereferences userInfo for every row.
		userInfo = LoginMessage.getCurrentUserInfo(context);
		// A null list counts as empty, so no rows are requested.
		return wbList == null ? 0 : wbList.size();

	}

	public Object getItem(int position) {
		AttentionFreindInfo wb = null;
		if (wbList == null) {
			wb = null;
		} else {
			wb = wbList.get(position);
		}
		return wb;

	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * 需要注意的是convertView是View的缓存区域，在listView中真正使用的对象只有很少的几个，当在listView第三页时，第一页的Item是已经不在显示范围
	 * ，第一页的View在需要用到listView就会从ConvertView中重新获得对象，并且会尽量保持存储的对象属性不变
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		LogUtil.debug("AttentionFriendAdapter..................");
		WeiBoHolder wh;
		// New rows are inflated and their child views cached in a WeiBoHolder stored as the tag.
		// Recycled rows reuse that tag, so each field set below must be set again on every bind,
		// or the previous row's values stay visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			wh = new WeiBoHolder();			
			wh.wbicon1 = (ImageView) convertView.findViewById(R.id.wbicon);			
			wh.wbtext = (TextView) convertView.findViewById(R.id.wbtext);		
			wh.wbtime = (TextView) convertView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView) convertView.findViewById(R.id.wbuser);		
			wh.wbimage = (ImageView) convertView.findViewById(R.id.wbimage);					
			wh.pointId = (TextView) convertView.findViewById(R.id.point_id);
			wh.pointText = (TextView) convertView.findViewById(R.id.pointtext);
			wh.weizhi = (TextView) convertView.findViewById(R.id.weizhi);			
			wh.existView = (TextView) convertView.findViewById(R.id.exist_id);			
			wh.blogView = (TextView) convertView.findViewById(R.id.blog_micro_id);			
			wh.authorView = (TextView) convertView.findViewById(R.id.author_id);		
			wh.attentionView=(TextView)convertView.findViewById(R.id.attention_User);			
	          				
			convertView.setTag(wh);
		} else {
			wh = (WeiBoHolder) convertView.getTag();
		}

		// No null or range check here; this relies on getCount having reported this position.
		final AttentionFreindInfo wb = wbList.get(position);
		TextView view1 = (TextView) convertView
				.findViewById(R.id.attention_User);// 是否关注
		final Button deleteAttention = (Button) convertView
				.findViewById(R.id.deletAttention);// 取消关注

		// 判断用户是否为我
		if (userInfo.getId().equals(wb.getFriendId())) {
			// The current user's own row gets no follow button.
			deleteAttention.setVisibility(View.GONE);
		} else {
			deleteAttention.setVisibility(View.VISIBLE);
		}
        // A fresh loader is created for every bind.
        final AsyncImageLoader loader =  new AsyncImageLoader();
		Log.i("jzf", "friend");

		// 为各个组件填充数据
		wh.wbtext.setText(wb.getText(),TextView.BufferType.SPANNABLE);
		wh.pointId.setText(wb.getPointId());
		wh.blogView.setText(wb.getBlogId());
		wh.authorView.setText(wb.getFriendId());
		if (wh.wbuser != null) {
			wh.wbuser.setText(wb.getName());
		}
		if (wh.wbtime != null) {
			wh.wbtime.setText(wb.getTime());
		}
		// 设置头像
		url = context.getString(R.string.imageUrlConnection)
				+ wb.getIconUrl();
		// url is the image base joined with the raw icon path, so even an empty path yields a
		// non-empty tag string.
		String iconUrl = wb.getIconUrl();

		final ImageView imgView = wh.wbicon1;
		final String iconTag = url;
		// The tag records which image this view currently wants. If the row is recycled from
		// friend A to friend B before A's image arrives, the tag is B's URL and the callback drops
		// A's image.
		imgView.setTag(iconTag);
		// Null, empty or the literal "null" paths skip loading and show the error image straight
		// away.
		if (iconUrl == null || "".equals(iconUrl) || "null".equals(iconUrl)) {
			imgView.setBackgroundResource(R.drawable.imgerr);
		} else {
			loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (!iconTag.equals(imgView.getTag())) {
						return;
					}
					if (imageDrawable == null) {
						imgView.setBackgroundResource(R.drawable.imgerr);
					} else {
						imgView.setBackgroundDrawable(imageDrawable);
					}
				}
			});
		}
			
		wh.wbicon1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Clicking one's own avatar does nothing. For others, PersonalDetailActivity
				// starts with request code 2, flag 3, this position and the button's current
				// buttonMap state as "0" or "1".
				String loginId = LoginMessage.getCurrentUserInfo(context).getId();
				String userId = wb.getFriendId();
				if(!loginId.equals(userId)){
					Intent intent = new Intent(context,PersonalDetailActivity.class);
					intent.putExtra("targetId", wb.getFriendId());					
					// Depends on the buttonMap entry that the follow-state branch below puts for
					// this row's button.
					int flag=MyFocusUtil.buttonMap.get(deleteAttention);
					intent.putExtra("position", position);
					intent.putExtra("flag", 3);
					intent.putExtra("isFocus", String.valueOf(flag));
					((Activity)context).startActivityForResult(intent, 2);				
				}			
			}
		});	
		
		// 显示图片
		if (wh.wbimage != null) {			
			// Image flag "1" shows the image marker and stores "1" in existView. Any other value
			// hides it with INVISIBLE, which keeps its space, and stores "0".
			if ("1".equals(wb.getImg())) {
				wh.wbimage.setVisibility(View.VISIBLE);
				wh.existView.setText("1");
			} else {
				wh.wbimage.setVisibility(View.INVISIBLE);
				wh.existView.setText("0");
			}
		}		
		if (wh.pointText != null) {
			String s = wb.getTitle();

			// Titles longer than 8 characters are cut to their first 7 characters plus "…". A
			// 10-character title becomes 7 characters and an ellipsis. Null or blank titles show
			// the info_up text.
			if (s != null && s.length() > 8) {
				s = s.substring(0, 7) + "…";
			} else if (s == null || s.trim().length() == 0) {
				s = context.getString(R.string.info_up);
			}

			wh.pointText.setText(s);
			// The title and the location view both centre the map on this post through
			// fixPosition.
			wh.pointText.setOnClickListener(new MyClickListener(wb.getBlogId(), wb.getPointId()));
		}

		if (wh.weizhi != null) {
			wh.weizhi.setOnClickListener(new MyClickListener(wb.getBlogId(), wb.getPointId()));
		}
					
		wh.attentionView.setText( wb.getAttentionUser());	               
               String isFocus = wb.getAttentionUser();
               Log.i("isFocus", isFocus);
               // Records this friend's follow state in the shared map, keyed by friend id.
               MyFocusUtil.mapDataList.put(wb.getFriendId(), isFocus);
               // "0" means not followed and shows the follow button; "1" means followed and shows
               // the cancel button. Any other value leaves the text, background and listener from
               // whatever row this button showed before.
               if("0".equals(isFocus)){
            	deleteAttention.setText(R.string.focusBtn);
            	deleteAttention.setBackgroundResource(R.drawable.attbutton_bc);
            	MyFocusUtil.buttonMap.put(deleteAttention, 0);
            	deleteAttention.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {					
					// For a row in state 0, the record's attentionUser becomes "1", flag reads 0,
					// the map is set to 1, the URL gets the focus suffix, and initFocus receives
					// flag 0.
					wb.setAttentionUser(String.valueOf(1 - MyFocusUtil.buttonMap.get(v)));
					Log.i("exist", "click ");					
					Button view = (Button) v;
					StringBuffer sb = new StringBuffer();
					sb.append(urlConnection);
					int flag = MyFocusUtil.buttonMap.get(view);
					// The map is written after flag is read, so flag holds the state from before
					// the click and picks the URL suffix.
					MyFocusUtil.buttonMap.put(deleteAttention, 1);
					Log.i("e", flag+"~~~~~~~");
					if (flag == 1) {
						sb.append(context.getString(R.string.deleteFocus));
					}
					if (flag == 0) {				
						sb.append(context.getString(R.string.focus));
					}					
					// Passes the friend id, this button, the built URL, the pre-click state and
					// the logged-in user's id.
					MyFocusUtil.initFocus(wb.getFriendId(), deleteAttention, sb, flag,userInfo.getId(),context);	
				}
			});    	   
               }else if("1".equals(isFocus)){
            	   deleteAttention.setText(R.string.canclefocusBtn);
            	deleteAttention.setBackgroundResource(R.drawable.unattbutton_bc);
            	MyFocusUtil.buttonMap.put(deleteAttention, 1);
            	deleteAttention.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {					
					// Same steps as the listener above, but the map is set to 0 after the
					// pre-click state is read.
					wb.setAttentionUser(String.valueOf(1 - MyFocusUtil.buttonMap.get(v)));
				
					Button view = (Button) v;
					StringBuffer sb = new StringBuffer();
					sb.append(urlConnection);
					int flag = MyFocusUtil.buttonMap.get(view);
					MyFocusUtil.buttonMap.put(deleteAttention, 0);
					Log.i("e", flag+"---------------------");
					if (flag == 1) {
						sb.append(context.getString(R.string.deleteFocus));
					}
					if (flag == 0) {				
						sb.append(context.getString(R.string.focus));
					}					
					MyFocusUtil.initFocus(wb.getFriendId(), deleteAttention, sb, flag,userInfo.getId(),context);				

				}
			});    	   
             }       

		return convertView;
	}

	public List<AttentionFreindInfo> getWbList() {
		return wbList;
	}

	/**
	 * Copies into the existing list instead of replacing the reference. With the three-argument
	 * constructor, clear() also empties the list the caller passed in.
	 */
	public void setWbList(List<AttentionFreindInfo> wbList) {
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}

	/**
	 * Holds one row's blog id and point id and dispatches on the clicked view's id.
	 */
	class MyClickListener implements View.OnClickListener {
		private String mBlogID;
		private String mPointID;
		
		public MyClickListener(String blogID, String pointID) {
			mBlogID = blogID;
			mPointID = pointID;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weizhi:
				fixPosition(mBlogID, mPointID);
				break;
			case R.id.wbicon:
				// Starts the detail activity without any extras.
				Intent it = new Intent(context, PersonalDetailActivity.class);
				context.startActivity(it);
				break;
			case R.id.pointtext:
				fixPosition(mBlogID, mPointID);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Fetches the post's site JSON by blog id and parses it into a BlogSite. If the
		 * coordinates pass the checks, it switches MainActivity to the online map, stores one
		 * marker and centres the map on it.
		 */
		private void fixPosition(String blogID, String pointID) {
			BlogSite blogSite = new BlogSite();
			try {
				BlogPointManager pointMgr = new BlogPointManager();
				String jsonString = pointMgr.getBlogSiteByMicroBlogID(blogID, context);
				blogSite = JSONUtil.getBlogSite(jsonString);
				
				if (blogSite == null || blogSite.getX() == null || blogSite.getY() == null ||
						"".equals(blogSite.getY()) || "".equals(blogSite.getX())) {
					Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					return;
				}
				String sy = blogSite.getY();
				String sx = blogSite.getX();
				// Adds a check for the literal "null", which the test above lets through.
				if (sy == null || sx == null || "".equals(sy) || "".equals(sx)
						|| "null".equals(sy) || "null".equals(sx)) {
					Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					return;
				}
				// context must be the MainActivity; a failed cast lands in the catch below and
				// shows the failure toast.
				MainActivity mainActivity = (MainActivity) context;
				mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
				mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
				// 添加传递值，处理地图是刷新界面
				List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
				BlogPoint blogPoint = new BlogPoint();
				blogPoint.setPointId(pointID);
				blogPoint.setPointType("1");
				blogPoint.setY(sy);
				blogPoint.setX(sx);
				mBlogPointLst.add(blogPoint);
                // A single-point list, type "1", stored under "mBlogPointLst" so the map screen
                // can draw this post.
                ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);
				
				// 自动定位到地图微博位置
                Double dy = Double.valueOf(blogSite.getY()) * 1000000;
                // Degrees are scaled to integer microdegrees, for example "31.2" becomes 31200000.
                // gotoGeoPoint receives Y first, then X, at zoom 15.
                Double dx = Double.valueOf(blogSite.getX()) * 1000000;
				mainActivity.getOnlineMapview().gotoGeoPoint(dy.intValue(), dx.intValue(), 15);
				
				((MainActivity) context).selectBottomMenu(mainActivity.getLyotMain());
				Menu menu = mainActivity.getMenu();
				// The REFRESH item is removed only when the activity already has a menu.
				if (menu != null) {
					menu.removeItem(MainActivity.REFRESH);
				}
			} catch (Exception e) {
				Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
