package com.melroto.server;

import java.util.Map;

/** Gives tests the stand-in server's shared records (package-private there). */
public class TestData {
	public static Map<String, Object> addUser(StandInServer s, String loginName, String password, String email) {
		return Records.addUser(s, loginName, password, email);
	}

	public static Map<String, Object> addPoint(StandInServer s, String x, String y, String pointName) {
		return Records.addPoint(s, x, y, pointName, "1");
	}

	public static Map<String, Object> addBlog(StandInServer s, Object ownerId, Object pointId, String title,
			String text) {
		return Records.addBlog(s, String.valueOf(ownerId), String.valueOf(pointId), title, text, "", "0");
	}
}
