/*
 * Binds a list of MicroBlog posts to rows of a list view. Each row's layout is inflated once, its
 * child views are cached in a holder kept as the row's tag, and recycled rows reuse that holder. A
 * row shows either the post's own image flag or, when the post forwards another, a panel with the
 * forwarded post's text, author, time and title. Tapping a row's title or location view looks up
 * the post's site by blog id. When coordinates exist, that tap switches the current MainActivity
 * to the online map, stores the point and centre as application attributes and restarts
 * MainActivity with the same centre.
 */
package com.melroto.model;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.util.JSONUtil;
import com.melroto.view.MainActivity;
import com.melroto.view.PersonalDetailActivity;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.List;

public class MyWeiboAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so getView and setWbList work before any data arrives; the
	 * three-argument constructor replaces it with the caller's own list.
	 */
	private List<MicroBlog> wbList = new ArrayList<MicroBlog>();
	public Context context;
	/**
	 * Layout resource inflated for each new row; the one-argument constructor leaves it at zero.
	 */
	private int layout;

	public MyWeiboAdapter(Context context) {
		this.context = context;
		setSpan();
	}
	public MyWeiboAdapter(Context context,int layout) {
		this.context = context;
		this.layout = layout;
		setSpan();
	}
	public MyWeiboAdapter(Context context,int layout,List<MicroBlog> wbList) {
		this.context = context;
		this.layout = layout;
		this.wbList = wbList;
		setSpan();
	}
	
	private void setSpan() {
		SpannableString ssb =new SpannableString("");
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return wbList == null ? 0 : wbList.size();
	}
	@Override
	public Object getItem(int position) {
		return wbList == null ? null : wbList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeiBoHolder wh;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored with setTag, so every row inflated here is expected to carry the same ids.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			wh = new WeiBoHolder();
			wh.wbtext = (TextView)convertView.findViewById(R.id.wbtext);
			wh.wbtime = (TextView)convertView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView)convertView.findViewById(R.id.wbuser);
			wh.wbimage = (ImageView)convertView.findViewById(R.id.wbimage);
			wh.pointText = (TextView)convertView.findViewById(R.id.pointtext);
			wh.existView = (TextView)convertView.findViewById(R.id.exist_id);
			wh.blogView = (TextView)convertView.findViewById(R.id.blog_micro_id);
			wh.pointId = (TextView)convertView.findViewById(R.id.point_micro_id);
			wh.forwardView = (TextView)convertView.findViewById(R.id.fowardBlog);
			wh.parentName = (TextView)convertView.findViewById(R.id.parentName);
			wh.weizhi = (TextView)convertView.findViewById(R.id.weizhi);
			wh.parentTime = (TextView)convertView.findViewById(R.id.parentDate);
			wh.parentTitle = (TextView)convertView.findViewById(R.id.parentTitle);
			wh.microblog = (LinearLayout)convertView.findViewById(R.id.micro_blog);
			convertView.setTag(wh);
		}else {
			wh = (WeiBoHolder) convertView.getTag();
		}
		MicroBlog wb = wbList.get(position);
		
		if(wb != null){
			Log.i("jzf", "weibo");
			wh.wbtext.setText(wb.getText(), TextView.BufferType.SPANNABLE);
			String parentId = wb.getParentId();
			
			//根据是否有转发微博来区分图片和间距信息
			if(parentId == null|| "".equals(parentId) || "0".equals(parentId)){
				wh.microblog.setVisibility(View.GONE);
				wh.existView.setText(wb.getImg());
				if(wh.wbimage != null){
					if (wb.getImg() != null && wb.getImg().equals("1"))
						wh.wbimage.setVisibility(View.VISIBLE);
					else
						wh.wbimage.setVisibility(View.INVISIBLE);
				}
			}else{
				wh.microblog.setVisibility(View.VISIBLE);
				ForwardblogInfo forwardBlog = wb.getParent();
				if(forwardBlog != null){
					wh.forwardView.setText(forwardBlog.getText());
					wh.parentName.setText(forwardBlog.getName());
					wh.parentTime.setText(forwardBlog.getTime());
					String title = forwardBlog.getTitle();
					// A missing forwarded title falls back to the info_up string, which is also
					// written into the post's parent, so later reads of the model see the same
					// text.
					if (title == null || "".equals(title)) {
						wh.parentTitle.setText(context.getString(R.string.info_up));
						wb.getParent().setTitle(context.getString(R.string.info_up));
					} else {
						wh.parentTitle.setText(title);
					}
					if(wh.wbimage != null){
						if (forwardBlog.getImg() != null && forwardBlog.getImg().equals("1"))
							wh.wbimage.setVisibility(View.VISIBLE);
						else
							wh.wbimage.setVisibility(View.INVISIBLE);
					}
					// Here the hidden image flag reflects the forwarded post rather than the outer
					// one.
					wh.existView.setText(forwardBlog.getImg());
				}
			}
			
			wh.pointId.setText(wb.getPointId());
			LogUtil.debug("我的微博编号:-----------"+ wb.getPointId());
			wh.blogView.setText(wb.getBlogId());
			if(wh.wbuser != null)
				wh.wbuser.setText(wb.getName());
			if(wh.wbtime != null)
				wh.wbtime.setText(wb.getTime());
			
		}
		
		// Views checked for null here may be absent from the chosen layout, since findViewById
		// returns null for an id it cannot find.
		if(wh.pointText != null){
			String s = wb.getTitle();
			// Only an empty title gets the fallback; a null title goes to the else branch and is
			// set as is. Titles longer than eight characters are cut to seven plus an ellipsis, so
			// a ten-character title shows seven characters and "…", while one of exactly eight is
			// kept whole.
			if("".equals(s)){	
				wh.pointText.setText(context.getString(R.string.info_up));
				
			}else{	
				
				if(s != null && s.length() > 8){
					s = s.substring(0, 7) + "…";
				}
				wh.pointText.setText(s);
			}
			
			// A new listener is created on each bind with this row's blog and point ids, so a
			// recycled view does not keep the ids of the row it showed before.
			wh.pointText.setOnClickListener(new MyClickListener(wb.getBlogId(), wb.getPointId()));
		}
		
		if(wh.weizhi != null){
			wh.weizhi.setOnClickListener(new MyClickListener(wb.getBlogId(), wb.getPointId()));
		}
		
		return convertView;
	}
	
	class MyClickListener implements View.OnClickListener {
		private String mBlogID;
		private String mPointID;

		public MyClickListener(String blogID, String pointID) {
			this.mBlogID = blogID;
			this.mPointID = pointID;
		}

		@Override
		public void onClick(View v) {
			LogUtil.debug("当前微博编号: -"+mBlogID);
			// The title view and the location view both lead to the same map jump.
			switch (v.getId()) {
			case R.id.weizhi:
				fixPosition(mBlogID, mPointID);
				break;
				
			case R.id.wbicon:
				Intent it = new Intent(context,
						PersonalDetailActivity.class);
				context.startActivity(it);
				break;

			case R.id.pointtext:
				fixPosition(mBlogID, mPointID);
				break;
			default:
				break;

			}
		}
		
		
		
		//根据微博获取当前微博定位
		private void fixPosition(String blogId, String pointId){
			// Without a blog id no lookup is made, and a toast is shown instead.
			if(blogId != null && !"".equals(blogId)){
				
				BlogPointManager bpm = new BlogPointManager();
				String jsonString = bpm.getBlogSiteByMicroBlogID(blogId, context);
				
				// The site JSON is fetched through BlogPointManager and parsed here; a null parse
				// result shows a toast and stops.
				BlogSite blogSite = JSONUtil.getBlogSite(jsonString);
					if(blogSite == null){
						Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
					}else{
						String lat = blogSite.getY();
						String lon = blogSite.getX();
						// Y is used as latitude and X as longitude; a missing, empty or literal
						// "null" coordinate ends the jump silently, before Double.valueOf would
						// see it.
						if(lat == null || lon == null || "".equals(lat) || "".equals(lon) || "null".equals(lat) || "null".equals(lon)){
							return;
						}
						// The object registered under "currentContext" is cast to MainActivity,
						// and its view flipper is moved to the online-map page before the restart
						// below.
						MainActivity mainActivity = (MainActivity) ApplicationContext.getCurrentContext("currentContext");
						mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						// Degrees are scaled to integer microdegrees: a latitude of "39.9" becomes
						// 39900000.0 and, after intValue, 39900000.
						Double latDouble = Double.valueOf(lat) * 1E6;
						Double lonDouble = Double.valueOf(lon) * 1E6;
						// A one-element point list with point type "1" is stored under the
						// attribute mBlogPointLst.
						List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
						BlogPoint blogPoint = new BlogPoint();
						blogPoint.setPointId(pointId);
						blogPoint.setPointType("1");
						blogPoint.setY(lat);
						blogPoint.setX(lon);
						mBlogPointLst.add(blogPoint);
						ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);

						int zoom = 18;
						// The centre travels both as intent extras, with zoom 18, and as
						// application attributes, where mapZoom is set to 15.
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						intent.putExtra("latDouble", latDouble.intValue());
						intent.putExtra("lonDouble", lonDouble.intValue());
						intent.putExtra("zoom", zoom);
						
						ApplicationContext.setAttribute("latDouble", latDouble.intValue());
						ApplicationContext.setAttribute("lonDouble", lonDouble.intValue());
						ApplicationContext.setAttribute("mapZoom", 15);
						ApplicationContext.setAttribute("isShowMsg", "yes");
						
						// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and
						// finishes the activities above it, instead of stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						context.startActivity(intent);
					}
			}else{
				Toast.makeText(context, "获取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			}
			
		}

	}
	

	public List<MicroBlog> getWbList() {
		return wbList;
	}
	public void setWbList(List<MicroBlog> wbList) {
		// The list is refilled in place rather than replaced, so a list passed to the
		// three-argument constructor is emptied and overwritten by this call.
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}
}
