/*
 * Shows the comments for one blog entry, fetched from the server when the screen opens and again
 * whenever Refresh is chosen from the options menu. initData runs an AsyncTask whose background
 * step posts the query and parses the JSON reply, then returns a status string; onPostExecute on
 * the main thread turns that string into either a new list adapter or a toast followed by
 * finish(). The adapter reads the shared comments list, which only the success path assigns, and
 * reuses row views through a tag holding a ViewCommentCache.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.model.CommentInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CommentListActivity extends Activity {

	/**
	 * Item id of the only menu entry, matched in onOptionsItemSelected.
	 */
	protected static final int MENU_Refresh = 1;
	private ListView commentList;
	private String urlConnection;
	/**
	 * Range bounds read from resources and sent unchanged, so each load and refresh requests the
	 * same range.
	 */
	private String start;
	private String end;
	private String userId;
	private String blogId;
	/**
	 * Assigned only on the success path, just before the adapter is created, so the adapter is
	 * never attached while this is null.
	 */
	private List<CommentInfo> comments;
	private MyCommentListAdapter myCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_comment_list);
		urlConnection = getString(R.string.urlConnection);
		commentList = (ListView) findViewById(R.id.commentList);
		start = getString(R.string.start);
		end = getString(R.string.end);

		Button back = (Button) this.findViewById(R.id.comment_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				CommentListActivity.this.finish();

			}
		});

		Intent intent = this.getIntent();
		userId = intent.getStringExtra("userId");
		blogId = intent.getStringExtra("blogId");
		initData();
	}

	/**
	 * Adds a single item labelled "刷新" with id MENU_Refresh, which onOptionsItemSelected handles.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("DEBUG", "Main onCreateOptionsMenu!");
		getMenuInflater();
		menu.add(0, MENU_Refresh, 0, "刷新");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_Refresh:
			// Runs a full reload that replaces the adapter, rather than appending to the current
			// list.
			initData();
			break;
		}
		return true;
	}

	/**
	 * A new AsyncTask is created on each call, since an AsyncTask instance can run only once.
	 */
	private void initData() {
		new AsyncTask<Integer, Integer, String>() {

			private ProgressDialog dialog;
			private List<CommentInfo> loaded;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(
						CommentListActivity.this,
						null,
						CommentListActivity.this.getResources().getText(
								R.string.wait_init));
				super.onPreExecute();

			}

			// Every result except "success" shows a toast and closes the screen; "0" and
			// "errorNull" share the no-data text, and an empty parsed list also counts as no data.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if ("netError".equals(result)) {
					Toast.makeText(
							CommentListActivity.this,
							CommentListActivity.this.getResources().getText(
									R.string.netError), Toast.LENGTH_LONG)
							.show();
					CommentListActivity.this.finish();
				}
				if ("0".equals(result)) {
					Toast.makeText(
							CommentListActivity.this,
							CommentListActivity.this.getResources().getText(
									R.string.no_data), Toast.LENGTH_LONG)
							.show();
					CommentListActivity.this.finish();
				}
				if ("error".equals(result)) {
					Toast.makeText(
							CommentListActivity.this,
							CommentListActivity.this.getResources().getText(
									R.string.time_overTop), Toast.LENGTH_LONG)
							.show();
					CommentListActivity.this.finish();
				}
				if ("success".equals(result)) {

					// loaded was filled in doInBackground; it is read here only after that step
					// has returned.
					comments = loaded;
					myCommentAdapter = new MyCommentListAdapter();
					commentList.setAdapter(myCommentAdapter);

				}
				if ("errorNull".equals(result)) {
					Toast.makeText(
							CommentListActivity.this,
							CommentListActivity.this.getResources().getText(
									R.string.no_data), Toast.LENGTH_LONG)
							.show();
					CommentListActivity.this.finish();
				}
			}

			@Override
			protected String doInBackground(Integer... arg0) {
				// Without a network the request is skipped and "netError" is returned straight
				// away.
				boolean netConnection = LocationUtil
						.checkNetWork(CommentListActivity.this);

				if (!netConnection) {
					return "netError";
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(CommentListActivity.this.urlConnection);
					sb.append(CommentListActivity.this
							.getString(R.string.commentList));
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("blogId", blogId);
					dataMap.put("userId", userId);
					dataMap.put("start", start);
					dataMap.put("end", end);
					android.util.Log.i("e", sb.toString());
					String errorStr = "error";

					try {
						// The timeout comes from a string resource parsed as an int.
						byte[] find = cn.ncg.ac.util.HttpClientUtil
								.postAsMultipart(
										sb.toString(),
										dataMap,
										null,
										null,
										null,
										Integer.parseInt(getString(R.string.timeOut)));
						String findResult = new String(find, "utf-8");
						Log.i("e", findResult);
						// A bare "0" reply means the server has no comments, before any JSON
						// parsing.
						if ("0".equals(findResult)) {
							return "0";
						} else {
							// The parsed list is kept in loaded and moved to comments only after
							// "success" is returned, in onPostExecute on the main thread.
							loaded = JSONUtil.getCommentList(findResult);
							// A null or empty list becomes "errorNull", so "success" always
							// implies at least one comment.
							if (loaded != null && !"[]".equals(loaded)
									&& loaded.size() > 0) {

								return "success";
							} else {
								return "errorNull";
							}
						}

					} catch (IOException e) {
					}
					// Reached only when the post or the decoding throws IOException.
					return errorStr;
				}
			}
		}.execute(0);
	}

	/**
	 * Reads comments directly, so its row count follows whatever list the last successful load
	 * stored.
	 */
	class MyCommentListAdapter extends BaseAdapter {

		public int getCount() {
			return comments.size();
		}

		public Object getItem(int position) {
			return comments.get(position);
		}

		/**
		 * Uses the row position as the id.
		 */
		public long getItemId(int id) {
			return id;
		}

		/**
		 * A new row is inflated only when there is no view to recycle; a recycled row already
		 * carries its ViewCommentCache as the tag.
		 */
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = convertView;
			ViewCommentCache viewCache;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) CommentListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.frame_comment_item, null);

				viewCache = new ViewCommentCache(view);
				view.setTag(viewCache);
			} else {
				viewCache = (ViewCommentCache) view.getTag();
			}

			// With an empty list the row is returned with the text it had before.
			if (comments != null && comments.size() > 0) {
				TextView nickName = viewCache.getNickName();

				nickName.setText(comments.get(position).getNickName());

				TextView text = viewCache.getCommentText();
				text.setText(comments.get(position).getText());

				TextView publishTime = viewCache.getPublishTime();
				publishTime.setText(comments.get(position).getPublishTime());

			}
			return view;
		}

	}

	/**
	 * Looks up each child view on the first getter call and keeps it, so a recycled row calls
	 * findViewById at most once per field.
	 */
	class ViewCommentCache {
		private View baseView;
		private TextView nickName;
		private TextView commentText;
		private TextView publishTime;

		public TextView getNickName() {

			if (nickName == null) {
				nickName = (TextView) baseView
						.findViewById(R.id.comment_nickName);
			}
			return nickName;
		}

		public TextView getCommentText() {
			if (commentText == null) {
				commentText = (TextView) baseView
						.findViewById(R.id.comment_text);
			}
			return commentText;
		}

		public TextView getPublishTime() {
			if (publishTime == null) {
				publishTime = (TextView) baseView
						.findViewById(R.id.comment_time);
			}
			return publishTime;
		}

		public ViewCommentCache(View baseView) {
			this.baseView = baseView;
		}

	}
}
