/*
 * A named entry with a value and a list of City children; toString returns name, so it returns
 * null while no name is set.
 */
package com.melroto.model;

import java.util.List;

public class Provice {
	/**
	 * setChild stores the given list itself and getChild returns it, so changes made through
	 * either show in both. It is null until set.
	 */
	private List<City> child;
	private String name;
	private String value;

	public List<City> getChild() {
		return child;
	}
	public void setChild(List<City> child) {
		this.child = child;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/** 省名,搜索框里显示的就是它 */
	public String toString() {
		return name;
	}
}
