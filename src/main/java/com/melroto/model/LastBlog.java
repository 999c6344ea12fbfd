/*
 * A poster's icon address and name with the text of one post, as read-only Strings.
 */
package com.melroto.model;

public class LastBlog {
	private String iconUrl;
	private String name;
	private String text;

	public String getIconUrl() {
		return iconUrl;
	}
	public String getName() {
		return name;
	}
	public String getText() {
		return text;
	}
}
