/*
 * Read-only name, type and x/y position, each held as a String and exposed only through getters.
 */
package com.melroto.model;

public class FocusResponse {
	private String name;
	private String type;
	private String x;
	private String y;

	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	public String getX() {
		return x;
	}
	public String getY() {
		return y;
	}
}
