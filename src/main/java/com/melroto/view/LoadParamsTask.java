/*
 * Fetches the user's settings from the server's getparam address in the background and copies them
 * into the activity's myParams and flag fields. MenuItemClickListener later uses those fields to
 * mark the images in its dialogs. A progress dialog stays up while the request runs. onPostExecute
 * does not look at the returned string, so a network error or a bad reply shows no message.
 */
package com.melroto.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.util.JSONUtil;
import com.melroto.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SystemActivity中获取个人数据设置参数的异步线程实现
 */
class LoadParamsTask extends AsyncTask<Integer, Integer, String> {

    final SystemActivity activity;

    private ProgressDialog dialog;/* *定义对话框*/


    LoadParamsTask(SystemActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(activity,
                null,
                "请稍候,正在加载数据……");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();/* *关闭对话框*/
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(Integer... params) {
        boolean netConnection = LocationUtil.checkNetWork(activity);
        String findResult = null;
        if (!netConnection) {
            // With no network nothing is fetched; myParams and the flags keep whatever values they
            // already had.
            findResult = "netError";
        } else {
            StringBuilder sb = new StringBuilder();
            //获取服务地址
            activity.urlConnection = activity.getResources().getString(R.string.urlConnection);
            sb.append(activity.urlConnection);
            //取得完整访问地址
            sb.append(activity.getString(R.string.getparam));
            Map<String, String> dataMap = new HashMap<String, String>();
            //从内存中取得用户信息
            dataMap.put("userId", activity.currentUserInfo.getId());
            String result;
            try {
                byte[] find = HttpClientUtil.postAsMultipart(
                        sb.toString(), dataMap, null, null, null, Integer.parseInt(activity.getString(R.string.timeOut)));
                result = new String(find, "utf-8");
                // Assigned before parsing, so the raw reply is returned even if a later step
                // throws.
                findResult = result;
                // If getParams returns null, myParams becomes null and the dialogs leave their
                // images as the layout draws them.
                activity.myParams = JSONUtil.getParams(result);
                if (activity.myParams != null) {
                    // Each value goes through Integer.parseInt in order. If one is not numeric,
                    // for example the private flag, then flag1 is already updated but flag2
                    // through flag33 stay as they were.
                    activity.flag1 =Integer.parseInt(activity.myParams.getCommentFlag());
                    activity.flag2 = Integer.parseInt(activity.myParams.getPrivateFlag());
                    activity.flag30 = Integer.parseInt(activity.myParams.getRecom());
                   activity.flag31 = Integer.parseInt(activity.myParams.getRecom2());
                    activity.flag32 = Integer.parseInt(activity.myParams.getRecom3());
                    activity.flag33 = Integer.parseInt(activity.myParams.getRecom4());
                }
            } catch (Exception e) {
                // Failures are only printed. myParams may already hold the parsed object even
                // though some flags were not copied.
                e.printStackTrace();
            }
        }
        return findResult;
    }
}
