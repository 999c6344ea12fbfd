/*
 * Builds a fresh row for every message that comments on the user's posts, showing the commenter's
 * portrait, name, time, comment text and the original text it replies to. The portrait is loaded
 * through WebImageView from the image base address plus the stored icon path, or falls back to the
 * error drawable when no path is stored.
 */
package com.melroto.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melroto.view.R;
import com.melroto.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class MCommentMsgAdapter extends BaseAdapter {

	List<MyCommentMsgInfo> mCommentList = new ArrayList<MyCommentMsgInfo>();
	Context context;
	/**
	 * Row views are kept in adapter fields and overwritten on every getView call, so they always
	 * point at the most recently built row.
	 */
	WebImageView commentMsg_portrait;
	TextView commentName;// 名字
	TextView commentText;// 内容
	TextView commentTime;// 时间
	Button removerBtn;
	TextView msgParentText;

	public MCommentMsgAdapter(Context context) {
		this.context = context;
	}

	public MCommentMsgAdapter(Context context,
			List<MyCommentMsgInfo> mCommentList) {
		this.context = context;
		this.mCommentList = mCommentList;
	}

	public List<MyCommentMsgInfo> getmCommentList() {
		return mCommentList;
	}

	/**
	 * Copies into the existing list instead of replacing it; a null argument throws in addAll.
	 */
	public void setmCommentList(List<MyCommentMsgInfo> mCommentList) {
		this.mCommentList.clear();
		this.mCommentList.addAll(mCommentList);
	}

	@Override
	public int getCount() {

		return mCommentList == null ? 0 : mCommentList.size();
	}

	@Override
	public Object getItem(int position) {

		return mCommentList == null ? null : mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no row is reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.commentmsglist_item, null);
		commentMsg_portrait = (WebImageView) view
				.findViewById(R.id.commentMsg_portrait);
		commentName = (TextView) view.findViewById(R.id.commentMsg_name);
		commentText = (TextView) view.findViewById(R.id.commentMsg_ItemContent);
		commentTime = (TextView) view.findViewById(R.id.commentMsg_itemDate);
		msgParentText = (TextView) view.findViewById(R.id.commentMsg_text);
		MyCommentMsgInfo myCommentMsgInfo = new MyCommentMsgInfo();
		Log.i("flag", "list  size" + mCommentList.size());

		myCommentMsgInfo = mCommentList.get(position);
		// 从列表中取出头像Uri
		String piconUrl = myCommentMsgInfo.getIconUrl();
		Log.i("PointListIconUrl", "PointListIconUrl========" + piconUrl);

		// 地址存在
		if (piconUrl != null && !"".equals(piconUrl)) {
			String urlConn = context.getResources().getString(
					R.string.imageUrlConnection);
			// Drops the first character of the stored path before joining it to the base, e.g.
			// "/img/a.png" becomes base plus "img/a.png".
			String url = urlConn + piconUrl.substring(1);
			Log.i("portrait", "头像+++uri=" + url);
			// 根据uri访问头像图像
			commentMsg_portrait.setImageconnUrl(url, R.drawable.imgerr);
		} else {
			// 由于地址不存在，不需要进行图像的访问
			Log.i("exist", "exist");

			// With no stored path, a null address is passed so the error drawable is shown.
			commentMsg_portrait
					.setImageUrl(null, R.drawable.imgerr, 0,0);
		}

		commentTime.setText(myCommentMsgInfo.getTime());
		commentName.setText(myCommentMsgInfo.getName());
		commentText.setText(myCommentMsgInfo.getText());
		Log.i("comment",
				"comment  orginText======" + myCommentMsgInfo.getOrginText());
		msgParentText.setText(myCommentMsgInfo.getOrginText());
		return view;
	}
}
