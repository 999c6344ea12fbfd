/*
 * Read-only track summary: id, name, start and end names, create time, state, and a friend's id,
 * name and icon. MyTrackAdapter reads one per row, treating state "1" as done and an end name of
 * "null" as empty.
 */
package com.melroto.model;

public class TrackInfo {
	private String createTime;
	private String endName;
	private String friendIcon;
	private String friendId;
	private String friendName;
	private String startName;
	private String state;
	private String trackId;
	private String trackName;

	public String getCreateTime() {
		return createTime;
	}
	public String getEndName() {
		return endName;
	}
	public String getFriendIcon() {
		return friendIcon;
	}
	public String getFriendId() {
		return friendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public String getStartName() {
		return startName;
	}
	public String getState() {
		return state;
	}
	public String getTrackId() {
		return trackId;
	}
	public String getTrackName() {
		return trackName;
	}
}
