/*
 * Binds followed map points (AttentionPointInfo) to list rows with a view holder, a map thumbnail
 * fetched off the UI thread, and a follow/unfollow button. Tapping the thumbnail switches
 * MainActivity to its online map, publishes the point under "mBlogPointLst" in ApplicationContext
 * and centres the map on it. The button's state lives in ApplicationContext's shared focus map
 * keyed by row position. A click flips that state and the UI first, then sends an HTTP GET on a
 * new thread. The result reaches the UI thread through the handler, and on failure restoreFocus
 * writes the old state back. getCount reloads the current user, whose id those requests send.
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
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.util.MyHttpUtil;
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
import java.util.List;
import java.util.Map;

public class AttentionPointAdapter extends BaseAdapter {

	// 上下文
	public Context context;
	// 微博List
	private List<AttentionPointInfo> wbList = new ArrayList<AttentionPointInfo>();
	// 个人信息
	private UserInfo userInfo;
	// 布局ID
	private int layout;
	/**
	 * Set during binding and again inside each click; it only mirrors the focusMap value for the
	 * row handled last.
	 */
	boolean isAttention;
	/**
	 * A single parameter map reused by every request; each click clears it before adding userId
	 * and pointId.
	 */
	Map<String, String> httpParams = new HashMap<String, String>();
	// 进度条
	ProgressDialog loginProgressDialog;
	// URL
	String urlConnection, url, responsCode;
	/**
	 * Points to the map returned by ApplicationContext.getFocusMap(), reloaded on each bind, so
	 * follow state survives adapter rebuilds. A missing key counts as followed.
	 */
	private Map<Integer, Boolean> focusMap;
	
	// 取消或关注完成
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 follows a successful removal, 1 follows any failure, and 2 follows a
			// successful addition. Each case closes the progress dialog and shows the matching
			// string as a toast.
			switch (msg.what) {
			case 0:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.focus_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loginProgressDialog.dismiss();
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.connect_error), Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				loginProgressDialog.dismiss();
				Toast.makeText(context,
						context.getResources().getString(R.string.focus_success),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};
	
	/**
	 * 构造函数
	 * 
	 */
	public AttentionPointAdapter(Context context) {
		this.context = context;
		urlConnection = context.getString(R.string.urlConnection);
	}

	

	public AttentionPointAdapter(Context context, int layout) {
		this.context = context;
		urlConnection = context.getString(R.string.urlConnection);
		this.layout = layout;
		Log.d("jzf", "initadpter");
	}

	/**
	 * 构造函数(有ID布局)
	 * 
	 */
	public AttentionPointAdapter(Context context, int layout,
			List<AttentionPointInfo> wbList) {
		this.context = context;
		urlConnection = context.getString(R.string.urlConnection);
		this.layout = layout;
		// Keeps the caller's list object, so setWbList later clears and refills that same object.
		this.wbList = wbList;
		
	}

	@Override
	public int getCount() {
		// The current user is reloaded here; the follow threads read userInfo.getId(), so getCount
		// must have run before any button click.
		userInfo = LoginMessage.getCurrentUserInfo(context);
		if (wbList == null)
			return 0;
		else
			return wbList.size();
	}

	@Override
	public Object getItem(int position) {
		return (wbList == null) ? null : wbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtil.debug("AttentionPointAdapter..................");
		WeiBoHolder wh;
		// New rows build a WeiBoHolder and store it as the tag; recycled rows reuse it and skip
		// the findViewById calls. The thumbnail, icon text and attention views below are still
		// looked up on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			wh = new WeiBoHolder();
			wh.wbtext = (TextView) convertView.findViewById(R.id.wbtext);
			wh.wbtime = (TextView) convertView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView) convertView.findViewById(R.id.wbuser);
			wh.wbimage = (ImageView) convertView.findViewById(R.id.wbimage);
			wh.pointText = (TextView) convertView.findViewById(R.id.pointtext);
			wh.pointId = (TextView) convertView.findViewById(R.id.point_id);
			wh.existView = (TextView) convertView.findViewById(R.id.exist_id);
			wh.blogView = (TextView) convertView.findViewById(R.id.blog_micro_id);
			wh.authorView = (TextView) convertView.findViewById(R.id.author_id);
			wh.attentionView = (TextView) convertView.findViewById(R.id.attention_User);
			wh.weizhi = (TextView) convertView.findViewById(R.id.weizhi);
			convertView.setTag(wh);

		} else {
			wh = (WeiBoHolder) convertView.getTag();
		}
		final ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.imgIcon);
		final TextView iconView = (TextView) convertView.findViewById(R.id.user_icon);
		final TextView attentionView = (TextView) convertView.findViewById(R.id.attention_User);
		final AttentionPointInfo wb = wbList.get(position);
		if (wb != null) {
			wh.wbtext.setText(wb.getText(), BufferType.SPANNABLE);
			wh.pointId.setText(wb.getPointId());
			iconView.setText(wb.getIconUrl());
			wh.blogView.setText(wb.getBlogId());
			wh.authorView.setText(wb.getAuthorId());
			if (wh.wbuser != null) {
				wh.wbuser.setText(wb.getName());
			}
			if (wh.wbtime != null) {
				wh.wbtime.setText(wb.getTime());
			}
			if (wh.wbimage != null) {
				// existView records whether the point has a picture as "1" or "0" next to the
				// image's visibility.
				if ("1".equals(wb.getImg())) {
					wh.wbimage.setVisibility(View.VISIBLE);
					wh.existView.setText("1");
				} else {
					wh.wbimage.setVisibility(View.GONE);
					wh.existView.setText("0");
				}
			}

			// 显示地图
			final String mUrl = String
					.format("http://ditu.google.cn/staticmap?center=%s,%s&zoom=11&size=50x50&markers=%s,%s,red&key=YOUR_MAPS_API_KEY",
							wb.getY(), wb.getX(), wb.getY(), wb.getX());
			// The URL is stored as the tag so a load that finishes after the row was recycled can
			// tell it no longer belongs there.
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
						// decodeStream can return null for a body that is not an image, and the
						// caller treats that like a network failure.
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

				protected void onPostExecute(Bitmap result) {
					// If the view was rebound to another point meanwhile, its tag holds a
					// different URL and this bitmap is dropped. For example, a scrolled-away row
					// now showing another point is not overwritten.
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
			// 给ICON添加监听
			imgIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String lat = wb.getY();
					String lon = wb.getX();
					//校验微博是否添加的地图
					if(lat!=null&&lon!=null&&!"".equals(lat)&&!"".equals(lon)&&!"null".equals(lat)&&!"null".equals(lon))
					{
						MainActivity mainActivity=(MainActivity)context;							
						mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
						// 经纬度从string转换为double
						Double latDouble = Double.valueOf(wb.getY()) * 1E6;
						Double lonDouble = Double.valueOf(wb.getX()) * 1E6;
						// 地图默认放大倍数
						Integer.parseInt(context
								.getString(R.string.pointtomapZoom));

						// 传递点id
						List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
						// 创建覆盖对象并保存到集合中
						BlogPoint blogPoint = new BlogPoint();
						blogPoint.setPointId(wb.getPointId());
						blogPoint.setPointType("1");
						blogPoint.setY(lat);
						blogPoint.setX(lon);
						mBlogPointLst.add(blogPoint);
						// A one-element list holding this point, with type "1", replaces whatever
						// was stored under this key.
						ApplicationContext.setAttribute("mBlogPointLst",
								mBlogPointLst);
						// 跳转并放大到经纬度
						mainActivity.getOnlineMapview().gotoGeoPoint(latDouble.intValue(),
								lonDouble.intValue(), 15);
						// 切换菜单
						((MainActivity) context).selectBottomMenu(mainActivity
								.getLyotMain());

						// The REFRESH item is removed whenever a menu exists.
						Menu menu = mainActivity.getMenu();
						// The menu can be null, so REFRESH is only removed when one has been
						// created.
						if (menu != null)
							menu.removeItem(MainActivity.REFRESH);
					}
				
				}
			});
		
			
			wh.attentionView.setText(wb.getAttentionUser());

			final Button deleteAttention = (Button) convertView
					.findViewById(R.id.deletAttention);
			focusMap = ApplicationContext.getFocusMap();
			Log.i("jzf", focusMap.size()+"siz"+focusMap.get(2));
				// A position missing from the map counts as followed, so the button offers
				// unfollow.
				isAttention = (focusMap.get(position) == null) ? true: focusMap.get(position);	
				Log.i("jzf", isAttention+""+position);
				if (isAttention) {
					deleteAttention.setText(context.getResources().getString(R.string.canclefocusBtn));
					deleteAttention.setBackgroundResource(R.drawable.unattbutton_bc);
				} else {
					deleteAttention.setText(context.getResources().getString(R.string.focusBtn));
					deleteAttention.setBackgroundResource(R.drawable.attbutton_bc);
				}
				deleteAttention.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// The state is read again at click time, because the map may have changed
						// since this row was bound.
						isAttention = (focusMap.get(position) == null) ? true
								: focusMap.get(position);
								Log.i("jzf", isAttention + "" + position);
						if (isAttention) {
							Log.i("jzf",isAttention + "" + position);
							// The map, the button and the attention text flip before the request
							// runs. A failure flips them back.
							focusMap.put(position, false);
							isAttention =  focusMap.get(position);
							Log.i("jzf", isAttention + "" + position);
							((Button) v).setText(context.getResources().getString(
									R.string.focusBtn));
							v.setBackgroundResource(R.drawable.attbutton_bc);
							attentionView.setText("0");
							// 解除关注
							/* 清空HTTP参数 */
							httpParams.clear();
							loginProgressDialog = ProgressDialog.show(context,
									context.getResources().getText(
											R.string.LoadInfo), context
											.getResources().getText(
													R.string.LoadInfo), true);
							new Thread(new Runnable() {
								public void run() {
									try {
										url = context.getResources().getString(
												R.string.urlConnection)
												+ context.getResources()
														.getString(
																R.string.delete_atteionPoint);
										httpParams.put("userId",
												userInfo.getId());
										httpParams.put("pointId", wb.getPointId());
										responsCode = MyHttpUtil.getStringByGet(
												url, httpParams, 30000);
										// The server answers "1" on success; any other text or an
										// exception counts as failure.
										if ("1".equals(responsCode)) {
											// 成功
											Message msg = new Message();
											msg.what = 0;
											handler.sendMessage(msg);
	
										} else {
											// 后台处理失败
											restoreFocus(position, true);
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
	
										e.printStackTrace();
										Log.i("jiangzhifeng", "noconnection");
										restoreFocus(position, true);
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							}).start();
						

						} else {
							Log.i("jzf", isAttention + "" + position);
							// Following mirrors the unfollow branch: the state becomes true, the
							// button offers unfollow, and a failure restores false.
							focusMap.put(position, true);
							isAttention = focusMap.get(position);
							Log.i("jzf", isAttention + "" + position);
							((Button) v).setText(context.getResources().getString(
									R.string.canclefocusBtn));
							v.setBackgroundResource(R.drawable.unattbutton_bc);
							attentionView.setText("1");
							// 添加关注
							httpParams.clear();
							loginProgressDialog = ProgressDialog.show(context,
									context.getResources().getText(
											R.string.LoadInfo), context
											.getResources().getText(
													R.string.LoadInfo), true);
							new Thread(new Runnable() {
								public void run() {
									try {
										url = context.getResources().getString(
												R.string.urlConnection)
												+ context.getResources()
														.getString(
																R.string.insert_atteionPoint);
										httpParams.put("userId",
												userInfo.getId());
										httpParams.put("pointId", wb.getPointId());
										responsCode = MyHttpUtil.getStringByGet(
												url, httpParams, 30000);
										// As with removal, only the reply "1" is success and leads
										// to message 2.
										if ("1".equals(responsCode)) {
											// 成功
											Message msg = new Message();
											msg.what = 2;
											handler.sendMessage(msg);
	
										} else {
											// 后台处理失败
											restoreFocus(position, false);
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
	
										}
									} catch (Exception e) {
	
										e.printStackTrace();
										restoreFocus(position, false);
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
	
								}
							}).start();
						}
					}

				});
			
			
			// 内容
			if (wh.pointText != null) {
				String s = wb.getTitle();
				// Titles longer than eight characters are cut to seven plus an ellipsis, e.g.
				// "ABCDEFGHI" becomes "ABCDEFG…"; exactly eight are kept. A null or blank title
				// shows the info_up string.
				if (s != null && s.length() > 8) {
					s = s.substring(0, 7) + "…";
				} else if (s == null || s.trim().length() == 0) {
					s = context.getString(R.string.info_up);
				}
				wh.pointText.setText(s);
				wh.pointText.setOnClickListener(new MyClickListener());
			}
			if (wh.weizhi != null) {
				wh.weizhi.setOnClickListener(new MyClickListener());
			}
		}

		return convertView;
	}

	/**
	 * Runs on the handler's thread so the map write and the refresh happen on the UI thread.
	 * notifyDataSetChanged makes getView rebind the button text from the restored value.
	 */
	private void restoreFocus(final int position, final boolean focus) {
		handler.post(new Runnable() {
			public void run() {
				focusMap.put(position, focus);
				notifyDataSetChanged();
			}
		});
	}

	class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only a view whose id is R.id.wbicon opens PersonalDetailActivity; any other id falls
			// through the switch with no action.
			switch (v.getId()) {
			case R.id.wbicon:
				context.startActivity(new Intent(context,
						PersonalDetailActivity.class));
				break;
			}
		}
	}

	public List<AttentionPointInfo> getWbList() {
		return wbList;
	}

	public void setWbList(List<AttentionPointInfo> wbList) {
		// Replaces contents in place so getWbList holders see the new rows; notifyDataSetChanged
		// is not called here.
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}

}
