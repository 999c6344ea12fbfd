/*
 * Bundles a message list with the nickname and icon URL of each side. These are the same values
 * that TalkAdapter's setters take. Unlike TalkAdapter, setList here keeps the caller's list
 * reference instead of copying it.
 */
package com.melroto.model;

import java.util.List;

public class TalkInfo {

	private List<TalkItem>list;
	private String currentIconUrl;
	private String friendIconUrl;
	private String currentNickname;
	private String friendNickname;
	public String getCurrentIconUrl() {
		return currentIconUrl;
	}
	public void setCurrentIconUrl(String currentIconUrl) {
		this.currentIconUrl = currentIconUrl;
	}
	public String getCurrentNickname() {
		return currentNickname;
	}
	public void setCurrentNickname(String currentNickname) {
		this.currentNickname = currentNickname;
	}
	public String getFriendIconUrl() {
		return friendIconUrl;
	}
	public void setFriendIconUrl(String friendIconUrl) {
		this.friendIconUrl = friendIconUrl;
	}
	public String getFriendNickname() {
		return friendNickname;
	}
	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}
	public List<TalkItem> getList() {
		return list;
	}
	public void setList(List<TalkItem> list) {
		this.list = list;
	}
	
}
