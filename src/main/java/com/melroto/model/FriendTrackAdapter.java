/*
 * Binds friends' track records to list rows, showing the track name, its start-to-end route, its
 * creation time cut to ten characters, the friend's name, a done or not-done button and the
 * friend's icon. Rows are recycled through ViewHolder tags, and the icon loads asynchronously with
 * a tag check so a late image never lands on a reused row.
 */
package com.melroto.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroto.common.AsyncImageLoader;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.List;

public class FriendTrackAdapter extends BaseAdapter {
	private Context context;
	private List<TrackInfo> list = new ArrayList<TrackInfo>();

	/**
	 * Takes a raw List and keeps the reference itself, so the items must be TrackInfo or the cast
	 * in getView fails.
	 */
	public FriendTrackAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendtrackitem, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.travle = (TextView) convertView.findViewById(R.id.travel);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.isFinish = (Button) convertView.findViewById(R.id.finish);
			holder.name = (TextView) convertView.findViewById(R.id.friendName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TrackInfo info = list.get(position);
		// Any exception while filling the row is swallowed and the partly filled row is still
		// returned.
		try {
			holder.title.setText(info.getTrackName());

			String end = info.getEndName();
			// A literal "null" end name becomes empty, so the route reads as the start name
			// followed by "-".
			if ("null".equals(end))
				end = "";
			holder.travle.setText(info.getStartName()
					+ "-" + end);

			String time = info.getCreateTime();
			// Times longer than ten characters keep only their first ten; e.g. a 19-character
			// value shows characters 0 to 9.
			if (time != null && time.length() > 10)
				time = time.substring(0, 10);
			holder.time.setText(time);
			holder.name.setText(info.getFriendName());
			String state = info.getState();
			if ("1".equals(state)) {// 1:完成(done.png)其他:未完成(undone.png)
				holder.isFinish.setBackgroundResource(R.drawable.bt_done);
				holder.isFinish.setText("完  成");
			} else {
				holder.isFinish.setBackgroundResource(R.drawable.bt_undone);
				holder.isFinish.setText("未完成");
			}
			String iconUrl = info.getFriendIcon();
			final String url = context.getString(R.string.imageUrlConnection)
					+ iconUrl;
			AsyncImageLoader loader = new AsyncImageLoader();
			final ImageView imgView = holder.imgIcon;
			// The tag is set before the empty-path check, so a pending load for the row's previous
			// item stops matching either way.
			imgView.setTag(url);
			if (iconUrl == null || "".equals(iconUrl) || "null".equals(iconUrl)) {
				imgView.setBackgroundResource(R.drawable.imgerr);
			} else {
				loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (!url.equals(imgView.getTag())) {
							return;
						}
						if (imageDrawable == null) {
							imgView.setBackgroundResource(R.drawable.imgerr);
						} else {
							imgView.setBackgroundDrawable(imageDrawable);
						}
					}
				});
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	public List<TrackInfo> getList() {
		return list;
	}

	public void setList(List<TrackInfo> list) {
		this.list = list;
	}

}
