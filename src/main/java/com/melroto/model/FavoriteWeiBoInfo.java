/*
 * Read-only post record with an author id, post and point ids, poster name and icon address, image
 * fields, title, text and time. attentionUser is the one field with a setter, so it is the only
 * value that can be changed through these methods.
 */
package com.melroto.model;

public class FavoriteWeiBoInfo {
	private String attentionUser;
	private String authorId;
	private String blogId;
	private String iconUrl;
	private String img;
	private String imgUrl;
	private String name;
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
	public String getAuthorId() {
		return authorId;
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
	public String getPointId() {
		return pointId;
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
