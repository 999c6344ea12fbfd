/*
 * Read-only comment record: the commenter's nickname, publish time and text, all as Strings.
 */
package com.melroto.model;

public class CommentInfo {
	private String nickName;
	private String publishTime;
	private String text;

	public String getNickName() {
		return nickName;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public String getText() {
		return text;
	}
}
