/*
 * Mutable post record with a getter and a setter for every field: post, owner, parent and point
 * ids, poster name and icon address, image fields, title, text, time and attentionUser. It is
 * Serializable, and its only non-String field is a Serializable ForwardblogInfo, so a whole post,
 * forwarded original included, can be written out and read back.
 */
package com.melroto.model;

import java.io.Serializable;

public class MicroBlog implements Serializable {
	private String attentionUser;
	private String blogId;
	private String iconUrl;
	private String img;
	private String imgUrl;
	private String name;
	private String ownerId;
	/**
	 * Null until setParent runs. setParent stores the given object itself, so later changes to
	 * that object show through this post.
	 */
	private ForwardblogInfo parent;
	/**
	 * Kept apart from parent, so setting one of them never changes the other.
	 */
	private String parentId;
	private String pointId;
	private String text;
	private String time;
	private String title;

	public String getAttentionUser() {
		return attentionUser;
	}
	public void setAttentionUser(String attentionUser) {
		this.attentionUser = attentionUser;
	}
	public String getBlogId() {
		return blogId;
	}
	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public ForwardblogInfo getParent() {
		return parent;
	}
	public void setParent(ForwardblogInfo parent) {
		this.parent = parent;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
