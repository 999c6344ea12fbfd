/*
 * Plain holder of six string values: a private flag, a comment flag and four recom entries. Each
 * has a getter and setter with no checks or defaults, so every field starts as null until set.
 */
package com.melroto.model;

public class MyParams {
	private String privateFlag;
	private String commentFlag;
	private String recom;
	private String recom2;
	private String recom3;
	private String recom4;

	public String getCommentFlag() {
		return commentFlag;
	}

	public void setCommentFlag(String commentFlag) {
		this.commentFlag = commentFlag;
	}

	public String getPrivateFlag() {
		return privateFlag;
	}

	public void setPrivateFlag(String privateFlag) {
		this.privateFlag = privateFlag;
	}

	public String getRecom() {
		return recom;
	}

	public void setRecom(String recom) {
		this.recom = recom;
	}

	public String getRecom2() {
		return recom2;
	}

	public void setRecom2(String recom2) {
		this.recom2 = recom2;
	}

	public String getRecom3() {
		return recom3;
	}

	public void setRecom3(String recom3) {
		this.recom3 = recom3;
	}

	public String getRecom4() {
		return recom4;
	}

	public void setRecom4(String recom4) {
		this.recom4 = recom4;
	}

}
