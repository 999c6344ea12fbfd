/*
 * Part of the stand-in server (see StandInServer): the requests for blog lists, attention, fans and profiles.
 * Lists are newest first and paged by start/end; "userId" is the user whose list it is, "currentId" the viewer.
 */
package com.melroto.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ListRequests {
	static void register(final StandInServer s) {
		// a user's counts and a page of their blogs (MyWeiBoListInfo)
		s.on("myBlogList", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> out = Records.counts(s, r.get("userId"));
				out.put("attentionUser", Records.flag(Records.follows(s, r.get("currentId"), r.get("userId"))));
				out.put("blogList", Records.microBlogs(s,
						StandInServer.page(Records.blogs(s, "ownerId", r.get("userId")), r), r.get("currentId")));
				return StandInServer.json(out);
			}
		});
		// the points the user follows that have blogs, each with its newest blog; "[null]" when there are none
		s.on("attentionPointUrl", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : Records.newest(s.find("pointFollows", "userId", r.get("userId")))) {
					Map<String, Object> point = s.first("points", "pointId", f.get("pointId"));
					List<Map<String, Object>> blogs = Records.blogs(s, "pointId", f.get("pointId"));
					if (blogs.isEmpty()) {
						continue;
					}
					Map<String, Object> row = post(s, blogs.get(0), r.get("currentId"));
					row.put("authorId", row.remove("ownerId"));
					row.put("x", point.get("x"));
					row.put("y", point.get("y"));
					rows.add(row);
				}
				return rows.isEmpty() ? "[null]" : StandInServer.json(StandInServer.page(rows, r));
			}
		});
		// the blogs of the users the user follows; "[null]" when there are none
		s.on("attentionFriendUrl", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : Records.blogs(s)) {
					if (Records.follows(s, r.get("userId"), b.get("ownerId"))) {
						Map<String, Object> row = post(s, b, r.get("currentId"));
						row.put("friendId", row.remove("ownerId"));
						rows.add(row);
					}
				}
				return rows.isEmpty() ? "[null]" : StandInServer.json(StandInServer.page(rows, r));
			}
		});
		// the user's fans (FansInfo) with each one's newest blog; "0" when there are none
		s.on("fansUrl", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : Records.newest(s.find("follows", "targetId", r.get("userId")))) {
					Map<String, Object> fan = Records.user(s, f.get("userId"));
					List<Map<String, Object>> blogs = Records.blogs(s, "ownerId", f.get("userId"));
					Map<String, Object> row = blogs.isEmpty() ? new LinkedHashMap<String, Object>()
							: StandInServer.pick(blogs.get(0), "blogId", "pointId", "title", "time", "text");
					row.put("fansId", fan.get("id"));
					row.put("fans", Records.name(fan));
					row.put("iconUrl", fan.get("iconUrl"));
					row.put("attentionUser", Records.flag(Records.follows(s, r.get("currentId"), fan.get("id"))));
					rows.add(row);
				}
				return rows.isEmpty() ? "0" : StandInServer.json(StandInServer.page(rows, r));
			}
		});
		s.on("delete_atteionPoint", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.remove("pointFollows", "userId", r.get("userId"), "pointId", r.get("pointId")) > 0);
			}
		});
		s.on("insert_atteionPoint", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null || s.first("points", "pointId", r.get("pointId")) == null) {
					return "0";
				}
				Records.followPoint(s, r.get("userId"), r.get("pointId"));
				return "1";
			}
		});
		// the fan stops following the user
		s.on("delete_fans", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.remove("follows", "userId", r.get("fansId"), "targetId", r.get("userId")) > 0);
			}
		});
		// a user's profile as a one-element list of PersonalDetailInfo; "" for no such user
		s.on("personalDetailAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = Records.user(s, r.get("userId"));
				if (u == null) {
					return "";
				}
				Map<String, Object> p = Records.counts(s, r.get("userId"));
				p.put("attentCount", p.remove("userCount"));
				p.put("name", Records.name(u));
				p.put("iconurl", u.get("iconUrl"));
				p.put("address", u.get("address"));
				p.put("regDate", u.get("regDate"));
				return "[" + StandInServer.json(p) + "]";
			}
		});
		// "1" another user has the nickname, "0" it is free
		s.on("checkNickName", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				for (Map<String, Object> u : s.find("users", "nickName", r.decoded("nickName"))) {
					if (!r.get("loginName").equals(u.get("loginName"))) {
						return "1";
					}
				}
				return "0";
			}
		});
		// "1" the picture became the avatar, "2" it is too big, "0" no such user or no picture
		s.on("editPersonalHeadImage", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = Records.user(s, r.get("id"));
				byte[] img = r.data.get("headerImage");
				if (u == null || img == null) {
					return "0";
				}
				if (img.length > BlogRequests.MAX_IMAGE) {
					return "2";
				}
				u.put("iconUrl", s.keepUpload(r, "headerImage"));
				return "1";
			}
		});
		s.on("editPersonalInfo", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = Records.user(s, r.get("id"));
				if (u == null) {
					return "0";
				}
				u.put("nickName", r.decoded("nickName"));
				u.put("sex", r.decoded("sex"));
				for (String n : new String[] { "email", "mobile", "birthday", "sync" }) {
					u.put(n, r.get(n));
				}
				return "1";
			}
		});
		// "1" changed, "2" wrong old password, "0" no such user
		s.on("editPassword", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = Records.user(s, r.get("id"));
				if (u == null) {
					return "0";
				}
				if (!r.get("oldPasswd").equals(u.get("password"))) {
					return "2";
				}
				u.put("password", r.get("password"));
				return "1";
			}
		});
	}

	/** A blog as a list row: its properties, the author's name and icon, and whether the viewer follows the author. */
	static Map<String, Object> post(StandInServer s, Map<String, Object> blog, Object viewerId) {
		Map<String, Object> row = Records.microBlog(s, blog, viewerId);
		row.remove("parent");
		return row;
	}
}
