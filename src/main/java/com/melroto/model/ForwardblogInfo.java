/*
 * Read-only forwarded post (image fields, name, parent post id, title, text and time) that
 * MicroBlog, AtMineMsgInfo and PointWeiBoInfo hold as parent. Because it is Serializable, a post
 * carrying one serializes whole; setTitle is its only setter.
 */
package com.melroto.model;

import java.io.Serializable;

public class ForwardblogInfo implements Serializable {
	private String img;
	private String imgUrl;
	private String name;
	private String parentBlogId;
	private String text;
	private String time;
	private String title;

	public String getImg() {
		return img;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getName() {
		return name;
	}
	public String getParentBlogId() {
		return parentBlogId;
	}
	public String getText() {
		return text;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
