/*
 * Part of the stand-in server (see StandInServer): the requests for blog points on the map, travel tracks and track points.
 * Tracks are records of "tracks" (trackId, userId, trackName, startName, endName, state "0" open / "1" ended, createTime),
 * their points of "trackPoints" (trackPointId, trackId, x, y, site, text, type, fileUrl, createTime), and the comments on
 * a point of "trackComments" (trackPointId, userId, text, createTime).
 */
package com.melroto.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MapRequests {
	/** The largest photo or sound of a track point, in bytes; a video may be ten times as large. */
	static final int MAX_MEDIA = 1024 * 1024;

	static void register(final StandInServer s) {
		s.on("blogPointListAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				double south = num(r.get("boundsSouthWestLat")), west = num(r.get("boundsSouthWestLng"));
				double north = num(r.get("boundsNorthEastLat")), east = num(r.get("boundsNorthEastLng"));
				int users = r.getInt("userCount", 20), shops = r.getInt("shopCount", 20);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : s.find("points")) {
					double x = num(p.get("x")), y = num(p.get("y"));
					boolean person = "1".equals(p.get("pointType"));
					if (y >= south && y <= north && x >= west && x <= east && s.first("blogs", "pointId", p.get("pointId")) != null
							&& (person ? users-- > 0 : shops-- > 0)) {
						out.add(StandInServer.pick(p, "pointId", "pointName", "pointType", "x", "y"));
					}
				}
				return StandInServer.json(out);
			}
		});
		s.on("lastBlogAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> blogs = Records.blogs(s, "pointId", r.get("pointId"));
				if (blogs.isEmpty()) {
					return "0";
				}
				Map<String, Object> owner = Records.user(s, blogs.get(0).get("ownerId"));
				String text = String.valueOf(blogs.get(0).get("text"));
				Map<String, Object> last = StandInServer.pick(owner, "iconUrl");
				last.put("name", Records.name(owner));
				last.put("text", text.substring(0, Math.min(text.length(), r.getInt("length", text.length()))));
				return StandInServer.json(last);
			}
		});
		s.on("weibolistAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("attentionPoint",
						Records.flag(s.first("pointFollows", "userId", r.get("userId"), "pointId", r.get("pointId")) != null));
				info.put("blogList", Records.microBlogs(s,
						StandInServer.page(Records.blogs(s, "pointId", r.get("pointId")), r), r.get("userId")));
				return StandInServer.json(info);
			}
		});
		s.on("checkUnFinishTravel", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null) {
					return "-1";
				}
				Map<String, Object> open = s.first("tracks", "userId", r.get("userId"), "state", "0");
				return open == null ? "0" : StandInServer.json(open);
			}
		});
		s.on("getTraPointLst", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return s.first("tracks", "trackId", r.get("trackId"), "userId", r.get("userId")) == null ? "0"
						: StandInServer.json(s.find("trackPoints", "trackId", r.get("trackId")));
			}
		});
		s.on("addNewTravel", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null || r.decoded("trackName").length() == 0) {
					return "0";
				}
				return StandInServer.json(s.add("tracks", "trackId", s.nextId(), "userId", r.get("userId"), "trackName",
						r.decoded("trackName"), "startName", r.decoded("startName"), "endName", "", "state", "0",
						"createTime", StandInServer.now()));
			}
		});
		s.on("endTravel", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				Map<String, Object> track = s.first("tracks", "trackId", r.get("trackId"), "userId", r.get("userId"));
				if (track == null) {
					return "-1";
				}
				track.put("endName", r.decoded("endName"));
				track.put("state", "1");
				return StandInServer.json(StandInServer.pick(track, "trackId", "state"));
			}
		});
		s.on("recordTrackPointAction", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (s.first("tracks", "trackId", r.get("trackId"), "userId", r.get("userId"), "state", "0") == null
						|| r.get("text").trim().length() == 0) {
					return "0";
				}
				if (r.get("text").length() > 140) {
					return "3";
				}
				if (r.get("site").length() > 15) {
					return "4";
				}
				byte[] media = r.data.get("media");
				if (media != null && media.length > ("2".equals(r.get("type")) ? 10 * MAX_MEDIA : MAX_MEDIA)) {
					return "2";
				}
				String file = s.keepUpload(r, "media");
				return StandInServer.json(s.add("trackPoints", "trackPointId", s.nextId(), "trackId", r.get("trackId"),
						"x", r.get("x"), "y", r.get("y"), "site", r.get("site"), "text", r.get("text"), "type",
						r.get("type"), "fileUrl", file.length() > 0 ? Records.BASE + file : "", "createTime",
						StandInServer.now()));
			}
		});
		s.on("mytrack_url", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return tracks(s.find("tracks", "userId", r.get("userId")), s, r, false);
			}
		});
		s.on("friendtrack_url", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : s.find("tracks")) {
					if (Records.follows(s, r.get("userId"), t.get("userId"))) {
						all.add(t);
					}
				}
				return tracks(all, s, r, true);
			}
		});
		s.on("commentTrack", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				if (Records.user(s, r.get("userId")) == null || s.first("trackPoints", "trackPointId", r.get("trackPointId")) == null
						|| r.decoded("text").trim().length() == 0) {
					return "0";
				}
				s.add("trackComments", "trackPointId", r.get("trackPointId"), "userId", r.get("userId"), "text",
						r.decoded("text"), "createTime", StandInServer.now());
				return "1";
			}
		});
		s.on("commentListItem", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return Records.comments(s, r, s.find("trackComments", "trackPointId", r.get("trackPointId")), "createTime");
			}
		});
	}

	/** A page of the tracks, newest first, as TrackInfo rows (with the owner as the friend), or "0" if there are none at all. */
	static String tracks(List<Map<String, Object>> all, StandInServer s, StandInServer.Request r, boolean friends) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : StandInServer.page(Records.newest(all), r)) {
			Map<String, Object> row = StandInServer.pick(t, "trackId", "trackName", "startName", "endName", "state",
					"createTime");
			if (friends) {
				Map<String, Object> owner = Records.user(s, t.get("userId"));
				row.put("friendId", t.get("userId"));
				row.put("friendName", Records.name(owner));
				row.put("friendIcon", owner.get("iconUrl"));
			}
			rows.add(row);
		}
		return all.isEmpty() ? "0" : StandInServer.json(rows);
	}

	static double num(Object text) {
		try {
			return Double.parseDouble(String.valueOf(text));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
