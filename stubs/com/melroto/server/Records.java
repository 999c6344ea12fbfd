/*
 * Part of the stand-in server (see StandInServer): the records that several groups of requests
 * share (users, follows, map points, blogs, comments), and the requests on them that several screens send.
 * A record's keys are the property names of the app's beans, so a record or a part of it is
 * written out as the JSON that JSONUtil reads.
 */
package com.melroto.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Records {
	static final String BASE = "http://127.0.0.1:" + StandInServer.PORT + "/melroto";

	static void register(final StandInServer s) {
		s.on("focus", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (user(s, r.get("userId")) == null || user(s, r.get("targetId")) == null) {
					return "0";
				}
				if (!follows(s, r.get("userId"), r.get("targetId"))) {
					s.add("follows", "userId", r.get("userId"), "targetId", r.get("targetId"));
					s.add("sysMsgs", "msgId", s.nextId(), "senderId", r.get("userId"), "userId", r.get("targetId"),
							"text", "关注了你", "time", StandInServer.now()); // a system message to the one followed
				}
				return "1";
			}
		});
		s.on("deleteFocus", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return s.remove("follows", "userId", r.get("userId"), "targetId", r.get("targetId")) > 0 ? "1" : "0";
			}
		});
		s.on("getpointblog", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> blog = s.first("blogs", "blogId", r.get("blogId"));
				Map<String, Object> point = blog == null ? null : s.first("points", "pointId", blog.get("pointId"));
				return point == null ? "" : StandInServer.json(StandInServer.pick(point, "x", "y"));
			}
		});
	}

	// ---- users ----

	static Map<String, Object> user(StandInServer s, Object id) {
		return s.first("users", "id", id);
	}

	/** A new, activated user with the UserInfo properties. */
	static Map<String, Object> addUser(StandInServer s, String loginName, String password, String email) {
		return s.add("users", "id", s.nextId(), "loginName", loginName, "password", password, "email", email,
				"nickName", "", "sex", "", "birthday", "", "iconUrl", "", "mobile", "", "sync", "是",
				"realName", "", "blogAddress", "", "qq", "", "msn", "", "activated", "1",
				"regDate", StandInServer.now().substring(0, 10), "address", "");
	}

	/** The name a user shows: the nickname, or else the login name. */
	static String name(Map<String, Object> user) {
		if (user == null) {
			return "";
		}
		String nick = String.valueOf(user.get("nickName"));
		return nick.length() > 0 ? nick : String.valueOf(user.get("loginName"));
	}

	/** How many users and points the user follows, their blogs and their fans. */
	static Map<String, Object> counts(StandInServer s, Object userId) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("userCount", String.valueOf(s.find("follows", "userId", userId).size()));
		c.put("pointCount", String.valueOf(s.find("pointFollows", "userId", userId).size()));
		c.put("blogCount", String.valueOf(s.find("blogs", "ownerId", userId).size()));
		c.put("fansCount", String.valueOf(s.find("follows", "targetId", userId).size()));
		return c;
	}

	static boolean follows(StandInServer s, Object userId, Object targetId) {
		return s.first("follows", "userId", userId, "targetId", targetId) != null;
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** The list reversed in place, so that the newest record comes first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> list) {
		Collections.reverse(list);
		return list;
	}

	/** Comments as rows of their text, time and the commenter's nickName, newest first: a page of them, or "0" if there are none. */
	static String comments(StandInServer s, StandInServer.Request r, List<Map<String, Object>> comments, String time) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : newest(comments)) {
			Map<String, Object> row = StandInServer.pick(c, "text", time);
			row.put("nickName", name(user(s, c.get("userId"))));
			rows.add(row);
		}
		return rows.isEmpty() ? "0" : StandInServer.json(StandInServer.page(rows, r));
	}

	// ---- map points and blogs ----

	/** A map point at x (longitude) and y (latitude), in degrees as text. */
	static Map<String, Object> addPoint(StandInServer s, String x, String y, String pointName, String pointType) {
		return s.add("points", "pointId", s.nextId(), "pointName", pointName, "pointType", pointType, "x", x, "y",
				y);
	}

	/** A blog at a point; parentId is "0" for an original post, else the forwarded blog's id. */
	static Map<String, Object> addBlog(StandInServer s, String ownerId, String pointId, String title, String text,
			String imgUrl, String parentId) {
		return s.add("blogs", "blogId", s.nextId(), "pointId", pointId, "ownerId", ownerId, "title", title,
				"text", text, "time", StandInServer.now(), "img", flag(imgUrl.length() > 0), "imgUrl", imgUrl,
				"parentId", parentId, "visible", "1");
	}

	/** The blogs matching the pairs, newest first. */
	static List<Map<String, Object>> blogs(StandInServer s, Object... pairs) {
		return newest(s.find("blogs", pairs));
	}

	/**
	 * A blog as a MicroBlog seen by a viewer: its own properties, the author's name and icon,
	 * whether the viewer follows the author, and the forwarded blog under "parent".
	 */
	static Map<String, Object> microBlog(StandInServer s, Map<String, Object> blog, Object viewerId) {
		Map<String, Object> out = StandInServer.pick(blog, "blogId", "pointId", "ownerId", "title", "text", "time",
				"img", "imgUrl", "parentId");
		Map<String, Object> owner = user(s, blog.get("ownerId"));
		out.put("name", name(owner));
		out.put("iconUrl", owner == null ? "" : owner.get("iconUrl"));
		out.put("attentionUser", flag(follows(s, viewerId, blog.get("ownerId"))));
		Map<String, Object> parent = s.first("blogs", "blogId", blog.get("parentId"));
		if (parent != null) {
			Map<String, Object> p = StandInServer.pick(parent, "time", "title", "text", "img", "imgUrl");
			p.put("name", name(user(s, parent.get("ownerId"))));
			p.put("parentBlogId", parent.get("blogId"));
			out.put("parent", p);
		}
		return out;
	}

	static List<Map<String, Object>> microBlogs(StandInServer s, List<Map<String, Object>> blogs, Object viewerId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : blogs) {
			out.add(microBlog(s, b, viewerId));
		}
		return out;
	}

	/** The user follows the map point ("pointFollows": userId, pointId), once. */
	static void followPoint(StandInServer s, Object userId, Object pointId) {
		if (s.first("pointFollows", "userId", userId, "pointId", pointId) == null) {
			s.add("pointFollows", "userId", userId, "pointId", pointId);
		}
	}
}
