/*
 * Shows private-message summaries as list rows, reusing inflated rows through a holder kept in
 * each row's tag. Each row gets the friend's name, time and message text. The avatar is fetched
 * asynchronously, and the image view is tagged with its request URL so that a late result meant
 * for a recycled row is thrown away. setWbList copies new items into the adapter's own list. The
 * inner listener opens a new private message to the friend at its stored index.
 */
package com.melroto.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroto.common.AsyncImageLoader;
import com.melroto.view.NewPrivateMsgActivity;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgListAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The adapter owns this list; getCount and getItem treat a null list as empty, reporting 0
	 * rows and a null item.
	 */
	private List<PrivateMsgListInfo> wbList = new ArrayList<PrivateMsgListInfo>();
	private int layout;

	public PrivateMsgListAdapter(Context context) {
		this.context = context;
	}

	public PrivateMsgListAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public PrivateMsgListAdapter(Context context, int layout,
			List<PrivateMsgListInfo> wbList) {
		this.context = context;
		this.layout = layout;
		this.wbList = wbList;
	}

	@Override
	public int getCount() {
		return wbList == null ? 0 : wbList.size();
	}

	@Override
	public Object getItem(int position) {
		return wbList == null ? null : wbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WeiBoHolder wh = null;
		
		// A new row is inflated and its child views looked up once, then stored as the row's tag;
		// a recycled row reuses that holder and skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.privatemsgitem, null);
			wh = new WeiBoHolder();
			wh.wbicon1 = (ImageView) convertView.findViewById(R.id.wbicon);
			wh.wbtext = (TextView) convertView.findViewById(R.id.wbtext);
			wh.wbtime = (TextView) convertView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView) convertView.findViewById(R.id.wbuser);
			wh.attentionView = (TextView)convertView.findViewById(R.id.attentionUser);
			convertView.setTag(wh);
		} else {
			wh = (WeiBoHolder) convertView.getTag();
		}

		final PrivateMsgListInfo wb = wbList.get(position);
		
		final String url, iconUrl;
		final ImageView imgView;
		AsyncImageLoader loader = new AsyncImageLoader();
		if (wb != null) {
			Log.i("jzf","private");
			// The full URL is the base string resource followed by the icon path. It is set as the
			// image view's tag before loading starts, so the callback can check the view still
			// belongs to this request.
			url = context.getResources().getString(R.string.imageUrlConnection)+wb.getFriendIconUrl();
			iconUrl = wb.getFriendIconUrl();
			imgView = wh.wbicon1;
			imgView.setTag(url);

			wh.wbtext.setText(wb.getMsg(), TextView.BufferType.SPANNABLE);
			wh.wbuser.setText(wb.getFriendName());
			wh.wbtime.setText(wb.getTime());

			// An empty icon path, a null one or the literal text "null" shows the error image
			// straight away and makes no network request.
			if (iconUrl == null || "".equals(iconUrl)||"null".equals(iconUrl)) {
				imgView.setBackgroundResource(R.drawable.imgerr);
			} else {
				loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// While the load ran, the row may have been recycled and re-tagged with
						// another URL; drawing this image then would put the wrong avatar on that
						// row.
						if (!url.equals(imgView.getTag())) {
							return;
						}
						// A failed load comes back as a null drawable and falls back to the same
						// error image as a missing path.
						if (imageDrawable == null) {
							imgView.setBackgroundResource(R.drawable.imgerr);
						} else {
							imgView.setBackgroundDrawable(imageDrawable);
						}
					}
				});
			}

		}

		return convertView;
	}

	public List<PrivateMsgListInfo> getWbList() {
		return wbList;
	}

	/**
	 * Replaces the contents in place rather than the reference, so a list obtained earlier from
	 * getWbList stays the one the adapter draws.
	 */
	public void setWbList(List<PrivateMsgListInfo> wbList) {
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}
	
	/**
	 * Holds a list index rather than an item, so onClick reads the current list and first checks
	 * the index is still inside it, in case the list shrank after the listener was made.
	 */
	private class MyButtonListener implements View.OnClickListener {
		private PrivateMsgListInfo currentMsg;
		int listIndex = 0;
		public MyButtonListener(int index) {
			listIndex = index;
		}

		@Override
		public void onClick(View v) {
			if (wbList != null && listIndex >= 0 && listIndex < wbList.size()) {
				currentMsg = wbList.get(listIndex);
				Intent intent =new Intent(context,NewPrivateMsgActivity.class);
				String id = currentMsg.getFriendId();
				intent.putExtra("receiverId", id);
				context.startActivity(intent);
			}

		}

	}
}
