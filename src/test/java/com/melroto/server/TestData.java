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

	/** A blog with a picture address (or "") forwarding the blog parentId ("0" for none). */
	public static Map<String, Object> addBlog(StandInServer s, Object ownerId, Object pointId, String text,
			String imgUrl, Object parentId) {
		return Records.addBlog(s, String.valueOf(ownerId), String.valueOf(pointId), "天安门", text, imgUrl,
				String.valueOf(parentId));
	}

	/** A picture kept by the server as if uploaded; returns its address. */
	public static String addPicture(StandInServer s, byte[] png) {
		StandInServer.Request r = new StandInServer.Request();
		r.files.put("img", "p.png");
		r.data.put("img", png);
		return Records.BASE + s.keepUpload(r, "img");
	}

	/** The blog as the MicroBlog JSON the lists get for the viewer. */
	public static String microBlog(StandInServer s, Map<String, Object> blog, Object viewerId) {
		return StandInServer.json(Records.microBlog(s, blog, viewerId));
	}
}
