/*
 * Stand-in for com.tencent.weibo.beans.QParameter of the Tencent weibo SDK (served by no
 * registry): one request parameter, ordered by name and then value as OAuth 1.0 signing needs.
 */
package com.tencent.weibo.beans;

public class QParameter implements Comparable<QParameter> {
	private final String name;
	private final String value;

	public QParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int compareTo(QParameter o) {
		int c = name.compareTo(o.name);
		return c != 0 ? c : value.compareTo(o.value);
	}
}
