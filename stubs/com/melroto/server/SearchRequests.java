/*
 * Part of the stand-in server (see StandInServer): the requests for friend and blog search.
 * A user's address for the address filter is kept as the codes of city.xml under "province" and "city";
 * "sex" is the text the app saves (男, 女).
 */
package com.melroto.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SearchRequests {
	static void register(final StandInServer s) {
		// the users the filter paramOne finds for the key (1 name, 2 a place they wrote at, 3 such a business
		// place, 4 a word in their blogs, 5 name and address: paramProvince, paramCity, paramSex 1 男 0 女 -1 any),
		// a page of FriendInfo rows as the viewer userId sees them; "0" when the page is empty
		s.on("searchFriend", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				String key = r.decoded("key").toLowerCase();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : s.find("users")) {
					if (finds(s, u, r.getInt("paramOne", 1), key, r)) {
						rows.add(friend(s, u, r.get("userId")));
					}
				}
				rows = StandInServer.page(rows, r);
				return rows.isEmpty() ? "0" : StandInServer.json(rows);
			}
		});
		// blogs whose title or text holds the key, newest first, as MicroBlogs for the viewer userId; "0" when none
		s.on("searchBlog", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				String key = r.decoded("key").toLowerCase();
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : Records.blogs(s)) {
					if (has(b.get("title"), key) || has(b.get("text"), key)) {
						found.add(b);
					}
				}
				found = StandInServer.page(found, r);
				return found.isEmpty() ? "0" : StandInServer.json(Records.microBlogs(s, found, r.get("userId")));
			}
		});
	}

	static boolean has(Object text, String key) {
		return String.valueOf(text).toLowerCase().contains(key);
	}

	static boolean finds(StandInServer s, Map<String, Object> u, int filter, String key, StandInServer.Request r) {
		if (filter == 1 || filter == 5) {
			String sex = r.get("paramSex");
			return has(Records.name(u), key) && (filter == 1 || r.get("paramProvince").equals(u.get("province"))
					&& r.get("paramCity").equals(u.get("city"))
					&& ("-1".equals(sex) || u.get("sex").equals("1".equals(sex) ? "男" : "女")));
		}
		for (Map<String, Object> b : s.find("blogs", "ownerId", u.get("id"))) {
			Map<String, Object> p = s.first("points", "pointId", b.get("pointId"));
			if (filter == 4 ? has(b.get("text"), key) : p != null && has(p.get("pointName"), key)
					&& (filter == 2 || "2".equals(p.get("pointType")))) {
				return true;
			}
		}
		return false;
	}

	/** A user as a FriendInfo row: the user's counts, and whether the viewer follows the user. */
	static Map<String, Object> friend(StandInServer s, Map<String, Object> u, String viewerId) {
		Object id = u.get("id");
		Map<String, Object> f = Records.counts(s, id);
		f.put("userId", id);
		f.put("name", Records.name(u));
		f.put("iconUrl", u.get("iconUrl"));
		f.put("attention", Records.flag(Records.follows(s, viewerId, id)));
		return f;
	}
}
