/*
 * Part of the stand-in server (see StandInServer): the requests for messages, conversations and favourites.
 * Private messages are kept in `privateMsgs` {msgId, userId (sender), receiverId, msg, time}; system messages
 * in `sysMsgs` {msgId, senderId, userId (receiver), text, time}, written by Records' `focus`; @-mentions are
 * the blogs whose text holds "@" and the user's name; comments (`comments`) and favourites (`favorites`)
 * are stored by BlogRequests.
 */
package com.melroto.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageRequests {
	static void register(final StandInServer s) {
		s.on("privateMsgList", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				// one row per friend, with the latest message, newest conversation first
				List<String> friends = new ArrayList<String>();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : talk(s, r.get("userId"), null)) {
					String friend = String.valueOf(r.get("userId").equals(m.get("userId")) ? m.get("receiverId") : m.get("userId"));
					if (!friends.contains(friend)) {
						friends.add(friend);
						Map<String, Object> u = Records.user(s, friend);
						Map<String, Object> row = StandInServer.pick(m, "msg", "time");
						row.put("friendId", friend);
						row.put("friendName", Records.name(u));
						row.put("friendIconUrl", u == null ? "" : u.get("iconUrl"));
						row.put("attentionUser", Records.flag(Records.follows(s, r.get("userId"), friend)));
						rows.add(row);
					}
				}
				return StandInServer.json(rows);
			}
		});
		s.on("TalkMsgList", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> me = Records.user(s, r.get("userId")), friend = Records.user(s, r.get("friendId"));
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : talk(s, r.get("userId"), r.get("friendId"))) {
					list.add(StandInServer.pick(m, "msgId", "userId", "msg", "time"));
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("list", list);
				info.put("currentNickname", Records.name(me));
				info.put("friendNickname", Records.name(friend));
				info.put("currentIconUrl", me == null ? "" : me.get("iconUrl"));
				info.put("friendIconUrl", friend == null ? "" : friend.get("iconUrl"));
				return StandInServer.json(info);
			}
		});
		s.on("delete_talkList", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				int n = s.remove("privateMsgs", "userId", r.get("userId"), "receiverId", r.get("friendId"))
						+ s.remove("privateMsgs", "userId", r.get("friendId"), "receiverId", r.get("userId"));
				return Records.flag(n > 0);
			}
		});
		s.on("delete_talkItem", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.remove("privateMsgs", "msgId", r.get("msgId")) > 0);
			}
		});
		s.on("isfans_ofeach", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(Records.follows(s, r.get("userId"), r.get("targetId"))
						&& Records.follows(s, r.get("targetId"), r.get("userId")));
			}
		});
		s.on("sendMsg", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				String text = r.decoded("text");
				if (Records.user(s, r.get("userId")) == null || Records.user(s, r.get("receiverId")) == null
						|| text.trim().length() == 0) {
					return "0";
				}
				s.add("privateMsgs", "msgId", s.nextId(), "userId", r.get("userId"), "receiverId", r.get("receiverId"),
						"msg", text, "time", StandInServer.now());
				return "1";
			}
		});
		s.on("atMineMsgAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				String at = "@" + Records.name(Records.user(s, r.get("userId")));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : Records.blogs(s)) {
					if (String.valueOf(b.get("text")).contains(at)) {
						Map<String, Object> m = Records.microBlog(s, b, r.get("userId"));
						if (!m.containsKey("parent")) {
							m.put("parentId", ""); // the @-me row quotes a parent only when parentId is set
						}
						rows.add(m);
					}
				}
				return StandInServer.json(StandInServer.page(rows, r));
			}
		});
		s.on("myCommentMsgAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : Records.newest(s.find("comments"))) {
					Map<String, Object> blog = s.first("blogs", "blogId", c.get("blogId"), "ownerId", r.get("userId"));
					if (blog != null) {
						Map<String, Object> u = Records.user(s, c.get("userId"));
						Map<String, Object> row = StandInServer.pick(c, "text");
						row.put("time", c.get("publishTime"));
						row.put("name", Records.name(u));
						row.put("iconUrl", u == null ? "" : u.get("iconUrl"));
						row.put("orginText", blog.get("text"));
						rows.add(row);
					}
				}
				return StandInServer.json(StandInServer.page(rows, r));
			}
		});
		s.on("systemMsgViewAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : s.find("sysMsgs", "userId", r.get("userId"))) {
					Map<String, Object> row = StandInServer.pick(m, "msgId", "text", "time");
					row.put("nickName", Records.name(Records.user(s, m.get("senderId"))));
					rows.add(0, row);
				}
				return StandInServer.json(StandInServer.page(rows, r));
			}
		});
		s.on("deleteSysMsgAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.remove("sysMsgs", "msgId", r.get("msgId")) > 0);
			}
		});
		s.on("favoriteUrl", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : s.find("favorites", "userId", r.get("userId"))) {
					Map<String, Object> blog = s.first("blogs", "blogId", f.get("blogId"));
					if (blog != null) {
						Map<String, Object> m = Records.microBlog(s, blog, r.get("userId"));
						m.put("authorId", m.get("ownerId"));
						rows.add(0, m);
					}
				}
				return StandInServer.json(StandInServer.page(rows, r));
			}
		});
		s.on("delete_favorite", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.remove("favorites", "userId", r.get("userId"), "blogId", r.get("blogId")) > 0);
			}
		});
	}

	/** The private messages of a user with one friend, or with anyone when friendId is null; newest first. */
	static List<Map<String, Object>> talk(StandInServer s, String userId, String friendId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : s.find("privateMsgs")) {
			if (userId.equals(m.get("userId")) && (friendId == null || friendId.equals(m.get("receiverId")))
					|| userId.equals(m.get("receiverId")) && (friendId == null || friendId.equals(m.get("userId")))) {
				list.add(0, m);
			}
		}
		return list;
	}
}
