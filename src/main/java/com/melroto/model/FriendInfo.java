/*
 * Serializable holder for a friend's profile summary: id, name, icon path, follow state and four
 * counts. All values are strings with plain getters and setters and no checks.
 */
package com.melroto.model;

import java.io.Serializable;

public class FriendInfo implements Serializable {
	
	private String userId;
	private String name;
	private String iconUrl;
	/**
	 * The counts are kept as text and are never parsed here, so any string, including null, is
	 * accepted.
	 */
	private String pointCount;// 足迹数
	private String blogCount;// 微博数
	private String userCount;// 关注数
	private String fansCount;// 粉丝数
	private String attention;//0----未关注  1----已关注
	
	public String getAttention() {
		return attention;
	}
	public void setAttention(String attention) {
		this.attention = attention;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getPointCount() {
		return pointCount;
	}
	public void setPointCount(String pointCount) {
		this.pointCount = pointCount;
	}
	public String getBlogCount() {
		return blogCount;
	}
	public void setBlogCount(String blogCount) {
		this.blogCount = blogCount;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	public String getFansCount() {
		return fansCount;
	}
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

}
