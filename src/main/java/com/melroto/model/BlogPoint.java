/*
 * Mutable description of a point: its id, name, type and x/y position, all Strings with a getter
 * and a setter each. Nothing checks the values, so an x or y that is not a number is stored as is
 * and fails only where it is parsed.
 */
package com.melroto.model;

public class BlogPoint {
	private String pointId;
	private String pointName;
	private String pointType;
	private String x;
	private String y;

	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getPointName() {
		return pointName;
	}
	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
	public String getPointType() {
		return pointType;
	}
	public void setPointType(String pointType) {
		this.pointType = pointType;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
}
