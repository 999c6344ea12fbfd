package com.melroto.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.LoginMessage;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists system messages, each row with a delete button. A click shows a progress dialog, checks
 * the network, then asks the server on a worker thread to delete that message id. The reply code
 * goes to a handler as what 0, 1 or 2: 0 removes the row at arg1 and redraws, 1 reports a service
 * error, 2 reports a failed delete. The row-view fields, the dialog and the parameter map are
 * shared across rows and overwritten on each use.
 */
public class SysMsgAdapter extends BaseAdapter {

	private TextView sysNickName; // user nick name
	private TextView sysTime; // message time
	private TextView sysContent; // message content

	private ImageView sysImageView; // user icon
	private Context context;
	private List<SystemMsgInfo> sysMsgList = new ArrayList<SystemMsgInfo>();
	UserInfo userInfo;
	boolean netConnection;
	/**
	 * Only one dialog reference is kept; each click replaces it, and the handler dismisses
	 * whichever was shown last.
	 */
	private ProgressDialog sysProgressDialog;

	private Button sysMsg_removeBtn;

	private String url;
	/**
	 * Shared by every delete request; each one overwrites the msgId key before sending.
	 */
	Map<String, String> httpParams = new HashMap<String, String>();

	/**
	 * Handler(Callback) binds to the looper of the thread that builds the adapter, so worker
	 * results change the list and show toasts on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sysProgressDialog.dismiss();
				// Removes by the index captured at bind time, then notifyDataSetChanged redraws
				// the remaining rows.
				sysMsgList.remove(msg.arg1);
				notifyDataSetChanged();
				Toast.makeText(context,
						context.getResources().getString(R.string.deleteMsgSuccess), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				sysProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.serviceException), Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				sysProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.deleteMsgfail),
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	public SysMsgAdapter(Context context) {
		this.context = context;
	}

	public SysMsgAdapter(Context context, List<SystemMsgInfo> sysMsgList) {
		this.context = context;
		this.sysMsgList = sysMsgList;
	}

	public List<SystemMsgInfo> getSysMsgList() {
		return sysMsgList;

	}

	/**
	 * Copies into the existing list instead of keeping the caller's reference.
	 */
	public void setSysMsgList(List<SystemMsgInfo> sysMsgList) {
		this.sysMsgList.clear();
		this.sysMsgList.addAll(sysMsgList);

	}

	@Override
	public int getCount() {

		return sysMsgList == null ? 0 : sysMsgList.size();

	}

	@Override
	public Object getItem(int position) {
		return sysMsgList == null ? null : sysMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call; convertView is never reused here.
		View view = LayoutInflater.from(context).inflate(
				R.layout.systemlist_item, null);

		sysNickName = (TextView) view
				.findViewById(R.id.sysMsg_username);
		sysTime = (TextView) view.findViewById(R.id.sysMsg_time);
		sysContent = (TextView) view.findViewById(R.id.sysMsg_text);
		sysImageView = (ImageView) view.findViewById(R.id.sysMsg_icon);
		sysMsg_removeBtn = (Button) view
				.findViewById(R.id.sysMsg_removeBtn);

		SystemMsgInfo systemMsgInfo = new SystemMsgInfo();
		systemMsgInfo = sysMsgList.get(position);
		// Captured as final so the click listener and its worker thread send this row's id.
		final String msgId = systemMsgInfo.getMsgId();

		// set text
		userInfo = LoginMessage.getCurrentUserInfo(context);
		String receiverName = "";
		// The receiver shows as the current user's nickname; a null or empty nickname falls back
		// to the login name.
		if ( userInfo.getNickName()!=null && !	"".equals(userInfo.getNickName())) {
			receiverName = userInfo.getNickName();
		} else {
			receiverName = userInfo.getLoginName();
		}
		// set nickname
		if (systemMsgInfo.getNickName() == null) {
			sysNickName.setText("发送给" + receiverName);
		} else {
			sysNickName.setText(systemMsgInfo.getNickName() + "发送给" + receiverName);
		}

		sysTime.setText(systemMsgInfo.getTime());
		sysContent.setText(systemMsgInfo.getText());

		// 删除系统消息
		sysMsg_removeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sysProgressDialog = ProgressDialog.show(context, "", context
						.getResources().getText(R.string.LoadInfo));
				// The network check runs after the dialog appears, so the dialog is dismissed
				// before the no-connection toast.
				netConnection = LocationUtil.checkNetWork(context);
				if (netConnection == false) {
					sysProgressDialog.dismiss();
					Toast.makeText(
							context,
							context.getResources().getString(
									 R.string.noconnection_error),
							Toast.LENGTH_LONG).show();
					return;
				}

				// The request runs off the UI thread, and every outcome is reported back through
				// the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							url = context
									.getResources()
									.getString(R.string.urlConnection)
									+ context
											.getResources()
											.getString(
													R.string.deleteSysMsgAction);
							httpParams.put("msgId", msgId);
							String responsCode = MyHttpUtil.getStringByGet(url,
									httpParams, 3000);
							// A reply of "1" means deleted, "0" is shown as a service error, and
							// any other reply as a failed delete.
							if ("1".equals(responsCode)) {
								Message msg = new Message();
								msg.what = 0;
								// The handler removes the row by the position captured when it was
								// bound, and redraws the list.
								msg.arg1 = position;
								handler.sendMessage(msg);
							} else if ("0".equals(responsCode)) {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// An exception is reported the same way as a "0" reply.
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}

					}
				}).start();
			}
		});
		return view;
	}
}
