/*
 * Binds each favorited post to a list row and lets the user remove a favorite or jump to the
 * post's place on the map. A row's cancel button starts a background thread that sends a GET with
 * the current user id and the post's blog id. The outcome comes back as a message to the handler,
 * which on the UI thread dismisses the progress dialog, removes the item at that position,
 * refreshes the list and asks the hosting MyFavoriteBlogView to reload. getCount stores the
 * current user into userInfo, and the removal thread reads it, so the list must have been counted
 * before a removal. The title text and the location view go through MyclickListener, which puts
 * coordinates and a one-point list into ApplicationContext and restarts MainActivity.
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

import com.melroto.common.ApplicationContext;
import com.melroto.common.AsyncImageLoader;
import com.melroto.common.LoginMessage;
import com.melroto.util.JSONUtil;
import com.melroto.util.MyHttpUtil;
import com.melroto.view.MainActivity;
import com.melroto.view.MyFavoriteBlogView;
import com.melroto.view.PersonalDetailActivity;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 收藏微博List adapter
 */
public class FavoriteWeiboAdapter extends BaseAdapter {
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<FavoriteWeiBoInfo> wbList = new ArrayList<FavoriteWeiBoInfo>();
	public Context context;
	private int layout;
	boolean isFavorite = true;
	/**
	 * Refreshed on every getCount call; the removal thread reads its id, so it stays null until
	 * the list has been counted once.
	 */
	UserInfo userInfo;

	// 根据微博ID删除收藏微博
	ProgressDialog loginProgressDialog;// 提示对话框
	/**
	 * Written by the removal thread and tested against "1" once the request returns.
	 */
	String responsCode;// 请求返回responsCode
	String url;// 删除收藏微博接口
	/**
	 * Shared by every row: a click clears it and the thread then fills in userId and blogId before
	 * the request.
	 */
	Map<String, String> httpParams = new HashMap<String, String>();// 删除收藏微博参数map

	public FavoriteWeiboAdapter(Context context) {
		this.context = context;
	}

	public FavoriteWeiboAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	/**
	 * Keeps the caller's list itself, so a later setWbList clears and refills that same list.
	 */
	public FavoriteWeiboAdapter(Context context, int layout,
			List<FavoriteWeiBoInfo> wbList) {
		this.context = context;
		this.layout = layout;
		this.wbList = wbList;
	}

	/**
	 * Besides returning the size, reloads the logged-in user, which the cancel button's request
	 * needs.
	 */
	public int getCount() {
		userInfo = LoginMessage.getCurrentUserInfo(context);
		Log.d("jzf", "favorcount");
		return wbList != null ? wbList.size() : 0;
	}

	public Object getItem(int position) {
		return wbList != null ? wbList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through its WeiBoHolder tag, but rebinds every listener on each call so a
	 * recycled row acts on the item it now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final FavoriteWeiBoInfo wb = wbList.get(position);
		WeiBoHolder wh;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(layout, null);
			wh = new WeiBoHolder();
			wh.wbicon1 = (ImageView) rowView.findViewById(R.id.wbicon);
			wh.wbtext = (TextView) rowView.findViewById(R.id.wbtext);
			wh.wbtime = (TextView) rowView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView) rowView.findViewById(R.id.wbuser);
			wh.wbimage = (ImageView) rowView.findViewById(R.id.wbimage);
			wh.pointText = (TextView) rowView.findViewById(R.id.pointtext);
			wh.pointId = (TextView) rowView.findViewById(R.id.point_id);
			wh.existView = (TextView) rowView.findViewById(R.id.exist_id);
			wh.blogView = (TextView) rowView.findViewById(R.id.blog_micro_id);
			wh.authorView = (TextView) rowView.findViewById(R.id.author_id);
			wh.attentionView = (TextView) rowView.findViewById(R.id.attention_User);
			wh.weizhi=(TextView)rowView.findViewById(R.id.weizhi);
			rowView.setTag(wh);
		} else {
			wh = (WeiBoHolder) rowView.getTag();
		}
		

		// The button is looked up on each call and its listener replaced, so the click captures
		// this call's position and wb, not those of the row's earlier item.
		Button cancleFavarBtn = (Button) rowView
				.findViewById(R.id.cancleFavarBtn);
		cancleFavarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				httpParams.clear();

				// 跳出加载中的dialog
				loginProgressDialog = ProgressDialog
						.show(context, context.getResources().getText(
								R.string.LoadInfo), context.getResources()
								.getText(R.string.LoadInfo), true);

				// The request runs off the UI thread; the dialog and the list are touched only in
				// the handler, which the thread reaches through messages.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Starting from null means a failed request falls into the error branch
						// below; a thrown one is reported in the catch.
						responsCode = null;
						try {

							// The full address is the urlConnection base followed by the
							// delete_favorite path, both from string resources.
							url = (new StringBuilder(context.getResources()
									.getString(R.string.urlConnection)))
									.append(context.getResources().getString(
											R.string.delete_favorite))
									.toString();
							// If userInfo is still null this throws, and the catch reports it as a
							// failure like any request error.
							httpParams.put("userId", userInfo.getId());
							httpParams.put("blogId", wb.getBlogId());
							responsCode = MyHttpUtil.getStringByGet(url,
									httpParams, 3000);

						} catch (Exception e) {
							// Any exception sends a what=1 message and returns, so only one
							// message is ever sent per click.
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							return;
						}
						// Only a reply body of exactly "1" counts as success; null or any other
						// text sends what=1.
						if ("1".equals(responsCode)) {
							Message msg = new Message();
							msg.what = 0;
							// The handler removes the item before notifyDataSetChanged.
							msg.arg1 = position;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

				}).start();
			}
		});

		AsyncImageLoader loader = new AsyncImageLoader();
		if (wb != null) {
			Log.i("jzf", "favor");
			wh.wbtext.setText(wb.getText(), TextView.BufferType.SPANNABLE);
			wh.attentionView.setText(wb.getAttentionUser());// 是否关注user
			wh.pointId.setText(wb.getPointId());
			wh.authorView.setText(wb.getAuthorId());
			wh.blogView.setText(wb.getBlogId());
			if (wh.wbuser != null) {
				wh.wbuser.setText(wb.getName());
			}
			if (wh.wbtime != null) {
				wh.wbtime.setText(wb.getTime());
			}
			// The full image address is the imageUrlConnection base plus the item's icon path; it
			// doubles as the view's tag.
			final String url = context.getString(R.string.imageUrlConnection)
					+ wb.getIconUrl();
			String iconUrl = wb.getIconUrl();
			final ImageView imgView = wh.wbicon1;
			// A missing, empty or literal "null" icon path shows the error drawable and clears the
			// tag, so a load still pending for the row's previous item is ignored by its callback.
			if (iconUrl == null || "".equals(iconUrl) || "null".equals(iconUrl)) {
				imgView.setTag(null);
				imgView.setBackgroundResource(R.drawable.imgerr);
			} else {
				// The tag records which address this view waits for; the callback drops any result
				// whose address no longer matches, which happens once the row is recycled.
				imgView.setTag(url);
				loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (!url.equals(imgView.getTag())) {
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

			if (wh.wbimage != null) {
				// Only an image flag of "1" shows the picture marker; the hidden existView keeps
				// "1" or "0" to match.
				if ("1".equals(wb.getImg())) {
					wh.wbimage.setVisibility(View.VISIBLE);
					wh.existView.setText("1");
				} else {
					wh.wbimage.setVisibility(View.INVISIBLE);
					wh.existView.setText("0");
				}
			}

			if (wh.wbicon1 != null) {
				// Opens the author's profile only when the author is not the logged-in user;
				// context must be an Activity because the result is requested with code 1.
				wh.wbicon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String loginId = LoginMessage
								.getCurrentUserInfo(context).getId();
						String userId = wb.getAuthorId();
						if (!loginId.equals(userId)) {
							Intent intent = new Intent(context,
									PersonalDetailActivity.class);
							intent.putExtra("targetId", wb.getAuthorId());
							intent.putExtra("position", position);
							intent.putExtra("flag", 2);
							intent.putExtra("isFocus", wb.getAttentionUser());
							((Activity) context).startActivityForResult(intent,
									1);
						}
					}
				});
			}
			if (wh.pointText != null) {
				String s = wb.getTitle();
				// A title longer than 8 characters shows its first 7 plus "…"; for example, a
				// 12-character title shows 7 characters and the ellipsis. A null or blank title is
				// replaced by the info_up string.
				if (s != null && s.length() > 8) {
					s = s.substring(0, 7) + "…";
				} else if (s == null || s.trim().length() == 0) {
					s = context.getString(R.string.info_up);
				}
				
				wh.pointText.setText(s);

				wh.pointText.setOnClickListener(new MyclickListener(wb
						.getBlogId(), wb.getPointId()));
			}
			if(wh.weizhi!=null){
				wh.weizhi.setOnClickListener(new MyclickListener(wb.getBlogId(),wb.getPointId()));
			}
		}
		return rowView;
	}

	// 删除收藏微博处理情况
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				// Removes by index, using the position captured when the row was bound.
				wbList.remove(msg.arg1);
				notifyDataSetChanged();
				// The screen reloads its first page, so its own list and paging follow the removal.
				((MyFavoriteBlogView) context).loadList();
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.deleteFavor_success), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.addFavor_success),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public List<FavoriteWeiBoInfo> getWbList() {
		return wbList;
	}

	/**
	 * Copies into the existing list rather than replacing it, so a list obtained from getWbList
	 * sees the new contents; a null argument throws in addAll.
	 */
	public void setWbList(List<FavoriteWeiBoInfo> wbList) {
		isFavorite = true;
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}

	/**
	 * Holds one post's blog id and point id; clicks on the title text and on the location view
	 * both lead to the same map jump.
	 */
	class MyclickListener implements View.OnClickListener {
		private String blogID = "";
		private String pointID="";

		public MyclickListener(String blogid,String pointid) {
			blogID = blogid;
			pointID=pointid;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weizhi:

				this.fixPosition(blogID,pointID);

				break;
			case R.id.pointtext:

				this.fixPosition(blogID,pointID);

				break;
			}
		}

		/**
		 * Looks up the post's site through BlogPointManager and JSONUtil; an empty blog id or an
		 * unparsable reply shows a toast, while missing or "null" coordinates return without any
		 * message.
		 */
		private void fixPosition(String blogId,String pointID) {
			if (blogId == null || "".equals(blogId)) {
				Toast.makeText(context, "获取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				return;
			}
			BlogPointManager bpm=new BlogPointManager();
		
			String jsonString = bpm.getBlogSiteByMicroBlogID(blogId, context);
			
			
			BlogSite blogSite = JSONUtil.getBlogSite(jsonString);
			if (blogSite == null) {
				Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				return;
			}

			// Y is read as latitude and X as longitude.
			String lat = blogSite.getY();
			String lon = blogSite.getX();
			if (lat == null || lon == null || "".equals(lat) || ""
					.equals(lon) || "null".equals(lat) || "null".equals(lon))
				return;
			
			// Switches the current MainActivity's view flipper to the online map before the intent
			// is sent.
			MainActivity mainActivity = (MainActivity)ApplicationContext.getCurrentContext("currentContext");
			mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
			mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
			
			// Degrees are scaled by one million and cut to int by intValue, e.g. "39.5" becomes
			// 39500000; non-numeric text throws NumberFormatException.
			Double latDouble = Double.valueOf(lat)*1000000;
			Double lonDouble = Double.valueOf(lon)*1000000;
			int zoom = 17;
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.putExtra("latDouble", latDouble.intValue());
			intent.putExtra("lonDouble", lonDouble.intValue());
			intent.putExtra("zoom", zoom);
			ApplicationContext.setAttribute("latDouble", latDouble.intValue());
			ApplicationContext.setAttribute("lonDouble", lonDouble.intValue());
			
			// A single point of type "1" at these coordinates is stored for the map, together with
			// a map zoom of 15 and isShowMsg set to "yes"; the intent itself carries zoom 17.
			List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
			BlogPoint blogPoint = new BlogPoint();
			blogPoint.setPointId(pointID);
			blogPoint.setPointType("1");
			blogPoint.setY(lat);
			blogPoint.setX(lon);
			mBlogPointLst.add(blogPoint);
			ApplicationContext.setAttribute("mBlogPointLst",mBlogPointLst);
			ApplicationContext.setAttribute("mapZoom",15);
			ApplicationContext.setAttribute("isShowMsg", "yes");
			// CLEAR_TOP brings the existing MainActivity forward and finishes any activities above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			context.startActivity(intent);

		}
	}
}
