/*
 * Read-only message record: its id, the sender's nickname, text and time, all as Strings.
 */
package com.melroto.model;

public class SystemMsgInfo {
	private String msgId;
	private String nickName;
	private String text;
	private String time;

	public String getMsgId() {
		return msgId;
	}
	public String getNickName() {
		return nickName;
	}
	public String getText() {
		return text;
	}
	public String getTime() {
		return time;
	}
}
