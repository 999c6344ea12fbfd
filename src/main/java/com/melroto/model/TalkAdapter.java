/*
 * Supplies the rows of a list view of messages between the logged-in user and one other party,
 * each row showing text, time, a nickname and an icon. Callers fill it through setList and the
 * nickname and icon URL setters before rows are drawn. For each row, getView compares the item's
 * user id with the current user's id from LoginMessage. That comparison picks which nickname and
 * icon URL to use. The icon is fetched asynchronously, and a URL tag on the ImageView keeps late
 * results off recycled rows.
 */
package com.melroto.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroto.common.AsyncImageLoader;
import com.melroto.common.LoginMessage;
import com.melroto.view.R;

import java.util.ArrayList;
import java.util.List;

public class TalkAdapter extends BaseAdapter{

	/**
	 * The adapter owns this list, because setList copies into it. getList hands out this same
	 * object, so edits made through it show up at the next redraw.
	 */
	private List<TalkItem> list = new ArrayList<TalkItem>();
	private Context context;
	private int layout;
	private String currentIconUrl;
	private String friendIconUrl;
	private String currentNickname;
	private String friendNickname;
	/**
	 * This is overwritten on every getView call, so it always holds the id read for the most
	 * recently drawn row.
	 */
	private String currId;
	public TalkAdapter(Context context,int layout){
		this.context= context;
		this.layout = layout;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the list is replaced.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold = null;
		// Recycled rows reuse the Holder stored in their tag, and only new rows are inflated.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.privatemsgitem, null);
			hold = new Holder();
			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}
		currId = LoginMessage.getCurrentUserInfo(context).getId();
		final TalkItem item = list.get(position);
		// The views are looked up again even on recycled rows, so the Holder is refreshed every
		// time.
		hold.icon = (ImageView) convertView.findViewById(R.id.wbicon);
		hold.nickName = (TextView) convertView.findViewById(R.id.wbuser);
		hold.msg = (TextView) convertView.findViewById(R.id.wbtext);
		hold.time = (TextView) convertView.findViewById(R.id.wbtime);
		if (item != null) {
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			final ImageView imgView = hold.icon;
			final TextView msg = hold.msg;
			final TextView time = hold.time;
			final TextView nickName = hold.nickName;
			msg.setText(item.getMsg());
			time.setText(item.getTime());
			// The item's user id must be non-null here, or equals throws.
			if(item.getUserId().equals(currId)){
				nickName.setText(currentNickname);
				Log.i("jzf", currentIconUrl);
				// The full URL is tagged on the view before loading so the callback can tell
				// whether this view still wants that image.
				imgView.setTag(context.getString(R.string.imageUrlConnection) + currentIconUrl);
				imageLoader.loadDrawable(context.getString(R.string.imageUrlConnection)
						+ currentIconUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// Example: a row tagged with URL A is recycled and retagged with
								// B; when A's image arrives, the tag B does not equal A, so it is
								// dropped.
								if (!imageUrl.equals(imgView.getTag())) {
									return;
								}
								if (imageDrawable == null) {
									/*
									 * 网络图不存在的情况下展示的图片
									 */
									imgView.setBackgroundResource(R.drawable.imgerr);
								} else {
									imgView.setBackgroundDrawable(imageDrawable);
								}
							}
						});
			}else{
				nickName.setText(friendNickname);
				imgView.setTag(context.getString(R.string.imageUrlConnection) + friendIconUrl);
				imageLoader.loadDrawable(context.getString(R.string.imageUrlConnection)
						+ friendIconUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (!imageUrl.equals(imgView.getTag())) {
									return;
								}
								if (imageDrawable == null) {
									/*
									 * 网络图不存在的情况下展示的图片
									 */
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
	
	/**
	 * Caches the four row views; it is stored as the tag of each inflated row.
	 */
	class Holder{
		ImageView icon;
		TextView nickName;
		TextView msg;
		TextView time;
	}
	public List<TalkItem> getList() {
		return list;
	}
	/**
	 * Clearing happens first, so passing getList()'s own result empties the adapter. A null
	 * argument throws after the list is already cleared. No change notification is sent here.
	 */
	public void setList(List<TalkItem> list) {
		this.list.clear();
		this.list.addAll(list);
	}
	public String getCurrentNickname() {
		return currentNickname;
	}
	public void setCurrentNickname(String currentNickname) {
		this.currentNickname = currentNickname;
	}
	public String getFriendNickname() {
		return friendNickname;
	}
	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}
	public String getCurrentIconUrl() {
		return currentIconUrl;
	}
	public void setCurrentIconUrl(String currentIconUrl) {
		this.currentIconUrl = currentIconUrl;
	}
	public String getFriendIconUrl() {
		return friendIconUrl;
	}
	public void setFriendIconUrl(String friendIconUrl) {
		this.friendIconUrl = friendIconUrl;
	}
}
