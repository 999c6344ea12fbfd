/*
 * Mutable track record: id, name, owner userId, nickname and icon address, start and end names,
 * create time and state, plus a list of TravelGeoPoint items. Every field has a getter and a
 * setter; unlike TrackInfo, it carries the points themselves.
 */
package com.melroto.model;

import java.util.ArrayList;

public class TravelBean {
	private String createTime;
	private String endName;
	private String friendIconUrl;
	private String nickname;
	private String startName;
	private String state;
	/**
	 * Starts as an empty list, so a new bean can take points at once. getTraPointLst returns this
	 * list itself, not a copy.
	 */
	private ArrayList<TravelGeoPoint> traPointLst = new ArrayList<TravelGeoPoint>();
	private String trackId;
	private String trackName;
	private String userId;

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getEndName() {
		return endName;
	}
	public void setEndName(String endName) {
		this.endName = endName;
	}
	public String getFriendIconUrl() {
		return friendIconUrl;
	}
	public void setFriendIconUrl(String friendIconUrl) {
		this.friendIconUrl = friendIconUrl;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getStartName() {
		return startName;
	}
	public void setStartName(String startName) {
		this.startName = startName;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public ArrayList<TravelGeoPoint> getTraPointLst() {
		return traPointLst;
	}
	/**
	 * Replaces the stored list with the caller's own object. Passing null makes getTraPointLst
	 * return null afterwards.
	 */
	public void setTraPointLst(ArrayList<TravelGeoPoint> traPointLst) {
		this.traPointLst = traPointLst;
	}
	public String getTrackId() {
		return trackId;
	}
	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}
	public String getTrackName() {
		return trackName;
	}
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
