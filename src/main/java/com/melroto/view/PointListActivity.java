/*
 * Shows the posts of one map point, reading the point id and its lat and lon from the starting
 * intent. The list is paged by the start and end fields: onCreate loads 1 to 10, and the scroll
 * listener moves both by 10 before each further load. Every page reply also says whether the user
 * follows the point, which sets isAttention and the follow button text; attention() reads that
 * flag to pick the follow or unfollow address. A failed load rolls the range back, so the same
 * page is asked for again.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.PointBlogListAdapter;
import com.melroto.model.PointWeiBoListInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图上一个点的微博列表,每页10条,滚到底部加载下一页;可以关注该点,或在该点发布新微博
 */
public class PointListActivity extends Activity {
	private PointBlogListAdapter adapter;
	private String pointId;
	private String userId;
	private Button attentionPoint;
	private boolean isAttention;
	/**
	 * The range sent with the next request; both move in steps of 10 and never drop below 1 and
	 * 10.
	 */
	private int start = 1;
	private int end = 10;
	/**
	 * Rows up to the last visible one, kept by onScroll; it equals the row count when the bottom
	 * row is visible.
	 */
	private int lastItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bloglistview);
		pointId = getIntent().getStringExtra("pointId");
		userId = LoginMessage.getCurrentUserInfo(this).getId();
		adapter = new PointBlogListAdapter(this, R.layout.bloglistitem);
		adapter.setPointId(pointId);
		ListView listView = (ListView) findViewById(R.id.pointListView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 上一页是满的且已滚到底部时加载下一页
				if (scrollState == SCROLL_STATE_IDLE && lastItem == adapter.getCount() && adapter.getCount() == end) {
					start += 10;
					end += 10;
					loadList();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		findViewById(R.id.back2map1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 在该点发布微博
		findViewById(R.id.newBlog1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PointListActivity.this, NewBlogActivity.class);
				intent.putExtra("pointId", pointId);
				intent.putExtra("lat", getIntent().getStringExtra("lat"));
				intent.putExtra("lon", getIntent().getStringExtra("lon"));
				startActivity(intent);
			}
		});
		attentionPoint = (Button) findViewById(R.id.attention_point1);
		attentionPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attention();
			}
		});
		loadList();
	}

	/**
	 * 取得start到end的微博,第一页替换列表,其后的页追加
	 */
	private void loadList() {
		if (!LocationUtil.checkNetWork(this)) {
			Toast.makeText(this, R.string.noconnection_error, Toast.LENGTH_LONG).show();
			// Undoes the step taken by the scroll listener so the next scroll asks for the same
			// page; the first page has no step to undo.
			if (start > 1) {
				start -= 10;
				end -= 10;
			}
			return;
		}
		new AsyncTask<Void, Void, PointWeiBoListInfo>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(PointListActivity.this, null, getText(R.string.LoadInfo));
			}

			@Override
			protected PointWeiBoListInfo doInBackground(Void... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("pointId", pointId);
				data.put("userId", userId);
				data.put("start", start + "");
				data.put("end", end + "");
				try {
					// A reply that is not a JSON object parses to null and is then handled like a
					// failed request.
					return JSONUtil.getPointWeiBoListByJson(MyHttpUtil.getStringByPost(
							getString(R.string.urlConnection) + getString(R.string.weibolistAction), data, 10000));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(PointWeiBoListInfo result) {
				dialog.dismiss();
				if (result == null) {
					Toast.makeText(PointListActivity.this, R.string.connect_error, Toast.LENGTH_LONG).show();
					if (start > 1) {
						start -= 10;
						end -= 10;
					}
					return;
				}
				if (start == 1) {
					adapter.setWbList(result.getBlogList());
				} else {
					adapter.getWbList().addAll(result.getBlogList());
				}
				adapter.notifyDataSetChanged();
				// The follow state is refreshed from every page, not only from the first.
				isAttention = "1".equals(result.getAttentionPoint());
				attentionPoint.setText(isAttention ? R.string.canclefocusBtn : R.string.focusBtn);
				// Checked after the merge, so the toast shows only when the whole list is empty.
				if (adapter.getCount() == 0) {
					Toast.makeText(PointListActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * 关注或取消关注该点,服务器返回"1"为成功
	 */
	private void attention() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("userId", userId);
				data.put("pointId", pointId);
				try {
					// The address follows the current state: unfollow when following, follow
					// otherwise. The 30000 timeout is in milliseconds.
					return MyHttpUtil.getStringByGet(getString(R.string.urlConnection)
							+ getString(isAttention ? R.string.delete_atteionPoint : R.string.insert_atteionPoint),
							data, 30000);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Only "1" flips the flag; any other reply, including null after an exception,
				// leaves it unchanged.
				if ("1".equals(result)) {
					isAttention = !isAttention;
					attentionPoint.setText(isAttention ? R.string.canclefocusBtn : R.string.focusBtn);
					Toast.makeText(PointListActivity.this, isAttention ? R.string.focus_success : R.string.focus_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PointListActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详细界面删除了微博
		if (resultCode == 30) {
			// remove gets the int index sent back in position; without that extra, the first row
			// is removed.
			adapter.getWbList().remove(data.getIntExtra("position", 0));
			adapter.notifyDataSetChanged();
		}
	}
}
