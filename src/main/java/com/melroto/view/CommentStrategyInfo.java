/*
 * Comment bean filled by JSONUtil through its field names; it has no setters.
 */
package com.melroto.view;

public class CommentStrategyInfo {
	private String createTime;
	private String nickName;
	private String text;

	public String getCreateTime() {
		return createTime;
	}
	public String getNickName() {
		return nickName;
	}
	public String getText() {
		return text;
	}
}
