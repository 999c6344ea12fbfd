/*
 * Read-only comment message: name and icon address, text, orginText and time, all Strings with
 * getters only.
 */
package com.melroto.model;

public class MyCommentMsgInfo {
	private String iconUrl;
	private String name;
	private String orginText;
	private String text;
	private String time;

	public String getIconUrl() {
		return iconUrl;
	}
	public String getName() {
		return name;
	}
	public String getOrginText() {
		return orginText;
	}
	public String getText() {
		return text;
	}
	public String getTime() {
		return time;
	}
}
