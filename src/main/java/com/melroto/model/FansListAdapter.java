/*
 * Binds FansInfo records to fansitem rows for the FansView screen. Each row has a remove button
 * that is shown only when the static FansView.flag is not 0. A removal runs a delete request on a
 * worker thread and passes the row index back in msg.arg1 to the handler. The handler also lowers
 * the static FansView.fansListCount and makes the screen reload. Tapping a row's avatar opens the
 * detail screen unless that row is the logged-in user. Tapping the title or location looks up the
 * micro-blog's coordinates and switches the main screen to its map. The context must be a FansView
 * activity, because the handler casts it.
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
import com.melroto.view.FansView;
import com.melroto.view.MainActivity;
import com.melroto.view.PersonalDetailActivity;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansListAdapter extends BaseAdapter {

	/**
	 * Empty until data is set; the two-argument constructor swaps in the caller's list reference,
	 * which setWbList later clears and refills.
	 */
	private List<FansInfo> wbList = new ArrayList<FansInfo>();
    private Context context;
    private Button attentionBtn;
    private Button sendPrivteMsgBtn;
    private UserInfo currentUser;
    /**
     * Shared between the click listener that shows it and the handler that dismisses it on success
     * or error.
     */
    ProgressDialog loginProgressDialog;
    String url;
    String responsCode;
	/**
	 * One parameter map reused by every removal: cleared per click, then given userId when a user
	 * is logged in, and always fansId.
	 */
	Map<String, String> httpParams = new HashMap<String, String>();
    /**
     * currentUser is captured once; the avatar listener below reads the login afresh instead.
     */
    public FansListAdapter(Context c) {
    	currentUser=LoginMessage.getCurrentUserInfo(c);
        this.context = c;
    }
    public FansListAdapter(Context c, List l) {
    	currentUser=LoginMessage.getCurrentUserInfo(c);
        this.context = c;
        wbList = l;
    }

    @Override
    public int getCount() {
        // A null list, possible through the two-argument constructor, counts as zero rows.
        return wbList == null ? 0 : wbList.size();
    }

    @Override
    public Object getItem(int position) {
        return wbList == null ? null : wbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a row above is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WeiBoHolder wh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fansitem, null);
            wh = new WeiBoHolder();
            wh.wbicon1 = (ImageView) convertView.findViewById(R.id.wbicon);
            wh.wbuser = (TextView) convertView.findViewById(R.id.wbuser);
            wh.pointText = (TextView) convertView.findViewById(R.id.pointtext);
            wh.urlIconView = (TextView) convertView.findViewById(R.id.point_icon_url);
            wh.wbtime = (TextView) convertView.findViewById(R.id.wbtime);
            wh.wbtext = (TextView) convertView.findViewById(R.id.wbtext);
            wh.pointId = (TextView) convertView.findViewById(R.id.point_id);
            wh.blogView = (TextView) convertView.findViewById(R.id.blog_micro_id);
            wh.authorView = (TextView) convertView.findViewById(R.id.author_id);
            wh.attentionView = (TextView)convertView.findViewById(R.id.attention_User);
            wh.weizhi=(TextView)convertView.findViewById(R.id.weizhi);
            convertView.setTag(wh);
        }
        else{
        	wh=(WeiBoHolder) convertView.getTag();
        }
        final FansInfo wb = wbList.get(position);
        Button removeFansBtn=(Button)convertView.findViewById(R.id.removeFansBtn);
        // The static flag decides visibility per bind, so rows pick up a flag change the next time
        // they are bound.
        if (FansView.flag==0) {
        	removeFansBtn.setVisibility(View.GONE);
		}else {
			removeFansBtn.setVisibility(View.VISIBLE);
		}
        removeFansBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {	
				httpParams.clear();
				loginProgressDialog = ProgressDialog.show(context,
							context.getResources().getText(
									R.string.LoadInfo),
							context.getResources().getText(
									R.string.LoadInfo), true);
					new Thread() {
						public void run() {
							try {
								url=context.getResources().getString(R.string.urlConnection)+context.getResources().getString(R.string.delete_fans);
								if(currentUser!=null){
									httpParams.put("userId", currentUser.getId());
								}
								// The record is read by index when the thread runs, not when the
								// button was bound.
								httpParams.put("fansId", wbList.get(position).getFansId());
								responsCode=MyHttpUtil.getStringByGet(url, httpParams, 30000);
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("jiangzhifeng", "noconection");
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								return;
							}
							// Success requires the reply to be exactly "1"; null or any other text
							// produces the connection-error toast.
							if ("1".equals(responsCode)) {
								Message msg = new Message();
								msg.what = 0;
								// The handler takes the row out, updates the count and refreshes
								// the list.
								msg.arg1 = position;
								handler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}.start();
			}});
        // Each bind makes a fresh loader; the tag check in the callback keeps a late image off a
        // view that now shows another row.
        AsyncImageLoader loader = new AsyncImageLoader();
        wh.authorView.setText(wb.getFansId());
        Log.i("jzf", "fans");
        wh.blogView.setText(wb.getBlogId());
        wh.pointId.setText(wb.getPointId());
        wh.attentionView.setText(wb.getAttentionUser());
        Log.i("jzf", "attentionView"+wb.getAttentionUser());
        final String url = context.getString(R.string.imageUrlConnection)
				+ wb.getIconUrl();
        String iconUrl = wb.getIconUrl();
        wh.urlIconView.setText(iconUrl);
        final ImageView imgView = wh.wbicon1;
        imgView.setTag(url);
		
		// A missing icon, whether null, empty or the text "null", skips the download and shows the
		// error image.
		if(iconUrl!=null&&!"".equals(iconUrl)&&!"null".equals(iconUrl)){
			loader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {// 匿名内部类，获取传递过来的Drawable
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// A mismatched tag means the view was recycled for another url, so
							// this image is ignored.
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
		else {
			imgView.setBackgroundResource(R.drawable.imgerr);
		}

        wh.wbuser.setText(wb.getFans());
        wh.wbicon1.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View arg0) {
            	// Reads the login again on each tap and compares ids, so tapping the user's own
            	// row opens nothing.
            	String loginId=LoginMessage.getCurrentUserInfo(FansListAdapter.this.context).getId();
            	String userId=wb.getFansId();
			    if(!loginId.equals(userId)){
			    	Intent intent=new Intent(context,PersonalDetailActivity.class); //刚从粉丝列表进入粉丝页面
	            	intent.putExtra("targetId", wb.getFansId());
	            	intent.putExtra("position", position);
	            	intent.putExtra("flag", 2);
	            	intent.putExtra("isFocus",wb.getAttentionUser());
					((Activity) context).startActivityForResult(intent, 2);
			    }
            }
        });
        String s=wb.getTitle();
        // A null title shows the info_up text instead.
        if(s==null){
        	s=context.getString(R.string.info_up);
        }
        wh.pointText.setText(s);
        wh.pointText.setOnClickListener(new MyclickListener(wb.getBlogId(),wb.getPointId()));
        wh.wbtime.setText(wb.getTime());
        wh.wbtext.setText(wb.getText());
        // The location view is optional in the layout, so it is checked for null before a listener
        // is attached.
        if(wh.weizhi!=null){
        	wh.weizhi.setOnClickListener(new MyclickListener(wb.getBlogId(),wb.getPointId()));
        }

        return convertView;
    }
    /**
     * what 0 is a confirmed removal with the index in arg1; what 1 is any failure. Both cases
     * close the progress dialog before anything else.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				// The guard keeps the shared count from going negative, e.g. 5 becomes 4 while 0
				// stays 0.
				if(FansView.fansListCount>0) {
					FansView.fansListCount--;
				}
				// arg1 is an int, so this calls remove by index, e.g. 2 drops the third record.
				wbList.remove(msg.arg1);
				notifyDataSetChanged();
				// The screen reloads its first page, so its own list and paging follow the removal.
				((FansView) context).loadList();
				Toast.makeText(context, context.getResources().getString(R.string.removeFanstr), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
    public List<FansInfo> getWbList() {
        return wbList;
    }

    public void setWbList(List<FansInfo> wbList) {
        this.wbList.clear();
        this.wbList.addAll(wbList);
    }
     /**
      * Keeps a row's blog and point ids; only the weizhi and pointtext views trigger a lookup.
      */
     class MyclickListener implements View.OnClickListener{
    	 private String blogId;
    	 private String pointID;
    	 public MyclickListener(String mBlogId,String mpointID){
    		 this.blogId=mBlogId;
    		 this.pointID=mpointID;
    	 }
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.weizhi :
				fixPosition(blogId,pointID);				
				break;
			case R.id.pointtext :
				fixPosition(blogId,pointID);				
				break;
			default :				
				break;
			}
		}
		
		/**
		 * With a non-empty id, the site lookup runs on a worker thread and its result is handled
		 * in handler.post on the handler's thread; otherwise a failure toast appears at once.
		 */
		private void fixPosition(final String blogId,final String pointID){						
			if(blogId!=null&&!"".equals(blogId)){
				new Thread(new Runnable() {
					public void run() {
						BlogPointManager blogPointManager = new BlogPointManager();
						final String jsonString=blogPointManager.getBlogSiteByMicroBlogID(blogId, context);
						handler.post(new Runnable() {
							public void run() {
								BlogSite blogSite=JSONUtil.getBlogSite(jsonString);
								// A reply that JSONUtil cannot turn into a BlogSite ends with a
								// read-failure toast.
								if(blogSite==null){
									Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
								}else{
									String lat=blogSite.getY();
									String lon=blogSite.getX();
									// Missing, empty or literal "null" coordinates end the tap
									// without any message.
									if(lat!=null&&lon!=null&&!"".equals(lat)&&!"".equals(lon)&&!"null".equals(lat)&&!"null".equals(lon)){
																	
										MainActivity mainActivity=(MainActivity) ApplicationContext.getCurrentContext("currentContext");
										mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
										mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						     			// Degrees times a million, truncated to int, e.g. "121.5"
						     			// gives 121500000.
						     			Double latDouble=Double.valueOf(lat)*1e6;
					        			Double lonDouble=Double.valueOf(lon)*1e6;
					        			// The intent carries zoom 18, while the mapZoom attribute
					        			// set below holds 15.
					        			int zoom=18;
					        			Intent intent =new Intent();  
					        			intent.setClass(context, MainActivity.class);
					        		    intent.putExtra("latDouble", latDouble.intValue());  
					        		    intent.putExtra("lonDouble", lonDouble.intValue());  
					        		    intent.putExtra("zoom", zoom); 
					        		    // The coordinates, a one-point list, the zoom and a
					        		    // show-message flag are also stored in ApplicationContext
					        		    // attributes.
					        		    ApplicationContext.setAttribute("latDouble", latDouble.intValue());
					        		    ApplicationContext.setAttribute("lonDouble", lonDouble.intValue());
					        		    List<BlogPoint> mBlogPointLst=new ArrayList<BlogPoint>();
					        		    BlogPoint blogPoint=new BlogPoint();
					        		    blogPoint.setPointId(pointID);
					        		    blogPoint.setPointType("1");
					        		    blogPoint.setY(lat);
					        		    blogPoint.setX(lon);
					        		    mBlogPointLst.add(blogPoint);
					        		    ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);	        		    
					        		    ApplicationContext.setAttribute("mapZoom", 15);
					        		    ApplicationContext.setAttribute("isShowMsg", "yes");
					        		    // CLEAR_TOP reuses a running MainActivity and closes the
					        		    // activities stacked above it.
					        		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        			context.startActivity(intent);
									}
								}
							}
						});
					}
				}).start();
			}else{
				Toast.makeText(context, "获取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			}	
		}
     }
}
