/*
 * Lists the logged-in user's tracks page by page from a server and opens a chosen track on a map.
 * initData resets the paging window to items 1–10, empties the adapter and fetches the first page
 * in an AsyncTask. The scroll listener fetches the next window of 10 when scrolling stops with the
 * last row visible, and appends it. The shared list, the start/end/count window and lastItem tie
 * these callbacks together. Tapping an item starts TravelMapView with the track's fields, and a
 * result code of 1 from it is passed to this screen's caller before this screen closes.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melroto.R;
import com.melroto.common.LoginMessage;
import com.melroto.model.MyTrackAdapter;
import com.melroto.model.TrackInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示登陆用户的所有轨迹列表类
 *
 */
public class MyTrackView extends Activity {

	private ListView myTrackList;
	private MyTrackAdapter adapter;
	private String url;
	/**
	 * Number of items expected so far, at 10 per page. The next page is requested only while the
	 * adapter holds at least count items, so a short page (e.g. 7 of 10) stops further requests.
	 */
	private int count=10;
	/**
	 * start and end are sent as the request's start and end parameters and move together by 10 per
	 * page: 1–10, then 11–20.
	 */
	private int start = 1;
	private int end = 10;
	private List<TrackInfo> list = new ArrayList<TrackInfo>();
	/**
	 * One past the last visible row, set by onScroll; it equals adapter.getCount() exactly when
	 * the last row is on screen.
	 */
	private int lastItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytracklist);
		initComponent();
		initData();
	}

	/**
	 * 初始化界面的控件
	 */
	private void initComponent() {
		myTrackList = (ListView) findViewById(R.id.myTrackList);
		adapter = new MyTrackAdapter(MyTrackView.this, list);
		myTrackList.setAdapter(adapter);
		ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 刷新当前显示的列表
		ImageView refresh = (ImageView) findViewById(R.id.track_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		myTrackList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 10 items, rows 3 through 9 visible gives lastItem = 3 + 7 = 10,
				// which equals both the count and the adapter size, so the next page loads once
				// scrolling goes idle.
				if(lastItem == adapter.getCount() && count<=adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
					// The window advances before the task starts so that doInBackground reads the
					// new start and end. onPostExecute moves it back by 10 on failure, so the same
					// page is requested again next time.
					count +=10;//length
					start+=10;
					end +=10;
					Log.i("jiangzhifeng", "scrolling ++end");
					try {
						new AsyncTask<String, String, List>() {
							ProgressDialog dialog;
							@Override
							protected List doInBackground(String... params) {
								List<TrackInfo> mlist=null;
								try {
									Map<String,String> httpParams = new HashMap<String,String>();
									httpParams.put("userId",LoginMessage.getCurrentUserInfo(MyTrackView.this).getId());
									httpParams.put("start", start+"");
									httpParams.put("end", end+"");
									String trackListString=MyHttpUtil.getStringByGet(params[0], httpParams, 20000);
									Log.i("jzf", trackListString+"***trackListString");
									// A network or parse exception is caught and leaves mlist
									// null, which onPostExecute treats as a failed fetch.
									mlist=JSONUtil.getTracksListByJson(trackListString);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return mlist;
							}
							
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								dialog = ProgressDialog.show(MyTrackView.this, "", getResources().getText(R.string.LoadInfo));
								boolean netConnection=LocationUtil.checkNetWork(MyTrackView.this);
								// Dismissing the dialog here does not stop the task;
								// doInBackground still runs and onPostExecute still follows.
								if(!netConnection){
									dialog.dismiss();
									Toast.makeText(MyTrackView.this, "网络连接异常,请确认已连接网络", Toast.LENGTH_LONG).show();
								}
							}
							
							
							@Override
							protected void onPostExecute(List result) {
								super.onPostExecute(result);	
								dialog.dismiss();
								if(result!=null){
									Log.i("jzf", list.size()+"size**");
									// Appends instead of replacing, so earlier pages stay in the
									// list.
									list.addAll(result);
									adapter.setList(list);
									Log.i("jzf", list.size()+"size**");
									adapter.notifyDataSetChanged();
								}else{
									count -=10;
									start-=10;
									end -=10;
									Toast.makeText(MyTrackView.this, getResources().getString(R.string.time_overTop), Toast.LENGTH_SHORT).show();
								}
							}
						}.execute(url);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Resets paging to the first window and swaps in a fresh empty list, so the adapter shows
		// no rows until the fetch returns; refresh calls this too.
		start =1;
		end = 10;
		list=new ArrayList<TrackInfo>();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// Built from two string resources and stored in url, where the scroll task also reads it.
		url=getResources().getString(R.string.urlConnection)+getResources().getString(R.string.mytrack_url);
		Log.i("jzf", url);
		count = 10;
		new AsyncTask<String, Integer, List>() {
			ProgressDialog dialog;
			@Override
			protected List doInBackground(String... params) {
				List<TrackInfo> mlist=null;
				try {
					Map<String,String> httpParams = new HashMap<String,String>();
					/***************************加入查询轨迹的参数--userId,start,end**************************/
					httpParams.put("userId",LoginMessage.getCurrentUserInfo(MyTrackView.this).getId());
					// The first request always asks for items 1 to 10 literally, whatever start
					// and end hold.
					httpParams.put("start", "1");
					httpParams.put("end", "10");
					String trackListString=MyHttpUtil.getStringByGet(params[0], httpParams, 20000);
					Log.i("jzf", trackListString+"***trackListString");
					// A null reply or the strings "0" or "-1" yield an empty list and not null, so
					// onPostExecute reports no data instead of a failed load.
					if("0".equals(trackListString) || "-1".equals(trackListString) || trackListString ==null){
						mlist = new ArrayList<TrackInfo>();
					}else{
						mlist=JSONUtil.getTracksListByJson(trackListString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mlist;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog.show(MyTrackView.this, "", getResources().getText(R.string.LoadInfo));
				boolean netConnection=LocationUtil.checkNetWork(MyTrackView.this);
				if(!netConnection){
					dialog.dismiss();
					Toast.makeText(MyTrackView.this, "网络连接异常,请确认已连接网络", Toast.LENGTH_LONG).show();
				}
			}
			
			
			@Override
			protected void onPostExecute(List result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// There are three outcomes: null (an exception) shows the time_overTop message, a
				// non-empty result replaces the list, and an empty one shows nodata_error.
				if(result==null){
					Toast.makeText(MyTrackView.this, getResources().getString(R.string.time_overTop), Toast.LENGTH_SHORT).show();
				}else if(result!=null && result.size()>0){
				Log.i("jzf", list.size()+"size**");
				list=result;
				adapter.setList(list);
				Log.i("jzf", list.size()+"size**");
				adapter.notifyDataSetChanged();
				}else if(result.size()==0){
					Toast.makeText(MyTrackView.this, getResources().getString(R.string.nodata_error), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(url);
		// Set again on each initData call, replacing the previous listener.
		myTrackList.setOnItemClickListener(new MyClickListener());
	}

	/**
	 * 事件监听器
	 *
	 */
	class MyClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			Intent intent = new Intent(MyTrackView.this,TravelMapView.class);
			// The list field is the same object handed to the adapter by setList, so position
			// matches the tapped row.
			TrackInfo info = list.get(position);
			intent.putExtra("traid", info.getTrackId());
			intent.putExtra("traname", info.getTrackName());
			intent.putExtra("time",info.getCreateTime());
			intent.putExtra("startname",info.getStartName());
			intent.putExtra("endname", info.getEndName());
			intent.putExtra("state", info.getState());
			intent.putExtra("userid", LoginMessage.getCurrentUserInfo(MyTrackView.this).getId());
			MyTrackView.this.startActivityForResult(intent,1);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from the map screen is forwarded to this activity's caller, and this
		// screen closes.
		if(resultCode ==1 ){
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
