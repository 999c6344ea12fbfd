/*
 * Part of the stand-in server (see StandInServer): the requests for writing, viewing, forwarding, commenting, favouriting and deleting blogs; following users.
 * Comments are records of "comments" (commentId, blogId, userId, text, publishTime), favourites of "favorites" (userId, blogId).
 */
package com.melroto.server;

import java.util.Map;

class BlogRequests {
	/** The largest picture a post may carry, in bytes (the app's ApplicationContext.IMAGESIZE KB). */
	static final int MAX_IMAGE = 1024 * 1024;

	static void register(final StandInServer s) {
		s.on("newWeiBo", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				String refused = refusal(s, r);
				if (refused == null && s.first("points", "pointId", r.get("pointId")) == null) {
					refused = "0";
				}
				return refused != null ? refused : post(s, r, r.get("pointId"));
			}
		});
		s.on("newPointWeiBo", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				String refused = refusal(s, r);
				if (refused == null && (r.get("x").length() == 0 || r.get("y").length() == 0)) {
					refused = "0";
				}
				return refused != null ? refused
						: post(s, r, Records.addPoint(s, r.get("x"), r.get("y"), r.get("title"), "1").get("pointId"));
			}
		});
		s.on("favoriteWeiBoAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null || s.first("blogs", "blogId", r.get("blogId")) == null) {
					return "0";
				}
				if (s.first("favorites", "userId", r.get("userId"), "blogId", r.get("blogId")) != null) {
					return "2"; // already a favourite
				}
				s.add("favorites", "userId", r.get("userId"), "blogId", r.get("blogId"));
				return "1";
			}
		});
		s.on("deleteBlogAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.remove("blogs", "blogId", r.get("blogId")) > 0);
			}
		});
		s.on("forwardWeiBo", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null || !forward(s, r.get("userId"), r.get("blogId"), r.get("text"))) {
					return "0";
				}
				// "also comment": the forwarded blogs named in commentBlogId get the text as a comment
				for (String id : r.get("commentBlogId").split(",")) {
					if (s.first("blogs", "blogId", id) != null) {
						comment(s, id, r.get("userId"), r.get("text"));
					}
				}
				return "1";
			}
		});
		s.on("commentWeiBo", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null || s.first("blogs", "blogId", r.get("blogId")) == null) {
					return "0";
				}
				comment(s, r.get("blogId"), r.get("userId"), r.get("text"));
				// "also forward": the original blog is forwarded with the comment before the quoted relayText
				if (r.get("originBlogId").length() > 0) {
					forward(s, r.get("userId"), r.get("originBlogId"), r.get("text") + "//" + r.get("relayText"));
				}
				return "1";
			}
		});
		s.on("commentList", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.comments(s, r, s.find("comments", "blogId", r.get("blogId")), "publishTime");
			}
		});
	}

	/** Why a new post is refused: "0" for an unknown user or no text, "2" for a picture over MAX_IMAGE; null if it is not. */
	static String refusal(StandInServer s, StandInServer.Request r) {
		if (Records.user(s, r.get("userId")) == null || r.get("text").trim().length() == 0) {
			return "0";
		}
		byte[] img = r.data.get("img");
		return img != null && img.length > MAX_IMAGE ? "2" : null;
	}

	/** Stores the post at the point with its picture (served back under the base), and the point follow if asked. */
	static String post(StandInServer s, StandInServer.Request r, Object pointId) {
		String img = s.keepUpload(r, "img");
		Map<String, Object> blog = Records.addBlog(s, r.get("userId"), String.valueOf(pointId), r.get("title"),
				r.get("text"), img.length() > 0 ? Records.BASE + img : "", "0");
		blog.put("visible", r.get("visible"));
		if ("1".equals(r.get("attention"))) {
			Records.followPoint(s, r.get("userId"), pointId);
		}
		return "1";
	}

	/** A new blog of the user forwarding the blog, at its point; false if there is no such blog. */
	static boolean forward(StandInServer s, String userId, String blogId, String text) {
		Map<String, Object> parent = s.first("blogs", "blogId", blogId);
		if (parent != null) {
			Records.addBlog(s, userId, String.valueOf(parent.get("pointId")), String.valueOf(parent.get("title")), text,
					"", blogId);
		}
		return parent != null;
	}

	static void comment(StandInServer s, Object blogId, String userId, String text) {
		s.add("comments", "commentId", s.nextId(), "blogId", blogId, "userId", userId, "text", text, "publishTime",
				StandInServer.now());
	}
}
