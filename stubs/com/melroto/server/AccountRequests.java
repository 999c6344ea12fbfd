/*
 * Part of the stand-in server (see StandInServer): the requests for login, registration, password, settings and weibo-binding flags.
 * A reset password is "mailed" by storing the mail in the table "mails" (to, text).
 */
package com.melroto.server;

import java.util.Map;
import java.util.Random;

class AccountRequests {
	static void register(final StandInServer s) {
		// "0" wrong name or password, "2" not activated, else the user as UserInfo JSON
		s.on("login", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = s.first("users", "loginName", r.get("loginName"), "password", r.get("password"));
				if (u == null) {
					return "0";
				}
				return "1".equals(u.get("activated")) ? StandInServer.json(StandInServer.pick(u, "id", "loginName",
						"email", "nickName", "sex", "birthday", "iconUrl", "mobile", "sync", "realName", "blogAddress",
						"qq", "msn")) : "2";
			}
		});
		// "1" registered, "2" the name is taken
		s.on("register", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (s.first("users", "loginName", r.get("loginName")) != null) {
					return "2";
				}
				Records.addUser(s, r.get("loginName"), r.get("password"), r.get("email"));
				return "1";
			}
		});
		s.on("checkUserExist", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.flag(s.first("users", "loginName", r.get("loginName")) != null);
			}
		});
		// "1" a new password was mailed, "2" the e-mail is not the user's, "0" no such user
		s.on("resetPassword", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = s.first("users", "loginName", r.get("loginName"));
				if (u == null) {
					return "0";
				}
				if (!r.get("email").equals(u.get("email"))) {
					return "2";
				}
				String password = "pw" + (100000 + new Random().nextInt(900000));
				u.put("password", password);
				s.add("mails", "to", u.get("email"), "text", u.get("loginName") + " 的新密码: " + password);
				return "1";
			}
		});
		s.on("syncBlog", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> u = Records.user(s, r.get("id"));
				if (u == null) {
					return "0";
				}
				u.put("sync", r.get("sync"));
				return "1";
			}
		});
		// a user's settings, MyParams' properties; a new user gets every kind of message and recommendation
		s.on("getparam", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> p = params(s, r.get("userId"));
				return p == null ? "0" : StandInServer.json(StandInServer.pick(p, NAMES));
			}
		});
		// stores the settings given, "1"; "0" no such user
		s.on("setparam", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> p = params(s, r.get("userId"));
				if (p == null) {
					return "0";
				}
				for (String n : NAMES) {
					if (r.params.containsKey(n)) {
						p.put(n, r.get(n));
					}
				}
				return "1";
			}
		});
	}

	static final String[] NAMES = { "commentFlag", "privateFlag", "recom", "recom2", "recom3", "recom4" };

	static Map<String, Object> params(StandInServer s, String userId) {
		if (Records.user(s, userId) == null) {
			return null;
		}
		Map<String, Object> p = s.first("params", "userId", userId);
		return p != null ? p : s.add("params", "userId", userId, "commentFlag", "0", "privateFlag", "0", "recom",
				"1", "recom2", "1", "recom3", "1", "recom4", "1");
	}
}
