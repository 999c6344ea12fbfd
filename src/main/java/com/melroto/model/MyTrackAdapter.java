/*
 * Fills each row from a TrackInfo in the parent adapter's list: the track name, a start-end line,
 * a date cut to ten characters, and a button styled from the state.
 */
package com.melroto.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melroto.view.R;

import java.util.List;

/**
 * 登陆用户的轨迹列表适配器:列表与好友轨迹相同,每行是mytrackitem布局,没有好友的头像和名字
 */
public class MyTrackAdapter extends FriendTrackAdapter {

	public MyTrackAdapter(Context context, List<TrackInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled row. A reused row keeps its old contents
			// until the setters below overwrite them, which is why the button is set in both
			// branches.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mytrackitem, null);
		}
		TrackInfo info = getList().get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(info.getTrackName());
		String end = info.getEndName();
		// The text "null" counts as no end, so the row reads "Start-" rather than "Start-null".
		if ("null".equals(end))
			end = "";
		((TextView) convertView.findViewById(R.id.travel)).setText(info.getStartName() + "-" + end);
		String time = info.getCreateTime();
		// Keeps only the first ten characters; a 19-character timestamp shows its leading 10,
		// while shorter or null values pass through unchanged.
		if (time != null && time.length() > 10)
			time = time.substring(0, 10);
		((TextView) convertView.findViewById(R.id.time)).setText(time);
		Button isFinish = (Button) convertView.findViewById(R.id.finish);
		if ("1".equals(info.getState())) {// 1:完成 其他:未完成
			isFinish.setBackgroundResource(R.drawable.bt_done);
			isFinish.setText("完  成");
		} else {
			isFinish.setBackgroundResource(R.drawable.bt_undone);
			isFinish.setText("未完成");
		}
		return convertView;
	}
}
