/*
 * Shows the comments attached to one track point. onCreate reads the trackPointId extra and the
 * server base URL, then initData runs an AsyncTask that posts the request off the UI thread and
 * returns a status string. onPostExecute turns each failure status into a toast and closes the
 * screen; on "success" it copies the loaded list into the comments field and attaches a new
 * MyCommentListAdapter. The adapter and its ViewCommentCache read that shared field, so rows
 * appear only after a successful load. Choosing the refresh menu entry repeats the whole load.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.util.HashMap;
import java.util.List;

public class CommentListStrategy extends Activity {
    private ListView commentList;

    /**
     * Id of the refresh entry, added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    protected static final int MENU_Refresh = Menu.FIRST;

    /**
     * Set only in onPostExecute on the "success" path and read by the adapter; each refresh
     * replaces it together with a new adapter.
     */
    private List<CommentStrategyInfo> comments;

    private MyCommentListAdapter myCommentAdapter;

    private String userId;

    private String trackPointId;

    private String blogId;

    /**
     * Server base URL from resources; request paths are appended to it.
     */
    private String urlConnection;

    private int count = 10;

    private int start = 1;

    private int end = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_comment_list);
        trackPointId = getIntent().getStringExtra("trackPointId");
        urlConnection = getString(R.string.urlConnection);
        commentList = (ListView) findViewById(R.id.commentList);
        Button back = (Button) findViewById(R.id.comment_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 启动即耗时操作，初始化显示数据,在异步中初始化
        initData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("DEBUG", "Main onCreateOptionsMenu!");

        getMenuInflater();
        // Group 0, order 0, with the refresh label as title.
        menu.add(0, MENU_Refresh, 0, "刷新");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case MENU_Refresh:
                initData();
                break;
        }

        // Returns true for every item, marking the selection handled even when it is not the
        // refresh entry.
        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 异步读取评论列表
        new AsyncTask<Integer, Integer, String>() {
            private ProgressDialog dialog;

            private List<CommentStrategyInfo> loaded;

            @Override
            protected void onPreExecute() {
                // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it
                // first, whatever the result.
                dialog = ProgressDialog.show(CommentListStrategy.this, null, getResources().getText(
                    R.string.wait_init));
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();

                // Each failure status shows a message and finishes the activity, so the screen
                // does not stay open empty; "0" and "errorNull" share the no-data message.
                if ("netError".equals(result)) {
                    Toast.makeText(CommentListStrategy.this,
                        getResources().getText(R.string.netError), Toast.LENGTH_LONG).show();
                    CommentListStrategy.this.finish();
                } else if ("0".equals(result)) {
                    Toast.makeText(CommentListStrategy.this,
                        getResources().getText(R.string.no_data), Toast.LENGTH_LONG).show();
                    CommentListStrategy.this.finish();
                } else if ("error".equals(result)) {
                    Toast.makeText(CommentListStrategy.this,
                        getResources().getText(R.string.time_overTop), Toast.LENGTH_LONG).show();
                    CommentListStrategy.this.finish();
                } else if ("errorNull".equals(result)) {
                    Toast.makeText(CommentListStrategy.this,
                        getResources().getText(R.string.no_data), Toast.LENGTH_LONG).show();
                    CommentListStrategy.this.finish();
                } else if ("success".equals(result)) {
                    // The adapter reads the outer comments field directly, so that field is set
                    // here on the UI thread from the non-empty list that doInBackground loaded.
                    comments = loaded;
                    myCommentAdapter = new MyCommentListAdapter();
                    commentList.setAdapter(myCommentAdapter);
                }
            }

            @Override
            protected String doInBackground(Integer... params) {
                // Checked before building the request, so nothing is sent while offline.
                boolean netConnection = LocationUtil.checkNetWork(CommentListStrategy.this);

                if (!netConnection) {
                    return "netError";
                }

                StringBuffer sb = new StringBuffer();
                sb.append(urlConnection);
                sb.append(getString(R.string.commentListItem));

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("trackPointId", trackPointId);
                // The request body fixes the range at items 1 to 10.
                dataMap.put("start", "1");
                dataMap.put("end", "10");

                Log.i("e", trackPointId);

                Log.i("e", sb.toString());

                String findResult = "error";
                try {
                    // Posts form fields with a 30000 ms timeout; any exception from this call or
                    // from the JSON parse yields "error", shown as the timeout message.
                    findResult = MyHttpUtil.getStringByPost(sb.toString(), dataMap, 30000);
                    Log.i("e", findResult);
                    // A literal "0" body means the server reports no comments, and it is checked
                    // before parsing.
                    if ("0".equals(findResult)) {
                        return "0";
                    }
                    loaded = JSONUtil.getCommentStrategyList(findResult);
                    // A null or empty parse result becomes "errorNull"; only a list with at least
                    // one entry reaches "success".
                    if (loaded == null || "[]".equals(loaded) || !(loaded.size() > 0)) {
                        return "errorNull";// 网络响应正常,数据流为空
                    }

                } catch (Exception e) {
                    return "error";
                }
                return "success";
            }

        }.execute(0);
    }

    /**
     * Backed by the outer comments field, which onPostExecute sets before creating this adapter,
     * so getCount always has a list to read.
     */
    class MyCommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewCommentCache viewCache = null;

            // Inflates a row only when no recycled view is given, and stores a ViewCommentCache in
            // its tag so recycled rows reuse their lookups.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.frame_comment_item, null);
                viewCache = new ViewCommentCache(view);
                view.setTag(viewCache);
            } else {
                viewCache = (ViewCommentCache) view.getTag();
            }

            // Fills nickname, text and creation time from the comment at this position.
            if (comments != null && comments.size() > 0) {
                TextView nickName = viewCache.getNickName();
                nickName.setText(comments.get(position).getNickName());
                TextView text = viewCache.getCommentText();
                text.setText(comments.get(position).getText());
                TextView publishTime = viewCache.getPublishTime();
                publishTime.setText(comments.get(position).getCreateTime());
            }
            return view;
        }

    }

    /**
     * Finds each child TextView of a row on first request and keeps it, so recycled rows skip
     * repeated findViewById calls.
     */
    class ViewCommentCache {
        private View baseView;

        private TextView nickName;

        private TextView commentText;

        private TextView publishTime;

        public TextView getNickName() {
            if (nickName == null) {
                nickName = (TextView) baseView.findViewById(R.id.comment_nickName);
            }

            return nickName;
        }

        public TextView getCommentText() {
            if (commentText == null) {
                commentText = (TextView) baseView.findViewById(R.id.comment_text);
            }

            return commentText;
        }

        public TextView getPublishTime() {
            if (publishTime == null) {
                publishTime = (TextView) baseView.findViewById(R.id.comment_time);
            }

            return publishTime;
        }

        /**
         * Holds the inflated row view; lookups happen lazily in the getters.
         */
        public ViewCommentCache(View baseView) {
            this.baseView = baseView;
        }
    }

}
