/*
 * A position as two String coordinates, x and y, with getters only.
 */
package com.melroto.model;

public class BlogSite {
	private String x;
	private String y;

	public String getX() {
		return x;
	}
	public String getY() {
		return y;
	}
}
