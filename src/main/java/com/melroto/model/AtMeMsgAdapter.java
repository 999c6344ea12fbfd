/*
 * Fills list rows with the signed-in user's @-mention messages (AtMineMsgInfo): each row shows an
 * avatar, name, time, title, text and attention value, plus a parent block when the message has a
 * parent. getView inflates the row, looks up its views into the instance fields, then copies one
 * list entry into them. The avatar comes from the imageUrlConnection resource prefix joined to the
 * entry's icon path, with an error drawable when the path is empty. The list is replaced in place
 * through setAtMeList.
 */
package com.melroto.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroto.common.LoginMessage;
import com.melroto.view.R;
import com.melroto.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class AtMeMsgAdapter extends BaseAdapter {

	// 上下文
	private Context context;
	// @我的消息List
	private List<AtMineMsgInfo> atMeList = new ArrayList<AtMineMsgInfo>();
	// 个人信息
	UserInfo userInfo;
	// 定义微博对象
	private MicroBlog mMicroBlog;
	/**
	 * These view fields are rewritten on every getView call and only hold the row bound most
	 * recently; no other shown method reads them.
	 */
	private WebImageView atMeImageView;
	private ImageView atMeItemPic;
	private TextView atMeName;
	private TextView atMeTime;
	private TextView atMeAddress;
	private TextView atMeContent;
	private TextView atMeParentName;
	private TextView atMeParentTime;
	private TextView atMeParentText;
	private TextView atMeParentAdr;
	private LinearLayout parentLayout;
	private Button atMeRemoveBtn;

	/**
	 * 构造函数1
	 * 
	 */
	public AtMeMsgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 构造函数2
	 * 
	 */
	public AtMeMsgAdapter(Context context, List<AtMineMsgInfo> atMeList) {
		// Keeps the caller's list object rather than a copy, so a later setAtMeList clears and
		// refills that same object.
		this.context = context;
		this.atMeList = atMeList;
	}

	public List<AtMineMsgInfo> getAtMeList() {
		return atMeList;
	}

	public void setAtMeList(List<AtMineMsgInfo> atMeList) {
		// Contents are replaced in place, so anyone holding the reference from getAtMeList sees
		// the new entries; notifyDataSetChanged is not called here.
		this.atMeList.clear();
		this.atMeList.addAll(atMeList);
	}

	@Override
	public int getCount() {
		// With the first constructor the list starts empty; it can be null only if the second
		// constructor was given null.
		if (atMeList == null)
			return 0;
		else
			return atMeList.size();
	}

	@Override
	public Object getItem(int position) {
		return (atMeList == null) ? null : atMeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and the passed convertView is ignored, so the
		// visibility changes below always start from the layout's defaults.
		convertView = LayoutInflater.from(context).inflate(R.layout.atmelist_item, null);
		atMeImageView = (WebImageView) convertView.findViewById(R.id.wbportrait);
		atMeItemPic = (ImageView) convertView.findViewById(R.id.ItemPic);
		atMeName = (TextView) convertView.findViewById(R.id.userName);
		atMeTime = (TextView) convertView.findViewById(R.id.itemDate);
		atMeAddress = (TextView) convertView.findViewById(R.id.title);
		atMeContent = (TextView) convertView.findViewById(R.id.ItemContent);
		parentLayout = (LinearLayout) convertView.findViewById(R.id.search_blog);
		atMeParentName = (TextView) convertView.findViewById(R.id.parentName);
		atMeParentTime = (TextView) convertView.findViewById(R.id.parentDate);
		atMeParentText = (TextView) convertView.findViewById(R.id.searchfowardBlog);
		atMeParentAdr = (TextView) convertView.findViewById(R.id.parentTitle);
		TextView attentionTextView = (TextView) convertView.findViewById(R.id.attentionTextView);
		
		userInfo = LoginMessage.getCurrentUserInfo(context);
		String nickName = userInfo.getNickName();
		if (nickName == null || "".equals(nickName)) {
			nickName = userInfo.getLoginName();
		}

		// The newly built object is replaced at once by the entry at this position.
		AtMineMsgInfo atMeInfo = new AtMineMsgInfo();
		atMeInfo = atMeList.get(position);
		// 数据绑定
		// 头像初始化
		String piconUrl = atMeInfo.getIconUrl();
		Log.i("PointListIconUrl", "PointListIconUrl========" + piconUrl);
		if (piconUrl == null || "".equals(piconUrl)) {
			Log.i("exist", "exist");
			// A null or empty icon path shows the imgerr drawable instead of loading anything.
			atMeImageView.setImageUrl(null, R.drawable.imgerr, 0, 0);
		} else {
			String urlConn = context.getResources().getString(
					R.string.imageUrlConnection);
			// The first character of the stored path is dropped before joining, e.g. "/u/1.png"
			// becomes prefix + "u/1.png".
			String url = urlConn + piconUrl.substring(1);
			Log.i("portrait", "头像+++uri="
					+ url);
			atMeImageView.setImageconnUrl(url, R.drawable.imgerr);
		}

		atMeName.setText(atMeInfo.getName());
		atMeTime.setText(atMeInfo.getTime().toString());
		atMeContent.setText(atMeInfo.getText().toString());
		atMeAddress.setText(atMeInfo.getTitle().toString());
		// The picture marker is only made visible for "1"; other values leave the layout default.
		if (atMeInfo.getImg().equals("1")) {
			atMeItemPic.setVisibility(View.VISIBLE);
		}
		if(atMeInfo.getAttentionUser()!= null ){
			attentionTextView.setText(atMeInfo.getAttentionUser().toString());
		}else {
			// When the entry has no attention value, the row shows "1".
			attentionTextView.setText("1");
		}

		// The parent block stays at its layout default unless parentId is non-null and non-empty;
		// only then are the parent's name, time, text and title read.
		if (atMeInfo.getParentId() == null || "".equals(atMeInfo.getParentId().toString())) {
		} else {
			parentLayout.setVisibility(View.VISIBLE);
			atMeParentName.setText(atMeInfo.getParent().getName().toString());
			atMeParentTime.setText(atMeInfo.getParent().getTime().toString());
			atMeParentText.setText(atMeInfo.getParent().getText().toString());
			atMeParentAdr.setText(atMeInfo.getParent().getTitle().toString());
		}

		return convertView;
	}

}
