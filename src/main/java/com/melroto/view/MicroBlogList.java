/*
 * Shows one user's profile header and a paged list of that user's micro-blog posts. Pages are
 * fetched by HTTP POST on background threads and applied on the UI thread through a Handler.
 * onCreate reads the shown user from the intent and the logged-in user from LoginMessage; init
 * then builds the views and initData loads the first window of rows. The loader threads set shared
 * fields (wbList, url and the static start/end/count window) and send message 0 on success or 1 on
 * an empty or failed response. Message 0 fills the header counters, binds the list and installs
 * the scroll and click listeners. Results from the detail screen adjust follow state, fan count
 * and the list, and the back key returns the follow state to the caller.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.model.MicroBlog;
import com.melroto.model.MyWeiBoListInfo;
import com.melroto.model.MyWeiboAdapter;
import com.melroto.model.UserInfo;
import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroBlogList extends Activity {
    /**
     * Paging window, shared by every instance because the fields are static. start and end are the
     * row bounds sent to the server, and count is the number of rows expected to be loaded so far.
     * All three move together by 10, and initData resets them to 1, 10 and 10.
     */
    private static int count = 10;
    private static int start = 1;
    private static int end = 10;
    private WebImageView wbIcon;
    private ListView mymsglistView;
    /**
     * Index just past the last visible row, updated by onScroll; when it equals the adapter's
     * count, the list is scrolled to the bottom.
     */
    private int lastItem;
    private TextView myMiniName;
    private TextView myWeibo;
    private TextView myfans;
    private MyWeiboAdapter myWeiboAdapter;
    /**
     * Holds the image base URL while the icon address is built, then the API base URL.
     */
    private String urlConnection;
    /**
     * Full list endpoint, written by the first-page thread and reused by the scroll loader, so
     * later pages depend on a first page having been requested.
     */
    private String url;
    private LinearLayout layout;
    private ProgressBar progressBar;
    private ProgressDialog loginProgressDialog;
    /**
     * Parsed result of the latest first-page load; the handler reads its counters for both message
     * 0 and message 1, and result 3 writes the new fan count into it.
     */
    private MyWeiBoListInfo wbList;
    private static Bitmap mBitmap;
    private UserInfo userInfo;// 当前信息
    private UserInfo currentUserInfo; // 当前登录者的信息
    /**
     * Fan count of the shown user, static and public; set by each message-0 bind and by result 3,
     * and passed to the detail screen.
     */
    public static int fansCount;
    /**
     * Follow state handed back to the caller on back: the server value read with the first page,
     * or "1"/"0" after result 3.
     */
    private String attentionUser; // 当前用户是否关注改发此人信息
    private List<MicroBlog> wbInfoList; // 显示微博信息列表
    /**
     * Folders where resume looks for a locally saved photo named after the user's id;
     * LoginMessage.flag picks which one.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private static final File CAMERA_DATA = new File(Environment.getExternalStorageDirectory() + "/DCIM/DATA");

    /**
     * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    protected static final int MENU_Refresh = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("DEBUG", "Main onCreateOptionsMenu!");

        getMenuInflater();

        // 第1个参数为菜单组别，第2个参数为菜单项ID
        // 第3个参数为菜单项的排列顺序，第4个为菜单项的文本。

        menu.add(Menu.NONE, MENU_Refresh, Menu.NONE, "刷新");

        return true;
    }

    /**
     * Only the refresh item is acted on; every item returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case MENU_Refresh: {
                // initData resets the window and starts a background load, so the
                // notifyDataSetChanged below repaints the current rows at once; the new first page
                // shows when message 0 arrives.
                initData();
                myWeiboAdapter.notifyDataSetChanged();
                break;
            }
        }
        return true;
    }

    // 按除键返回,进行跳转
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // Back is consumed here: the caller gets result code 1023 with the current attentionUser,
        // which is null if no page has been bound yet, and the activity finishes. Other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            Log.i("Log", attentionUser + "---------------");
            it.putExtra("attentionUser", attentionUser);
            setResult(1023, it);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.microbloglist);
        // The shown user comes from the "userInfo" extra and must be present, because loadList and
        // the listeners dereference it directly.
        userInfo = (UserInfo) getIntent()
                .getSerializableExtra("userInfo");
        // The logged-in user supplies currentId for every request and decides whether the shown
        // list is one's own.
        currentUserInfo = LoginMessage.getCurrentUserInfo(this);
        init();
    }

    /**
     * Set true once init has built the views and started the first load; exposed through isHasInit
     * and setHasInit.
     */
    boolean hasInit = false;

    public void init() {
        Log.i("devtag", "init===weibo");
        initComponent();
        initData();
        hasInit = true;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    public void initComponent() {
        Log.i("devtag", "init===weibocomp");
        LayoutInflater.from(this).inflate(R.layout.microblog, null);
        progressBar = new ProgressBar(this);
        ViewGroup.LayoutParams myLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(progressBar, myLayoutParams);
        layout.setGravity(Gravity.CENTER);
        layout.setFocusable(true);
        // These views come from the microbloglist layout set in onCreate, so initComponent must
        // run after setContentView.
        wbIcon = (WebImageView) findViewById(R.id.wbicon);
        myMiniName = (TextView) findViewById(R.id.miniName);
        mymsglistView = (ListView) findViewById(R.id.Msglist);
        // The adapter starts with no rows; message 0 hands it wbInfoList.
        myWeiboAdapter = new MyWeiboAdapter(this, R.layout.microblogitem);
        mymsglistView.setAdapter(myWeiboAdapter);

    }

    /**
     * 初始化数据显示
     */
    public void initData() {
        Log.i("devtag", "init===weiboData");
        // Back to the first window, so the next load asks for rows 1 to 10 and message 0 reads
        // attentionUser again.
        start = 1;
        end = 10;
        count = 10;
        loadList();

    }

    /**
     * 根据网络状态加载数据
     */
    private void loadList() {
        urlConnection = getString(R.string.imageUrlConnection);
        // The nickname falls back to the login name when it is null or empty.
        String showName = userInfo.getNickName();
        if (showName == null || "".equals(showName)) {
            showName = userInfo.getLoginName();
        }
        myMiniName.setText(showName);
        StringBuffer sb = new StringBuffer();
        sb.append(urlConnection);
        // The icon path loses its first character before being joined to the image base, so a
        // stored "/u/5.png" becomes "u/5.png"; an empty path is appended unchanged.
        String urlAddress = userInfo.getIconUrl();
        if (urlAddress != null && !"".equals(urlAddress)) {
            urlAddress = urlAddress.substring(1);
        }
        sb.append(urlAddress);
        wbIcon.setImageconnUrl(sb.toString(), R.drawable.imgerr);
        urlConnection = getString(R.string.urlConnection);
        // The dialog stays up until message 0 or 1 dismisses it, or until the no-network branch
        // below does.
        loginProgressDialog = ProgressDialog.show(this, "",
                getResources().getText(R.string.LoadInfo), true);
        // 判断网络连接状态进行加载图片操作,只有在网络状态正常才加载数据
        boolean netConnection = LocationUtil.checkNetWork(this);
        if (!netConnection) {
            loginProgressDialog.dismiss();
            Toast.makeText(this,
                    getResources().getString(R.string.noconnection_error), Toast.LENGTH_LONG)
                    .show();
        } else {
            // 测试网络状态正常加载数据
            new Thread(new Runnable() {

                // Runs off the UI thread, so every view change is handed to handler as a message.
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    sb.append(getResources().getString(R.string.urlConnection));
                    sb.append(getResources().getString(R.string.myBlogList));
                    Log.i("url", sb.toString());
                    // Stored for the scroll loader, which posts later pages to the same endpoint.
                    url = sb.toString();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", userInfo.getId());
                    params.put("currentId", currentUserInfo.getId());
                    // The bounds are read from the static window when the thread runs.
                    params.put("start", String.valueOf(start));
                    params.put("end", String.valueOf(end));
                    Log.i("params", String.valueOf(userInfo.getId()) + ","
                            + String.valueOf(start) + "," + String.valueOf(end));
                    try {
                        // The third argument is 20000 for the first page and 30000 for later
                        // pages.
                        String data = MyHttpUtil.getStringByPost(sb.toString(),
                                params, 20000);
                        Log.i("data", data);
                        // A null body, the literal "[]", a null parse result or an empty blog list
                        // each send message 1. Only a non-empty list sends 0, and wbList already
                        // holds it by then.
                        if (data != null && !"[]".equals(data)) {
                            Log.i("devlog", data);
                            wbList = JSONUtil.getMyWeiboListByJson(data);
                            if (wbList != null) {
                                if (wbList.getBlogList().size() == 0) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Log.i("devlog", data + "-----");
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                }
            }).start();
        }
    }

    // 绑定数据
    private Handler handler = new Handler() {

        // Created while the activity is constructed on the UI thread, so its messages and posted
        // runnables run there in queue order.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    loginProgressDialog.dismiss();
                    TextView myFocus = (TextView) findViewById(R.id.myFocus);
                    myWeibo = (TextView) findViewById(R.id.myWeibo);
                    myfans = (TextView) findViewById(R.id.myfans);
                    // The focus count is user count plus point count when user count is present
                    // and not "0"; for example, "3" and "5" show "8". Otherwise the point count
                    // text is shown alone. The first branch needs both values to parse as
                    // integers.
                    if (wbList.getUserCount() != null
                            && !"0".equals(wbList.getUserCount())) {
                        myFocus.setText(String.valueOf(Integer.parseInt(wbList
                                .getUserCount())
                                + Integer.parseInt(wbList.getPointCount())));
                    } else {
                        myFocus.setText(wbList.getPointCount());
                    }

                    // Read with the first page only, so a later page keeps a result-3 change.
                    if (start == 1) {
                        attentionUser = wbList.getAttentionUser();
                    }

                    myWeibo.setText(wbList.getBlogCount());
                    myfans.setText(wbList.getFansCount());
                    wbInfoList = wbList.getBlogList();
                    // The fan count text must parse as an integer; the result goes to the shared
                    // static field.
                    fansCount = Integer.parseInt(wbList.getFansCount());
                    myWeiboAdapter.setWbList(wbInfoList);
                    myWeiboAdapter.notifyDataSetChanged();
                    // Installed on every message 0, replacing the previous listener.
                    mymsglistView
                            .setOnScrollListener(new AbsListView.OnScrollListener() {

                                @Override
                                public void onScrollStateChanged(

                                        AbsListView view, int scrollState) {
                                    // Loads the next page only when the last row is visible, the
                                    // list holds at least count rows and scrolling has stopped.
                                    // For example, count 10 with 10 rows requests rows 11 to 20
                                    // and sets count to 20. If that page brings 6 rows, the list
                                    // holds 16, 20 <= 16 fails, and no further page is requested.
                                    if (((lastItem == myWeiboAdapter.getCount()) &&
                                            (count <= myWeiboAdapter.getCount())) &&
                                            (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                                        // The window moves before the thread starts, so the thread
                                        // reads the new bounds.
                                        count = count + 10;
                                        start = start + 10;
                                        end = end + 10;
                                        Log.i("devlog", "scrolling ++end");
                                        boolean netConnection = LocationUtil
                                                .checkNetWork(MicroBlogList.this);
                                        // Without network the window is moved back, so the same
                                        // page is tried on the next idle scroll at the bottom.
                                        if (!netConnection) {
                                            count = count - 10;
                                            start = start - 10;
                                            end = end - 10;
                                            loginProgressDialog.dismiss();

                                            Toast
                                                    .makeText(
                                                            MicroBlogList.this,
                                                            "网络连接异常,请确认已连接网络",
                                                            Toast.LENGTH_LONG)
                                                    .show();
                                        } else {
                                            new Thread(new Runnable() {

                                                public void run() {
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("userId",
                                                            userInfo.getId());
                                                    params.put("currentId",
                                                            currentUserInfo
                                                                    .getId());
                                                    params.put("start", String
                                                            .valueOf(start));
                                                    params.put("end", String
                                                            .valueOf(end));
                                                    try {
                                                        // Posts to url stored by the first-page thread, with
                                                        // the new start and end.
                                                        String data = MyHttpUtil
                                                                .getStringByPost(
                                                                        url,
                                                                        params,
                                                                        30000);
                                                        if (data != null) {
                                                            Log
                                                                    .i(
                                                                            "devlog",
                                                                            data);
                                                            MyWeiBoListInfo moreWBList = JSONUtil
                                                                    .getMyWeiboListByJson(data);
                                                            final List<MicroBlog> moreBlogs = moreWBList
                                                                    .getBlogList();
                                                            if (moreWBList != null) {
                                                                if (moreBlogs.size() == 0) {
                                                                    Message msg = new Message();
                                                                    msg.what = 1;
                                                                    handler
                                                                            .sendMessage(msg);
                                                                } else {
                                                                    // The append is posted to the UI thread rather than
                                                                    // done here. It is queued ahead of the message 0
                                                                    // sent next, so the rows are in place when that
                                                                    // message binds and notifies the adapter.
                                                                    handler.post(new Runnable() {
                                                                        public void run() {
                                                                            wbInfoList.addAll(moreBlogs);
                                                                        }
                                                                    });
                                                                    Message msg = new Message();
                                                                    msg.what = 0;
                                                                    handler
                                                                            .sendMessage(msg);
                                                                }
                                                            }
                                                        } else {
                                                            // A null body or an exception moves the window back
                                                            // by 10, so the same page can be requested again.
                                                            count = count - 10;
                                                            start = start - 10;
                                                            end = end - 10;
                                                            Message msg = new Message();
                                                            msg.what = 1;
                                                            handler
                                                                    .sendMessage(msg);
                                                        }

                                                    } catch (Exception e) {
                                                        count = count - 10;
                                                        start = start - 10;
                                                        end = end - 10;
                                                        e.printStackTrace();
                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        handler
                                                                .sendMessage(msg);
                                                    }

                                                }
                                            }).start();
                                        }
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView view,
                                                     int firstVisibleItem, int visibleItemCount,
                                                     int totalItemCount) {
                                    // For example, first row 5 plus 5 visible rows gives 10, which
                                    // equals the count of a 10-row adapter.
                                    lastItem = firstVisibleItem + visibleItemCount;
                                }
                            });
                    mymsglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        //关联地方对点的查看
                        public void onItemClick(AdapterView<?> item, View view,
                                                int position, long id) {
                            // Ids, text and time are read back from the tapped row's text views.
                            // Title, parent and image URL come from wbInfoList at the same
                            // position, so that list and the adapter rows must stay in the same
                            // order.
                            TextView pointText = (TextView) view
                                    .findViewById(R.id.pointtext);
                            TextView textView = (TextView) view
                                    .findViewById(R.id.wbtext);
                            TextView timeView = (TextView) view
                                    .findViewById(R.id.wbtime);
                            TextView existView = (TextView) view
                                    .findViewById(R.id.exist_id);
                            TextView blogView = (TextView) view
                                    .findViewById(R.id.blog_micro_id);
                            TextView pointId = (TextView) view
                                    .findViewById(R.id.point_micro_id);
                            MicroBlog microBlog = new MicroBlog();
                            microBlog.setBlogId(blogView.getText().toString());
                            microBlog.setPointId(pointId.getText().toString());
                            microBlog.setImg(existView.getText().toString());
                            microBlog.setText(textView.getText().toString());
                            microBlog.setTime(timeView.getText().toString());
                            microBlog.setTitle(wbInfoList.get(position).getTitle());
                            //发微博用户
                            microBlog.setOwnerId(userInfo.getId());
                            microBlog.setBlogId(blogView.getText().toString());
                            microBlog.setParentId(wbInfoList.get(position).getParentId());
                            microBlog.setParent(wbInfoList.get(position).getParent());
                            microBlog.setImgUrl(wbInfoList.get(position).getImgUrl());
                            // The follow state is passed only when it is set and is neither empty
                            // nor "-1".
                            if (attentionUser != null
                                    && !"".equals(attentionUser)
                                    && !"-1".equals(attentionUser)) {

                                microBlog.setAttentionUser(attentionUser);
                            }

                            microBlog.setIconUrl(userInfo.getIconUrl());
                            if (userInfo.getNickName() != null
                                    && !"".equals(userInfo.getNickName())) {
                                microBlog.setName(userInfo.getNickName());
                            } else {
                                microBlog.setName(userInfo.getLoginName());
                            }
                            Intent it = new Intent(MicroBlogList.this,
                                    PointDetailBlogActivity.class);
                            it.putExtra("MicroBlog", microBlog);
                            // flag is 9 when the shown user is the logged-in user and 1023
                            // otherwise. position is sent so that result 5 can remove the same
                            // row. onActivityResult ignores the request code 1.
                            it.putExtra("flag", userInfo.getId().equals(currentUserInfo.getId()) ? 9 : 1023);
                            it.putExtra("fansCount", fansCount);
                            it.putExtra("position",position);
                            startActivityForResult(it, 1);
                        }
                    });
                    break;
                case 1:
                    // Counters are refreshed from the last wbList that parsed, if any. The notice
                    // is shown for every message 1, including an empty or failed later page.
                    loginProgressDialog.dismiss();
                    TextView myFocus1 = (TextView) findViewById(R.id.myFocus);
                    TextView myWeibo1 = (TextView) findViewById(R.id.myWeibo);
                    TextView myfans1 = (TextView) findViewById(R.id.myfans);
                    if (wbList != null) {
                        if (wbList.getUserCount() != null
                                && !"0".equals(wbList.getUserCount())) {
                            myFocus1.setText(String.valueOf(Integer.parseInt(wbList
                                    .getUserCount())
                                    + Integer.parseInt(wbList.getPointCount())));
                        } else {
                            myFocus1.setText(wbList.getPointCount());
                        }
                        myWeibo1.setText(wbList.getBlogCount());
                        myfans1.setText(wbList.getFansCount());
                    }
                    Toast.makeText(MicroBlogList.this,
                            getResources().getString(R.string.dataNullError),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:

                    loginProgressDialog.dismiss();
                    Toast.makeText(MicroBlogList.this,
                            "服务器连接超时,请稍后再试", Toast.LENGTH_SHORT).show();

                    break;

                case 4:
                    loginProgressDialog.dismiss();
                    Toast.makeText(MicroBlogList.this, "没有我的微博信息",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Not a lifecycle callback. When called, it switches the header to the logged-in user and, by
     * LoginMessage.flag, loads a locally saved photo into the icon. For example, flag 1 and id
     * "42" read 42.jpg under PHOTO_DIR. Any other flag loads nothing.
     */
    public void resume() {
        userInfo = LoginMessage.getCurrentUserInfo(this);
        myMiniName.setText(userInfo.getNickName());
        File photoFile = null;
        int flag = LoginMessage.flag;
        String userId = userInfo.getId();
        if (flag == 1) {
            photoFile = new File(PHOTO_DIR, "/" + userId + ".jpg");
        } else if (flag == 2) {
            photoFile = new File(CAMERA_DATA, "/" + userId + ".jpg");
        }

        if (photoFile != null) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(photoFile);
                // decodeStream returns null for data it cannot decode, and that null is what the
                // icon receives.
                Bitmap mbitmap = BitmapFactory.decodeStream(inStream);
                wbIcon.setImageBitmap(mbitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     *requestCode为A发出的请求码
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code alone. Both cases read extras from data, so data must be
        // non-null. They also use myfans, myWeibo, wbList and wbInfoList, which are set only by
        // message 0, so a page must have been bound first.
        switch (resultCode) {
            case 3:
                // Result 3: the follow flag, true when the extra is absent, becomes "1" or "0".
                // Later pages skip reading attentionUser, so this value lasts until a refresh
                // reloads the first page.
                boolean attention = data.getBooleanExtra("attentionUser", true);
                // The returned fan count must parse as an integer for the static field below.
                String fansCount = data.getStringExtra("fansCount");
                myfans.setText(fansCount);
                wbList.setFansCount(fansCount);
                MicroBlogList.fansCount = Integer.parseInt(fansCount);
                if (attention) {
                    attentionUser = "1";
                } else {
                    attentionUser = "0";
                }
                myWeiboAdapter.notifyDataSetChanged();
                break;
            case 5:
                // Result 5: removes the row at the returned position, which defaults to 1 when
                // absent. It then lowers the shown post count by one, for example "7" to "6", and
                // leaves an empty or "0" count as it is.
                int position= data.getIntExtra("position", 1);
                wbInfoList.remove(position);
                myWeiboAdapter.setWbList(wbInfoList);
                String blogCount  = myWeibo.getText().toString();
                if (blogCount != null && !"".equals(blogCount) && !"0".equals(blogCount)) {
                    myWeibo.setText(String.valueOf(Integer.parseInt(blogCount) -1));
                }
                myWeiboAdapter.notifyDataSetChanged();
                break;
        }
    }
}
