/*
 * Read-only private message: the text in msg, its time, the sender's and receiver's names and ids,
 * and an icon address. attentionUser is the only field with a setter, so it can change after
 * filling while the message data stays fixed.
 */
package com.melroto.model;

public class PrivateMsgInfo {
	private String attentionUser;
	private String iconUrl;
	private String msg;
	private String receiver;
	private String receiverId;
	private String sender;
	private String senderId;
	private String time;

	public String getAttentionUser() {
		return attentionUser;
	}
	public void setAttentionUser(String attentionUser) {
		this.attentionUser = attentionUser;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getMsg() {
		return msg;
	}
	public String getReceiver() {
		return receiver;
	}
	public String getReceiverId() {
		return receiverId;
	}
	public String getSender() {
		return sender;
	}
	public String getSenderId() {
		return senderId;
	}
	public String getTime() {
		return time;
	}
}
