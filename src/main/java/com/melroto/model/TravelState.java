/*
 * Pairs a track id with a flag value, both kept as unchecked strings that are null until set.
 */
package com.melroto.model;

public class TravelState {
	private String traid;
	private String traflag;
	public String getTraflag() {
		return traflag;
	}
	public void setTraflag(String traflag) {
		this.traflag = traflag;
	}
	public String getTraid() {
		return traid;
	}
	public void setTraid(String traid) {
		this.traid = traid;
	}
	
}
