package com.melroto.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melroto.view.R;

import java.util.List;

/**
 * 登陆用户的轨迹列表适配器,每行是mytrackitem布局
 */
public class MyTrackAdapter extends BaseAdapter {
	private Context context;
	private List<TrackInfo> list;

	public MyTrackAdapter(Context context, List<TrackInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mytrackitem, null);
		}
		TrackInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(info.getTrackName());
		String end = info.getEndName();
		if ("null".equals(end))
			end = "";
		((TextView) convertView.findViewById(R.id.travel)).setText(info.getStartName() + "-" + end);
		String time = info.getCreateTime();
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

	public void setList(List<TrackInfo> list) {
		this.list = list;
	}
}
