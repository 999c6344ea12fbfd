/*
 * Summary of a user's posts: the post list as MicroBlog items and the post, fan, point and user
 * counts as Strings. Only the fan and point counts have setters, and getBlogList returns the
 * stored list itself.
 */
package com.melroto.model;

import java.util.List;

public class MyWeiBoListInfo {
	private String attentionUser;
	private String blogCount;
	private List<MicroBlog> blogList;
	private String fansCount;
	private String pointCount;
	private String userCount;

	public String getAttentionUser() {
		return attentionUser;
	}
	public String getBlogCount() {
		return blogCount;
	}
	public List<MicroBlog> getBlogList() {
		return blogList;
	}
	public String getFansCount() {
		return fansCount;
	}
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
	public String getPointCount() {
		return pointCount;
	}
	public void setPointCount(String pointCount) {
		this.pointCount = pointCount;
	}
	public String getUserCount() {
		return userCount;
	}
}
