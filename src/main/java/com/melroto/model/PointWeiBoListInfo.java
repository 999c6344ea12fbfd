/*
 * Serializable bean that pairs an attentionPoint string with a list of PointWeiBoInfo posts; both
 * fields use plain getters and setters with no copying or checks.
 */
package com.melroto.model;

import java.io.Serializable;
import java.util.List;

public class PointWeiBoListInfo implements Serializable{
	
	private String attentionPoint;
	//定义List<PointWeiBoInfo>
	private List<PointWeiBoInfo> blogList;
	public String getAttentionPoint() {
		return attentionPoint;
	}
	public void setAttentionPoint(String attentionPoint) {
		this.attentionPoint = attentionPoint;
	}
	public List<PointWeiBoInfo> getBlogList() {
		return blogList;
	}
	public void setBlogList(List<PointWeiBoInfo> blogList) {
		this.blogList = blogList;
	}

}
