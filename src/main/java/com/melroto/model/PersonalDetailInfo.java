/*
 * Read-only profile summary: address, icon address, name and registration date, with attention,
 * post, fan and point counts as Strings. The attention, fan and point counts have setters, so they
 * can change in place while the other fields stay as they were.
 */
package com.melroto.model;

public class PersonalDetailInfo {
	private String address;
	private String attentCount;
	private String blogCount;
	private String fansCount;
	private String iconurl;
	private String name;
	private String pointCount;
	private String regDate;

	public String getAddress() {
		return address;
	}
	public String getAttentCount() {
		return attentCount;
	}
	public void setAttentCount(String attentCount) {
		this.attentCount = attentCount;
	}
	public String getBlogCount() {
		return blogCount;
	}
	public String getFansCount() {
		return fansCount;
	}
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
	public String getIconurl() {
		return iconurl;
	}
	public String getName() {
		return name;
	}
	public String getPointCount() {
		return pointCount;
	}
	public void setPointCount(String pointCount) {
		this.pointCount = pointCount;
	}
	public String getRegDate() {
		return regDate;
	}
}
