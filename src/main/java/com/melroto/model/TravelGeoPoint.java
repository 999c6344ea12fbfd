/*
 * Mutable record of one point on a track: its own id, the track id in traid, a type, an x/y
 * position as Strings, site, text, a file address, create time, and a friend's id, nickname and
 * icon address. It is Serializable with only String fields, so a point, or an ArrayList of points,
 * can be passed whole through serialization.
 */
package com.melroto.model;

import java.io.Serializable;

public class TravelGeoPoint implements Serializable {
	private String createTime;
	private String fileUrl;
	private String friendID;
	private String friendIconUrl;
	private String nickName;
	private String site;
	private String text;
	private String trackPointId;
	private String traid;
	/**
	 * No value for type is checked here; whatever the caller stores is kept and returned as is.
	 */
	private String type;
	/**
	 * Coordinates are text, so any numeric use needs a parse, and a non-numeric string fails only
	 * at that point.
	 */
	private String x;
	private String y;

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getFriendID() {
		return friendID;
	}
	public void setFriendID(String friendID) {
		this.friendID = friendID;
	}
	public String getFriendIconUrl() {
		return friendIconUrl;
	}
	public void setFriendIconUrl(String friendIconUrl) {
		this.friendIconUrl = friendIconUrl;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTrackPointId() {
		return trackPointId;
	}
	public void setTrackPointId(String trackPointId) {
		this.trackPointId = trackPointId;
	}
	public String getTraid() {
		return traid;
	}
	public void setTraid(String traid) {
		this.traid = traid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
}
