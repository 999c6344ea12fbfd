/*
 * Holds public view references for one list row. These are sixteen TextViews, two ImageViews, one
 * WebImageView and one LinearLayout. There are no methods, so callers assign and read the fields
 * directly, and every field starts null.
 */
package com.melroto.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroto.view.WebImageView;

public class WeiBoHolder {
	public TextView wbuser;
	public TextView wbtext;
	public ImageView wbimage;
	public ImageView wbicon1;
	public WebImageView wbicon;
	public TextView forwardView;
	public TextView blogView;
	public TextView attentionView;
	public TextView wbtime;
	public TextView existView;
	public TextView urlIconView;
	public LinearLayout microblog;
	public TextView authorView;
	public TextView weizhi;
	public TextView blogid;
	public TextView parentName;
	public TextView parentTitle;
	public TextView parentTime;
	public TextView pointText;
	public TextView pointId;
}
