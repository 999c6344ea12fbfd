/*
 * Read-only entry pairing a friend's id, name and icon address with a msg and its time.
 * attentionUser is the only field with a setter.
 */
package com.melroto.model;

public class PrivateMsgListInfo {
	private String attentionUser;
	private String friendIconUrl;
	private String friendId;
	private String friendName;
	private String msg;
	private String time;

	public String getAttentionUser() {
		return attentionUser;
	}
	public void setAttentionUser(String attentionUser) {
		this.attentionUser = attentionUser;
	}
	public String getFriendIconUrl() {
		return friendIconUrl;
	}
	public String getFriendId() {
		return friendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public String getMsg() {
		return msg;
	}
	public String getTime() {
		return time;
	}
}
