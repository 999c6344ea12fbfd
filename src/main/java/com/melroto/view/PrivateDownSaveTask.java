/*
 * Sends the activity's private-message flag to the server in the background and reports the
 * outcome with a toast. PrivateDownClickListener sets flag2 to 1 and starts this task.
 * onPreExecute closes the private dialog and shows a progress dialog. doInBackground posts userId
 * and privateFlag to the setparam address. onPostExecute dismisses the progress dialog and shows a
 * toast chosen from the result.
 */
package com.melroto.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SystemActivity中的设置个人私信下项:保存到服务器的异步线程实现
 */
class PrivateDownSaveTask extends AsyncTask<Integer, Integer, String> {

    final PrivateDownClickListener owner;

    /**
     * Assigned in onPreExecute and closed in onPostExecute, both on the UI thread.
     */
    private ProgressDialog dialog;/**定义对话框*/

    PrivateDownSaveTask(PrivateDownClickListener owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        // Closes the private-message dialog that MenuItemClickListener stored in alertDialog.
        owner.menuListener.activity.alertDialog.dismiss();
        dialog = ProgressDialog.show(owner.menuListener.activity,
                null,
                "请稍候,正在处理关注……");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();
        // Only the exact strings "netError", "1" and "0" show a toast. Any other result, null
        // included, just closes the progress dialog.
        if("netError".equals(result)){
            Toast.makeText(owner.menuListener.activity, "网络连接异常,请确认已经网络", Toast.LENGTH_LONG).show();
        }
        if("1".equals(result)){
            Toast.makeText(owner.menuListener.activity, "设置私信信息成功", Toast.LENGTH_LONG).show();
        }
        if("0".equals(result)){
            Toast.makeText(owner.menuListener.activity, "设置私信信息失败", Toast.LENGTH_LONG).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(Integer... params) {
        boolean netConnection = LocationUtil.checkNetWork(owner.menuListener.activity);
        String findResult = null;
        // Without a network the request is skipped and netError selects the connection toast.
        if(!netConnection){
            findResult = "netError";
        }else {
            StringBuilder sb = new StringBuilder();
            //获取服务地址
            owner.menuListener.activity.urlConnection = owner.menuListener.activity.getResources().getString(R.string.urlConnection);
            sb.append(owner.menuListener.activity.urlConnection);
            //取得完整访问地址
            sb.append(owner.menuListener.activity.getString(R.string.setparam));
            Map<String, String> dataMap = new HashMap<String, String>();
            //从内存中取得用户信息
            dataMap.put("userId", owner.menuListener.activity.currentUserInfo.getId());
            // Sent as "1" when started from PrivateDownClickListener.
            dataMap.put("privateFlag", String.valueOf(owner.menuListener.activity.flag2));
            String result;
            try {
                byte[] find = HttpClientUtil.postAsMultipart(
                        sb.toString(), dataMap, null, null, null,Integer.parseInt(owner.menuListener.activity.getString(R.string.timeOut)));
                result = new String(find, "utf-8");
                // Set from the response when the request and decoding succeed; otherwise the
                // result is "0" and the failure toast appears.
                findResult = result;
            } catch (Exception e) {
                e.printStackTrace();
                findResult = "0";
            }
        }
        return findResult;
    }
}
