/*
 * Read-only chat entry: message text, its id, time and a userId, all as Strings.
 */
package com.melroto.model;

public class TalkItem {
	private String msg;
	private String msgId;
	private String time;
	private String userId;

	public String getMsg() {
		return msg;
	}
	public String getMsgId() {
		return msgId;
	}
	public String getTime() {
		return time;
	}
	public String getUserId() {
		return userId;
	}
}
