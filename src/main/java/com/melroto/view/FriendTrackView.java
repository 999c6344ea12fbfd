/*
 * Shows a paged list of friends' tracks for the logged-in user. initData empties the list, resets
 * paging and loads rows 1–10 in an AsyncTask, replacing the list when rows arrive. The scroll
 * listener asks for the next ten when the user stops at the bottom of a full page, and appends
 * them. A failed page rolls the counters back. Tapping a row opens TravelMapView with that track's
 * details, and a result code of 1 from it closes this screen too.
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

import com.melroto.common.LoginMessage;
import com.melroto.model.FriendTrackAdapter;
import com.melroto.model.TrackInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendTrackView extends Activity {
	private List<TrackInfo> list;
	private FriendTrackAdapter adapter;
	private ListView friendTrackList;
	private String url;
	/**
	 * Position one past the last visible row, written by onScroll and compared with the adapter
	 * size to detect the bottom.
	 */
	private int lastItem;
	/**
	 * count is how many rows should be loaded so far; start and end are the range sent for the
	 * next page, all moving together in steps of ten.
	 */
	private int count = 10, start = 1, end = 10;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendtracklist);
		initComponent();
		initData();
	}
	
	/** 初始化组件 */
	private void initComponent() {
		/**绑定listview**/
		friendTrackList = (ListView) findViewById(R.id.friendTrackListView);
		// list is still null here; initData gives the adapter an empty list right after.
		adapter= new FriendTrackAdapter(this,list);
		friendTrackList.setAdapter(adapter);
		ImageView backBtn=(ImageView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendTrackView.this.finish();
			}
		});
		//reflash
				ImageView refresh = (ImageView) findViewById(R.id.track_refresh);
				refresh.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							// Reloads from the first page and discards rows already loaded.
							initData();
					}
				});
		/** 为listview绑定事件监听器 */
		friendTrackList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More rows are fetched only when the last row is visible, the list holds at least
				// count rows (so the previous page was full), and scrolling has stopped. Example:
				// 10 rows with count 10 move the counters to 20, 11 and 20; if the first page held
				// only 7 rows, 10 <= 7 fails and no more pages are asked for.
				if ((lastItem) == adapter.getCount()
						&& count <= adapter.getCount()
						&& scrollState == SCROLL_STATE_IDLE) {
					// Advanced before the request so doInBackground reads the new range on the
					// worker thread.
					count = count + 10;
					start = start + 10;
					end = end + 10;
					Log.i("jiangzhifeng", "scrolling ++end");
					new AsyncTask<String, String, List>() {
						ProgressDialog dialog;

						@Override
						protected List doInBackground(String... params) {
							List<TrackInfo> mlist = null;
							try {
								/** 链接服务器获取数据 **/
								Map<String, String> httpParams = new HashMap<String, String>();
								httpParams.put("userId", LoginMessage
										.getCurrentUserInfo(FriendTrackView.this).getId());
								httpParams.put("start", start + "");
								httpParams.put("end", end + "");
								String trackListString = MyHttpUtil
										.getStringByGet(params[0], httpParams,
												20000);
								Log.i("jzf",
										trackListString + "***trackListString");
								// Any exception while fetching or parsing leaves mlist null, which
								// onPostExecute treats as a failed page.
								mlist = JSONUtil
										.getTracksListByJson(trackListString);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return mlist;
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							dialog = ProgressDialog
									.show(FriendTrackView.this,
											"",
											getResources()
													.getText(R.string.LoadInfo));
							boolean netConnection = LocationUtil
									.checkNetWork(FriendTrackView.this);
							// 判断是否有网络
							if (!netConnection) {
								// Only the dialog is closed; the task still goes on to
								// doInBackground.
								dialog.dismiss();
								Toast.makeText(FriendTrackView.this,
										"网络连接异常,请确认已连接网络",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						protected void onPostExecute(List result) {
							super.onPostExecute(result);
							dialog.dismiss();
							if (result != null) {
								Log.i("jzf", list.size() + "size**");
								// New rows are appended after the ones already shown, and the
								// adapter is pointed at the same list again.
								list.addAll(result);
								adapter.setList(list);
								Log.i("jzf", list.size() + "size**");
								adapter.notifyDataSetChanged();
							} else {
								// Rolls back the advance made before the request, so the next
								// scroll at the bottom asks for the same range again.
								count = count - 10;
								start = start - 10;
								end = end - 10;
								Toast.makeText(
										FriendTrackView.this,
										getResources().getString(
												R.string.time_overTop),
										Toast.LENGTH_SHORT).show();
							}

						}

					}.execute(url);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 5 with 6 rows on screen gives lastItem 11, which
				// equals an adapter count of 11 only at the very end.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	
	}

	/**
	 * Resets paging to 1–10, matching the fixed values sent below, and shows a new, empty list.
	 */
	private void initData() {
		
		list=new ArrayList<TrackInfo>();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		count = 10;
		start = 1;
		end = 10;
		url = getResources().getString(R.string.urlConnection)
				+ getResources().getString(R.string.friendtrack_url);
		new AsyncTask<String, Integer, List>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = ProgressDialog.show(FriendTrackView.this, "",
						getResources().getText(
								R.string.LoadInfo));
				// 判断是否有网络
				boolean netConnection = LocationUtil
						.checkNetWork(FriendTrackView.this);
				// 判断是否有网络
				if (!netConnection) {
					dialog.dismiss();
					Toast.makeText(FriendTrackView.this, "网络连接异常,请确认已连接网络",
							Toast.LENGTH_LONG).show();
				}

			}

			@Override
			protected List doInBackground(String... params) {
				List<TrackInfo> mlist = null;
				try {
					/** 链接服务器获取数据 **/
					Map<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("userId", LoginMessage
							.getCurrentUserInfo(FriendTrackView.this).getId());
					httpParams.put("start", 1 + "");
					httpParams.put("end", 10 + "");
					String trackListString = MyHttpUtil.getStringByGet(
							params[0], httpParams, 20000);
					Log.i("jzf", trackListString + "***trackListString");
					// The "0" and "-1" replies and a null reply are treated as no data and become
					// an empty list, which shows the no-data toast instead of being parsed.
					if ("0".equals(trackListString)
							|| "-1".equals(trackListString)
							|| trackListString == null) {
						mlist = new ArrayList<TrackInfo>();
					} else {
						mlist = JSONUtil.getTracksListByJson(trackListString);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return mlist;
			}

			@Override
			protected void onPostExecute(List result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// Rows that arrived replace the emptied list the screen shows.
				if(result!=null&&result.size()>0){
					Log.i("jzf", list.size() + "size**");
					list=result;
					adapter.setList(list);
					Log.i("jzf", list.size() + "size**");
					adapter.notifyDataSetChanged();
				}else{
					// A null or empty result keeps the emptied list and shows the no-data message.
					Toast.makeText(
							FriendTrackView.this,
							getResources().getString(
									R.string.nodata_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(url);
		// Set again on every reload; the new listener replaces the old one.
		friendTrackList.setOnItemClickListener(new MyClickListener());
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from the track screen is passed up as this screen's own result 1,
		// then this screen finishes; the request code is not checked.
		if (resultCode==1) {
			//结束当前Activity
			this.setResult(1);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**自定义监听器**/
	class MyClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(FriendTrackView.this, TravelMapView.class);
			// position indexes list, which is the same list the adapter displays, so the row and
			// the track match.
			TrackInfo info=list.get(position);
			intent.putExtra("traid", info.getTrackId());
			intent.putExtra("traname", info.getTrackName());
			intent.putExtra("time", info.getCreateTime());
			intent.putExtra("startname", info.getStartName());
			intent.putExtra("endname", info.getEndName());
			intent.putExtra("state", info.getState());
			intent.putExtra("userid", info.getFriendId());
			intent.putExtra("friendName", info.getFriendName());
			intent.putExtra("friendIcon", info.getFriendIcon());
			// Opened for a result so that onActivityResult can close this screen when the track
			// screen returns 1.
			startActivityForResult(intent, 1);
			
		}
		
	}

}
