/*
 * Holds the views of one point blog row, which PointBlogListAdapter fills in getView and stores as
 * the row's tag.
 */
package com.melroto.model;

import android.widget.ImageView;
import android.widget.TextView;

import com.melroto.view.WebImageView;

public class PointViewHolder {
	public WebImageView wbPortrait;
	public TextView wbUsername;
	public ImageView wbItemPic;
	public TextView wbItemDate;
	public TextView wbtext;
	public TextView wbReplyText;
	public ImageView wbReplyImage;
	public ImageView wbTextImage;
	public ImageView wbDetailImage;
}
