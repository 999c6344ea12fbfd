/*
 * Mutable profile record with a getter and a setter for every field: id, login name, nickname,
 * real name, sex, birthday, email, mobile, qq, msn, blog address, icon address and sync. Every
 * field is a String and starts null; nothing is checked or converted here, so formats such as
 * birthday or sex are whatever the caller stored.
 */
package com.melroto.model;

import java.io.Serializable;

/**
 * Serializable with only String fields, so a whole UserInfo can be serialized and read back with
 * the same field values.
 */
public class UserInfo implements Serializable {
	private String birthday;
	private String blogAddress;
	private String email;
	private String iconUrl;
	private String id;
	private String loginName;
	private String mobile;
	private String msn;
	private String nickName;
	private String qq;
	private String realName;
	private String sex;
	/**
	 * Kept as a String like the rest, so what a sync value means is up to the code that reads it.
	 */
	private String sync;

	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getBlogAddress() {
		return blogAddress;
	}
	public void setBlogAddress(String blogAddress) {
		this.blogAddress = blogAddress;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMsn() {
		return msn;
	}
	public void setMsn(String msn) {
		this.msn = msn;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSync() {
		return sync;
	}
	public void setSync(String sync) {
		this.sync = sync;
	}
}
