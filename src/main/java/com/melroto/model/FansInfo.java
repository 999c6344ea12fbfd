/*
 * Read-only record built around fans and fansId, with an icon address, post and point ids, title,
 * text and time. Only attentionUser has a setter, so it alone can change after the object is
 * filled; ids are Strings like the rest.
 */
package com.melroto.model;

public class FansInfo {
	private String attentionUser;
	private String blogId;
	private String fans;
	private String fansId;
	private String iconUrl;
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
	public String getFans() {
		return fans;
	}
	public String getFansId() {
		return fansId;
	}
	public String getIconUrl() {
		return iconUrl;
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
