/*
 * Adapts a list of TalkItem messages to ListView rows, filling an icon, a nickname, the message
 * text and the time in each row. getView reuses recycled rows through a Holder kept as the row's
 * tag. setList replaces the adapter's own list contents, and getCount, getItem and getView all
 * read from that list.
 */
package com.melroto.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroto.model.TalkItem;

import java.util.ArrayList;
import java.util.List;

public class TalkAdapter extends BaseAdapter {
	/**
	 * The adapter owns this list: setList copies entries into it, while getList hands out the list
	 * itself rather than a copy.
	 */
	private List<TalkItem> list=new ArrayList<TalkItem>();
	private Context context;
	private int layout;
	
	public TalkAdapter(Context context,int layout){
		super();
		this.context=context;
		this.layout=layout;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return (long)position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;
		// A null convertView means there is no recycled row, so one is inflated and given a Holder
		// tag that later reuse reads back.
		if(convertView==null){
			LayoutInflater _inflater=LayoutInflater.from(context);
			convertView=_inflater.inflate(R.layout.privatemsgitem, null);
			hold=new Holder();
			convertView.setTag(hold);
		}else{
			hold=(Holder)convertView.getTag();
		}
		TalkItem item=list.get(position);
		// The four views are looked up again on every call, even when the row is reused.
		hold.icon=(ImageView)convertView.findViewById(R.id.wbicon);
		hold.nickName=(TextView)convertView.findViewById(R.id.wbuser);
		hold.msg=(TextView)convertView.findViewById(R.id.wbtext);
		hold.time=(TextView)convertView.findViewById(R.id.wbtime);
		
		if(item!=null){
			hold.msg.setText(item.getMsg());
			hold.time.setText(item.getTime());
			
			// Only the user id "111" gets the demo icon and the label "我"; every other id gets the
			// other icon and "小明".
			if(item.getUserId().equals("111")){
				hold.icon.setBackgroundResource(R.drawable.ic_demo);
				hold.nickName.setText("我");
			}else{
				hold.icon.setBackgroundResource(R.drawable.ic_touxiang);
				hold.nickName.setText("小明");
			}	
		}
		return convertView;
	}	
	
	public List<TalkItem> getList() {
		return list;
	}
	/**
	 * The clear runs before the copy, so passing the list returned by getList leaves the adapter
	 * empty.
	 */
	public void setList(List<TalkItem> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	class Holder{
		ImageView icon;
		TextView nickName;
		TextView msg;
		TextView time;
	}
	
}
