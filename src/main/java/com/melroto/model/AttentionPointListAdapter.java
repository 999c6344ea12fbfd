/*
 * Binds a list of followed points to list rows and lets the user unfollow or re-follow each one
 * from its row. For each row, getView fills the text fields, loads a small static map image on a
 * background AsyncTask, and opens the map screen when that image is tapped. The follow button
 * updates the row at once, then sends a GET request on a plain thread. The request's outcome comes
 * back through the handler, which closes the progress dialog, adjusts
 * AttentionPointList.pointListCount and shows a toast. A failed request also posts
 * restoreAttentionState, which undoes the local change in the unfollowed set and redraws.
 */
package com.melroto.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.util.MyHttpUtil;
import com.melroto.view.AttentionPointList;
import com.melroto.view.MainActivity;
import com.melroto.view.PersonalDetailActivity;
import com.melroto.view.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttentionPointListAdapter extends BaseAdapter {
    /**
     * Refreshed on every getCount call; the click threads read its id when they build a follow or
     * unfollow request.
     */
    private UserInfo userInfo;
    /**
     * A single dialog reference shared by every row; each button click replaces it, and the
     * handler dismisses whichever one was shown last.
     */
    ProgressDialog loginProgressDialog; 
    /**
     * Written by the request threads and read right after the call; a value of "1" counts as
     * success.
     */
    String responsCode ;
    String url;
    String urlConnection; 
    /**
     * Starts as an empty list, so a newly built adapter reports zero rows; the three-argument
     * constructor replaces it with the caller's own list object.
     */
    private List<AttentionPointInfo> wbList = new ArrayList<AttentionPointInfo>();
    public Context context = null;
    /**
     * Layout resource inflated for new rows; the one-argument constructor leaves it at 0.
     */
    private int layout = 0;
    // The rows whose point was unfollowed here; every other row's point is followed.
    private Set<AttentionPointInfo> unfollowed = new HashSet<AttentionPointInfo>();
    /**
     * Query parameters shared by all rows; each click clears them before its thread puts userId
     * and pointId.
     */
    Map<String, String> httpParams = new HashMap<String, String>();
    

    public AttentionPointListAdapter(Context context) {
        super();
        this.context = context;
        this.urlConnection = context.getString(R.string.urlConnection);
    }

    public AttentionPointListAdapter(Context context, int layout) { 
        this.context = context;
        this.urlConnection = context.getString(R.string.urlConnection);
        this.layout = layout;
        Log.d("zw", "initadpter");
    }

    public AttentionPointListAdapter(Context context, int layout,
            List<AttentionPointInfo> wbList)  {
        this.context = context;
        this.urlConnection = context.getString(R.string.urlConnection);
        this.layout = layout;
        this.wbList = wbList;
    }

    @Override
    public int getCount() {
        // Reloads the current user here, so userInfo is set before any row is bound or clicked.
        userInfo  = LoginMessage.getCurrentUserInfo( context );    
        return this.wbList == null ? 0 : this.wbList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null, but a position outside a non-null list makes get throw.
        return this.wbList == null ? null : this.wbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Created with no Looper argument, so messages run on the thread that built the adapter. Code
     * 0 follows a successful unfollow, 1 follows any failed request, and 2 follows a successful
     * re-follow.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                loginProgressDialog.dismiss();
                Log.i("Log",AttentionPointList.pointListCount+"");
                // Keeps the shared count from going below zero.
                if(AttentionPointList.pointListCount > 0 ){
                    AttentionPointList.pointListCount -- ;
                   }
               Toast.makeText(context,
                        context.getResources().getString(R.string.focus_fail), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 1:
                loginProgressDialog.dismiss();
                Toast.makeText(context,
                        context.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                 loginProgressDialog.dismiss();
                AttentionPointList.pointListCount ++ ;
                Toast.makeText(context,
                        context.getResources().getString(R.string.focus_success), Toast.LENGTH_SHORT)
                        .show();
                break;

            }
        }
    };
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.debug( "AttentionPointAdapter.................." );
        WeiBoHolder wh = null;
        // Holder pattern: child views are looked up once per inflated row and reused through the
        // tag on recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(this.layout,
                    null);
            wh = new WeiBoHolder();
            wh.wbtext = (TextView) convertView.findViewById(R.id.wbtext);
            wh.wbtime = (TextView) convertView.findViewById(R.id.wbtime);
            wh.wbuser = (TextView) convertView.findViewById(R.id.wbuser);
            wh.wbimage =  (ImageView) convertView.findViewById(R.id.wbimage);
            wh.pointText = (TextView) convertView.findViewById(R.id.pointtext);
            wh.pointId = (TextView) convertView.findViewById(R.id.point_id);
            wh.existView = (TextView) convertView.findViewById(R.id.exist_id );
            wh.blogView = (TextView)convertView.findViewById(R.id.blog_micro_id);
            wh.authorView = (TextView)convertView.findViewById(R.id.author_id);
            wh.attentionView = (TextView) convertView.findViewById(R.id.attention_User);
            wh.weizhi = (TextView) convertView.findViewById(R.id.weizhi);
            convertView.setTag(wh);
        } else {
            wh = (WeiBoHolder) convertView.getTag();
        }
        // These three views are looked up on every bind instead of being kept in the holder, so
        // every call gets the current row's views.
        final ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
        TextView iconView = (TextView) convertView.findViewById(R.id.user_icon);
        final TextView attentionView =  (TextView) convertView.findViewById(R.id.attention_User);
        final AttentionPointInfo wb = this.wbList.get(position);
        
        // A null entry leaves the recycled row showing its previous contents.
        if (wb != null) {
            wh.wbtext.setText(wb.getText(), TextView.BufferType.SPANNABLE);
            wh.pointId.setText(wb.getPointId( ));
            iconView.setText(wb.getIconUrl());
            wh.blogView.setText(wb.getBlogId());
            wh.authorView.setText(wb.getAuthorId());
            
            if (wh.wbuser != null) {
                wh.wbuser.setText(wb.getName());
            }
            if (wh.wbtime != null) {
                wh.wbtime.setText(wb.getTime());
            }
            if( wh.wbimage != null ){
                // Only the exact string "1" marks an attached image; existView mirrors that choice
                // as "1" or "0".
                if( "1".equals( wb.getImg()) ){
                    wh.wbimage.setVisibility( View.VISIBLE);
                    wh.existView.setText( "1" );
                }else{
                    wh.wbimage.setVisibility( View.GONE );
                    wh.existView.setText( "0" );
                }
            }
            
            // Y is passed as the first coordinate (latitude) and X as the second (longitude), both
            // for the center and for the marker.
            final String mUrl = String
            .format("http://ditu.google.cn/staticmap?center=%s,%s&zoom=11&size=50x50&markers=%s,%s,red&key=YOUR_MAPS_API_KEY",
                    wb.getY(),wb.getX(),wb.getY(),wb.getX());
		    // The tag records which URL this ImageView is waiting for, so a late result can be
		    // matched against it.
		    imgIcon.setTag(mUrl);
		    new AsyncTask<String, String, Bitmap>() {
	            @Override
	            protected Bitmap doInBackground(String... params) {
	                HttpURLConnection conn = null;
	                InputStream is = null;
	                try {
	                    URL mapUrl = new URL(params[0]);
	                    conn = (HttpURLConnection) mapUrl
	                            .openConnection();
	                    is = conn.getInputStream();
	                    // Any exception is logged and the method returns null, which makes
	                    // onPostExecute show the error drawable.
	                    Bitmap mBitmap = BitmapFactory.decodeStream(is);
	                    return mBitmap;
	                } catch (MalformedURLException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } finally {
	                    if (is != null) {
	                        try {
	                            is.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    if (conn != null) {
	                        conn.disconnect();
	                    }
	                }
	                return null;
	            }
	
	            @Override
	            protected void onPostExecute(Bitmap result) {
	                // If the row was recycled and rebound to another point before the download
	                // finished, the tag now holds the other URL, so this result is dropped instead
	                // of showing the wrong map.
	                if (!mUrl.equals(imgIcon.getTag())) {
	                    return;
	                }
	                if (result != null) {
	                    imgIcon.setImageBitmap(result);
	                } else {
	                    imgIcon.setBackgroundResource(R.drawable.imgerr);
	                }
	            }
	        }.execute(mUrl);
            
            imgIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            String lat = wb.getY();
		            String lon = wb.getX();
		            // Rejects null, empty and the literal text "null" for either coordinate; for
		            // those values nothing happens on tap.
		            if (lat != null && lon != null && !"".equals(lat)&& !"".equals(lon)
		                    && !"null".equals(lat)&& !"null".equals(lon)) {
		                
		                MainActivity mainActivity = (MainActivity) ApplicationContext
		                .getCurrentContext("currentContext");
		                mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
		                mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
		                // Converts degrees to integer microdegrees; for example "39.9" becomes
		                // 39.9 × 1E6 = 39900000 after intValue.
		                Double latDouble = Double.valueOf(wb.getY()) * 1E6;
		                Double lonDouble = Double.valueOf(wb.getX()) * 1E6;
		                int zoom = Integer.parseInt(context.getString(R.string.pointtomapZoom));
		
		                Intent intent = new Intent();
		                intent.setClass(context, MainActivity.class);
		
		                intent.putExtra("latDouble",latDouble.intValue() );
		                intent.putExtra("lonDouble",lonDouble.intValue());
		                intent.putExtra("zoom", zoom);
		                //模式二：使用application中双全局变量传递数据
		                ApplicationContext.setAttribute("latDouble",latDouble.intValue());
		                ApplicationContext.setAttribute("lonDouble",lonDouble.intValue());
		                ApplicationContext.setAttribute("isShowMsg","yes");
		                List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
		                BlogPoint blogPoint = new BlogPoint();
		                blogPoint.setPointId(wb.getPointId());
		                blogPoint.setPointType("1");
		                blogPoint.setY(lat);
		                blogPoint.setX(lon);
		                mBlogPointLst.add(blogPoint);
		                ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);
		                ApplicationContext.setAttribute("mapZoom", 15);
		                // CLEAR_TOP brings an existing MainActivity back to the front and closes
		                // the activities stacked above it.
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                context.startActivity(intent);
			        }
		           
				}
			});
            wh.attentionView.setText(wb.getAttentionUser());
            Button deleteAttention = ( Button  ) convertView.findViewById( R.id.deletAttention);
            // A flag of 0 hides the button for every row; any other value shows it.
            if( AttentionPointList.flag == 0 ){
                deleteAttention.setVisibility( View.GONE );
            }else{
                deleteAttention.setVisibility( View.VISIBLE );
            }
            // Set on every bind because rows are recycled; the icon follows the unfollowed set,
            // not whatever the previous row left on the button.
            deleteAttention.setBackgroundResource( unfollowed.contains(wb) ? R.drawable.addattention_pic
                    : R.drawable.cancel_attention_pic );
            
            deleteAttention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { 
                    // The UI changes before the server answers: icon, set membership and the
                    // "0"/"1" text all flip at once, and restoreAttentionState undoes the set
                    // change if the request fails.
                    if(!unfollowed.contains(wb)){
                        v.setBackgroundResource( R.drawable.addattention_pic );
                        unfollowed.add(wb);
                        attentionView.setText( "0" );
                        httpParams.clear();
                        loginProgressDialog = ProgressDialog.show(context, context.getResources()
                                .getText(R.string.LoadInfo), (context.getResources().getText(R.string.LoadInfo)),
                                true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The request URL is the base connection string followed by
                                    // the delete path; 30000 is the timeout passed to MyHttpUtil.
                                    url = context.getResources().getString(R.string.urlConnection)
                                    +context.getResources().getString(R.string.delete_atteionPoint);               
                                    httpParams.put("userId", userInfo.getId());
                                    httpParams.put("pointId", wb.getPointId() );
                                    responsCode =MyHttpUtil.getStringByGet(url, httpParams,30000); 
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.i("zhangwei", "noconnection");
                                    // A thrown exception reverts the row to followed, reports code
                                    // 1 and returns early, so the response checks below are
                                    // skipped.
                                    restoreAttentionState(wb, true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                    return;
                                }
                                // Any response other than "1", including null, puts the point back
                                // in the followed state.
                                if(!("1").equals(responsCode)){
                                    restoreAttentionState(wb, true);
                                }
                                if(("1").equals(responsCode)){
                                    Message msg = new Message();
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }else{   
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();
                        
                    }else{
                        v.setBackgroundResource( R.drawable.cancel_attention_pic );
                        unfollowed.remove(wb);
                        attentionView.setText( "1" );
                        httpParams.clear();
                        loginProgressDialog = ProgressDialog.show(context, context.getResources()
                                .getText(R.string.LoadInfo), (context.getResources().getText(R.string.LoadInfo)),
                                true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    url = context.getResources().getString(R.string.urlConnection)
                                    +context.getResources().getString(R.string.insert_atteionPoint);               
                                    httpParams.put("userId", userInfo.getId());
                                    httpParams.put("pointId", wb.getPointId() );
                                    // Same request shape as the unfollow path but with the insert
                                    // path; "1" reports code 2, while any other reply or an
                                    // exception reverts the row to unfollowed and reports code 1.
                                    responsCode =MyHttpUtil.getStringByGet(url, httpParams,30000); 
                                    if(("1").equals(responsCode)){
                                        Message msg = new Message();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }else{                                      
                                        restoreAttentionState(wb, false);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();                                      
                                    restoreAttentionState(wb, false);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();
                    }
                }
            });
            
            if (wh.pointText != null) {
                String s = wb.getTitle();
                // Titles longer than 8 characters are cut to 7 plus an ellipsis; for example a
                // 10-character title shows as 8 characters, while one of exactly 8 is kept as is.
                if(s != null && s.length() > 8){
                    s = s.substring(0,7)+"…";
                }else if( s == null || s.trim().length() == 0 ){
                    s = context.getString(R.string.info_up);
                }
                wh.pointText.setText( s );
            }
            
            if (wh.weizhi != null) {
                wh.weizhi.setOnClickListener(new MyClickListener());
            }
        }
        return convertView;
    }

    /**
     * Posted to the handler so that the set is changed, and the list redrawn, on the handler's
     * thread rather than the request thread. followed true removes the point from unfollowed;
     * false adds it back. The redraw also resets the "0"/"1" text from the model's
     * getAttentionUser value.
     */
    private void restoreAttentionState(final AttentionPointInfo wb, final boolean followed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (followed) {
                    unfollowed.remove(wb);
                } else {
                    unfollowed.add(wb);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the live list, not a copy; changes made through it show up after the next
     * notifyDataSetChanged.
     */
    public List<AttentionPointInfo> getWbList() {
        return wbList;
    }

    /**
     * Copies the entries into the list the adapter already holds, so a list given to the
     * three-argument constructor is changed in place. It does not notify; callers must call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setWbList(List<AttentionPointInfo> wbList) {
        this.wbList.clear();
        this.wbList.addAll(wbList);
    }

    /**
     * Acts only when the clicked view's id is wbicon, opening PersonalDetailActivity; clicks from
     * views with any other id are ignored.
     */
    class MyClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.wbicon:
                context.startActivity(new Intent(context, PersonalDetailActivity.class));
                break;
            }
        }
    }
}
