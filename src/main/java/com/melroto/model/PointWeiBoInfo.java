/*
 * Read-only post record with post, owner and parent ids, poster name and icon address, image
 * fields, title, text, time and attentionUser, none with a setter. It is Serializable, and its one
 * non-String field, parent, is a Serializable ForwardblogInfo, so an instance with a forwarded
 * original can be serialized whole.
 */
package com.melroto.model;

import java.io.Serializable;

public class PointWeiBoInfo implements Serializable {
	private String attentionUser;
	private String blogId;
	private String iconUrl;
	private String img;
	private String imgUrl;
	private String name;
	private String ownerId;
	private ForwardblogInfo parent;
	private String parentId;
	private String text;
	private String time;
	private String title;

	public String getAttentionUser() {
		return attentionUser;
	}
	public String getBlogId() {
		return blogId;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getImg() {
		return img;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getName() {
		return name;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public ForwardblogInfo getParent() {
		return parent;
	}
	public String getParentId() {
		return parentId;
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
}
