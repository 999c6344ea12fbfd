/*
 * Binds a list of followed-friend entries to row views and wires up each row's clicks. getView
 * fills a cached holder for each row and loads the avatar asynchronously. It also sets a
 * follow/unfollow button whose 0/1 state lives in the static MyFocusUtil.buttonMap, keyed by the
 * button itself; a click hands a request URL to MyFocusUtil.initFocus. Tapping the title or
 * location text fetches the blog's coordinates through BlogPointManager, stores them in
 * ApplicationContext and restarts MainActivity on its map view. getCount must run before getView,
 * because getCount is where userInfo is assigned.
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

public class AttentionWeiboListAdapter extends BaseAdapter {
	/**
	 * The logged-in user, reassigned on every getCount call. getView reads its id to hide the
	 * follow button on the user's own entry and to send it with follow requests.
	 */
	private UserInfo userInfo;
	/**
	 * Starts as an empty list so counting and binding work before any data is supplied; the
	 * three-argument constructor replaces it with the caller's list object.
	 */
	private List<AttentionFreindInfo> wbList = new ArrayList<AttentionFreindInfo>(); // 微博列表
	public Context context;
	private int layout;
	String urlConnection;// 连接服务器的IP和端口号
	boolean isAttention=true;
	ProgressDialog loginProgressDialog;
	Map<String, String> httpParams = new HashMap<String, String>();
	/**
	 * Reassigned on every getView call with the avatar address of the row being bound; the image
	 * callback copies it into a local final instead of reading this field later.
	 */
	String url;
	String responsCode;
	// 0--关注失败 1--连接错误 2--关注成功
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each branch closes the progress dialog before showing its toast; only the success
			// branch also increments the static follow count kept by AttentionFriendList.
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.focus_fail), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				AttentionFriendList.attentCount++;
				Toast.makeText(context, context.getResources().getString(R.string.focus_success), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Every constructor reads the server base address that the follow-button handlers prefix to
	 * their action path; this one and the next leave the list empty.
	 */
	public AttentionWeiboListAdapter(Context context) {
		this.context = context;
		urlConnection = context.getString(R.string.urlConnection);
	}

	public AttentionWeiboListAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
		urlConnection = context.getString(R.string.urlConnection);
	}

	/**
	 * Keeps the caller's list by reference, so changes the caller makes to that list are seen by
	 * this adapter.
	 */
	public AttentionWeiboListAdapter(Context context, int layout, List<AttentionFreindInfo> wbList) {
		this.context = context;
		urlConnection = context.getString(R.string.urlConnection);
		this.layout = layout;
		this.wbList = wbList;
	}

	public int getCount() {

		// getView depends on this assignment: it dereferences userInfo without loading it itself.
		userInfo = LoginMessage.getCurrentUserInfo(context);
		return wbList == null ? 0 : wbList.size();
	}

	public Object getItem(int position) {
		// Returns null only when the list is null; an out-of-range position still throws from
		// List.get.
		return wbList == null ? null : wbList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtil.debug("AttentionFriendAdapter..................");
		WeiBoHolder wh = null;
		// Inflates the layout and looks up the child views only for a new row; a recycled row
		// reuses the holder stored as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			wh = new WeiBoHolder();
			wh.wbicon1 = (ImageView) convertView.findViewById(R.id.wbicon);
			wh.wbtext = (TextView) convertView.findViewById(R.id.wbtext);
			wh.wbtime = (TextView) convertView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView) convertView.findViewById(R.id.wbuser);
			wh.wbimage = (ImageView) convertView.findViewById(R.id.wbimage);
			wh.pointId=(TextView) convertView.findViewById(R.id.point_id);
			wh.pointText=(TextView) convertView.findViewById(R.id.pointtext);
			wh.weizhi=(TextView) convertView.findViewById(R.id.weizhi);
			wh.existView=(TextView) convertView.findViewById(R.id.exist_id);
			wh.blogView=(TextView) convertView.findViewById(R.id.blog_micro_id);
			wh.authorView=(TextView) convertView.findViewById(R.id.author_id);
			wh.attentionView=(TextView) convertView.findViewById(R.id.attention_User);
			convertView.setTag(wh);
		} else {
			wh = (WeiBoHolder) convertView.getTag();
		}

		final AttentionFreindInfo wb = wbList.get(position);
		final TextView attentionUser=(TextView) convertView.findViewById(R.id.attention_User);
		final Button deleteAttention = (Button) convertView.findViewById(R.id.deletAttention);
		// The follow button is shown for every entry except the logged-in user's own, compared by
		// id string.
		if (!userInfo.getId().equals(wb.getFriendId())) {
			deleteAttention.setVisibility(View.VISIBLE);
		} else {
			deleteAttention.setVisibility(View.GONE);
		}
		

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Log.i("jzf", "friend");
		wh.wbtext.setText(wb.getText(), TextView.BufferType.SPANNABLE);// 微博内文
		wh.pointId.setText(wb.getPointId());
		wh.blogView.setText(wb.getBlogId());
		wh.authorView.setText(wb.getFriendId());
		if (wh.wbuser != null) {
			wh.wbuser.setText(wb.getName());// 微博名字
		}
		if (wh.wbtime != null) {	
			wh.wbtime.setText(wb.getTime());// 日志创建时间
		}
		url = context.getString(R.string.imageUrlConnection)+wb.getIconUrl();
		String iconUrl = wb.getIconUrl();
		final ImageView imgView = wh.wbicon1;
		final String iconRequestUrl = url;
		// Tagging the icon with its request URL lets the async callback notice that a recycled row
		// now shows another entry, and drop the late image.
		imgView.setTag(iconRequestUrl);
		// A null or empty icon path, or the literal text null, skips the download and shows the
		// error image directly.
		if (iconUrl!= null && !"".equals(iconUrl)&& !"null".equals(iconUrl)) {
			asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (!iconRequestUrl.equals(imgView.getTag())) {
						return;
					}
					if (imageDrawable==null) {
						imgView.setBackgroundResource(R.drawable.imgerr);
					} else {
						imgView.setBackgroundDrawable(imageDrawable);
					}
				}
			});
		} else {
			imgView.setBackgroundResource(R.drawable.imgerr);
		}

		wh.wbicon1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only another user's avatar opens the detail screen, started for result with
				// request code 2. The extras carry the row position, flag 3 and, as a string, the
				// button's current 0/1 follow state read from buttonMap.
				UserInfo currentLoginUser=LoginMessage.getCurrentUserInfo(context);
				String currentLoginUserId=currentLoginUser.getId();
				String findFriendId=wb.getFriendId();
				if(!currentLoginUserId.equals(findFriendId)){
					Intent intent = new Intent(context, PersonalDetailActivity.class);
					intent.putExtra("targetId", wb.getFriendId());
					int flag=MyFocusUtil.buttonMap.get(deleteAttention);
					intent.putExtra("position",position);
					intent.putExtra("flag",3);
					intent.putExtra("isFocus",String.valueOf(flag));
					((Activity)context).startActivityForResult(intent,2);
				}				
			}
		});

		if (wh.wbimage != null) {
			// existView holds 1 or 0 as text, in step with whether the entry's image marker is
			// shown.
			if ("1".equals(wb.getImg())) {
				wh.wbimage.setVisibility(View.VISIBLE);
				wh.existView.setText("1");
			} else {
				wh.wbimage.setVisibility(View.INVISIBLE);
				wh.existView.setText("0");
			}
		}

		if (wh.pointText != null){   
			String title = wb.getTitle();   	        	
    		// Titles longer than 8 characters keep the first 7 and get "…": a 10-character title
    		// shows 7 characters plus "…". A null or blank title is replaced by info_up.
    		if(title !=null && title.length()>8){
    			title = title.substring(0,7) + "…";
    		}else if(title == null || title.trim().length() == 0){
    			title = context.getString(R.string.info_up) ;
    		}		
			wh.pointText.setText(title);
			// The title and the location view both open the map for this entry's blog and point.
			wh.pointText.setOnClickListener(new MyclickListener(wb.getBlogId(), wb.getPointId()));
		}
		if (wh.weizhi != null) {
			wh.weizhi.setOnClickListener(new MyclickListener(wb.getBlogId(), wb.getPointId()));
		}
		wh.attentionView.setText(wb.getAttentionUser());
		String isFocus=wb.getAttentionUser();
		Log.i("isFocus", isFocus);
		// Records the friend's follow state by id in a static map shared through MyFocusUtil.
		MyFocusUtil.mapDataList.put(wb.getFriendId(), isFocus);
		//判断是否已关注该博客
		if("0".equals(isFocus)){
			deleteAttention.setText(R.string.focusBtn);
			MyFocusUtil.buttonMap.put(deleteAttention,0);
			deleteAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the entry's flag first, so state 0 sets the entry to "1"; the request
					// below still uses the pre-click state read from buttonMap.
					wb.setAttentionUser(String.valueOf(1 - MyFocusUtil.buttonMap.get(v)));
					Log.i("exist", "click ");
					final Button view=(Button)v;
					StringBuffer sb=new StringBuffer();
					sb.append(urlConnection);
					//0--精关注 1--取消关注
					int flag=MyFocusUtil.buttonMap.get(view);
					Log.i("e", flag+"~~~~~~~");
					if(flag==1){
						sb.append(context.getString(R.string.deleteFocus));
					}
					if(flag==0){
						sb.append(context.getString(R.string.focus));
					}
					// The built URL, the live button, the state and both user ids are handed to
					// MyFocusUtil.initFocus.
					MyFocusUtil.initFocus(wb.getFriendId(), deleteAttention, sb, flag, userInfo.getId(), context);
						 
					}
			 });
		}else if("1".equals(isFocus)) {
			deleteAttention.setText(R.string.canclefocusBtn);
			MyFocusUtil.buttonMap.put(deleteAttention,1);
			deleteAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flip and URL choice as the follow branch: with state 1 the entry
					// becomes "0" and the unfollow path is used.
					wb.setAttentionUser(String.valueOf(1 - MyFocusUtil.buttonMap.get(v)));
					final Button view=(Button)v;
					StringBuffer sb=new StringBuffer();
					sb.append(urlConnection);
					//0--精关注 1--已关注
					int flag=MyFocusUtil.buttonMap.get(view);
					Log.i("e", flag+"---------------------");
					if(flag==1){
						sb.append(context.getString(R.string.deleteFocus));
					}
					if(flag==0){
						sb.append(context.getString(R.string.focus));
					}
					MyFocusUtil.initFocus(wb.getFriendId(), deleteAttention, sb, flag, userInfo.getId(), context);
				}
			 });
		}
		
		return convertView;
	}

	/************************** 自定义的方法 *********************************/

	public List<AttentionFreindInfo> getWbList() {
		return wbList;
	}

	/**
	 * Copies the new items into the held list instead of replacing it, so a reference returned
	 * earlier by getWbList shows the new contents.
	 */
	public void setWbList(List<AttentionFreindInfo> wbList) {
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}
	

	/*
	 * 实现OnClickListener接口 获得点评，博客微博信息 获得：地图经纬度；地点Id 跳转到地图，并设置参数，保存到ApplicationContext容器中
	 */
	class MyclickListener implements View.OnClickListener {

		private String blogId;
		private String pointID;

		public MyclickListener(String mBlogId, String mPointID) {
			this.blogId = mBlogId;
			this.pointID = mPointID;
		}

		public void onClick(View v) {
			// Both handled ids lead to the same lookup; any other id does nothing.
			switch (v.getId()) {
			case R.id.weizhi:
				fixPosition(blogId, pointID);
				break;
			case R.id.pointtext:
				fixPosition(blogId, pointID);
			default:
				break;
			}

		}

		/**
		 * Shows a toast and stops when the blog id is null or empty, or when the reply cannot be
		 * parsed into a BlogSite. Does nothing when either coordinate is null, empty or the text
		 * null.
		 */
		private void fixPosition(String blogId, String pointID) {
			if (blogId != null && !"".equals(blogId)) {
				String jsonString = new BlogPointManager().getBlogSiteByMicroBlogID(blogId,context);
				BlogSite blogSite = JSONUtil.getBlogSite(jsonString);
				if (blogSite == null) {
					Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				} else {
					String lat = blogSite.getY();
					String lon = blogSite.getX();
					if (lat != null && lon != null) {
						if (!"".equals(lat) && !"".equals(lon) && !"null".equals(lat) && !"null".equals(lon)) {
							// Switches the MainActivity stored under currentContext to the online
							// map page and updates its current index before the intent is sent.
							MainActivity mainActivity = (MainActivity) ApplicationContext.getCurrentContext("currentContext");
							mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
							mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
							// Degrees are scaled to integer millionths, truncated by intValue; for
							// example, a latitude of 39.9 becomes 39900000.
							Double latDouble = Double.valueOf(lat) * 1E6;
							Double lonDouble = Double.valueOf(lon) * 1E6;
							int zoom = 18;
							Intent mapIntent = new Intent();
							mapIntent.setClass(context, MainActivity.class);
							mapIntent.putExtra("latDouble", latDouble.intValue());
							mapIntent.putExtra("lonDouble", lonDouble.intValue());
							// The intent carries zoom 18, while the shared attribute set below
							// puts mapZoom at 15.
							mapIntent.putExtra("zoom", zoom);
	
							ApplicationContext.setAttribute("latDouble", latDouble.intValue());
							ApplicationContext.setAttribute("lonDouble", lonDouble.intValue());
	
							// A one-element point list with type "1" and the blog's coordinates is
							// shared through ApplicationContext, together with the isShowMsg flag.
							List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
							BlogPoint blogPoint = new BlogPoint();
							blogPoint.setPointId(pointID);
							blogPoint.setPointType("1");
							blogPoint.setY(lat);
							blogPoint.setX(lon);
							mBlogPointLst.add(blogPoint);
							ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);
							ApplicationContext.setAttribute("mapZoom", 15);
							ApplicationContext.setAttribute("isShowMsg", "yes");
	
							// CLEAR_TOP removes any activities above an existing MainActivity in
							// the task before the intent is delivered.
							mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(mapIntent);
						}
					}
	
				}
	
			}else {			
				Toast.makeText(context, "获取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}	
	
}
