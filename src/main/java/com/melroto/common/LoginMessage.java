/*
 * Copies a UserInfo to and from the private preferences file "melroto", one string key per field.
 * setCurrentUserInfo writes the fields in a single edit and getCurrentUserInfo rebuilds a fresh
 * UserInfo from them, so each field's key must be spelled the same in both methods. A shared
 * static int flag sits alongside.
 */
package com.melroto.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.melroto.model.UserInfo;

/**
 * Stores the current user's profile in the private preferences file "melroto", with one string per
 * field.
 */
public class LoginMessage {

	/**
	 * Each call builds a new UserInfo; keys that were never saved come back as "", except sync.
	 */
	public static UserInfo getCurrentUserInfo(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"melroto", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("loginName", "");
		String password = sharedPreferences.getString("password", "");
		String email = sharedPreferences.getString("email", "");
		String birthday = sharedPreferences.getString("birthday", "");
		String iconUrl = sharedPreferences.getString("iconUrl", "");
		String mobile = sharedPreferences.getString("mobile", "");
		String nickName = sharedPreferences.getString("nickName", "");
		String sex = sharedPreferences.getString("sex", "");
		// Unlike the other fields, sync defaults to "是" rather than "" when never saved.
		String sync = sharedPreferences.getString("sync", "是");
		String externalBlog = sharedPreferences.getString("externalBlog", "");
		String realName = sharedPreferences.getString("realName", "");
		String blogAddress = sharedPreferences.getString("blogAddress", "");
		String qqNum = sharedPreferences.getString("qq", "");
		String msnNum = sharedPreferences.getString("msn", "");
		String id = sharedPreferences.getString("id", "");

		UserInfo currentUserInfo = new UserInfo();
		currentUserInfo.setLoginName(user);
		currentUserInfo.setBirthday(birthday);
		currentUserInfo.setEmail(email);
		currentUserInfo.setIconUrl(iconUrl);
		currentUserInfo.setMobile(mobile);
		currentUserInfo.setNickName(nickName);
		currentUserInfo.setSex(sex);
		currentUserInfo.setSync(sync);
		currentUserInfo.setId(id);
		currentUserInfo.setBlogAddress(blogAddress);
		currentUserInfo.setRealName(realName);
		currentUserInfo.setQq(qqNum);
		currentUserInfo.setMsn(msnNum);

		return currentUserInfo;
	}

	/**
	 * Writes the same 13 keys that getCurrentUserInfo copies onto its result, so a save followed
	 * by a load carries those fields over.
	 */
	static public void setCurrentUserInfo(Context context,
			UserInfo currentUserInfo) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"melroto", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// SharedPreferences treats putString with a null value like remove(), so a null field
		// reads back as its default ("" or, for sync, "是").
		editor.putString("loginName", currentUserInfo.getLoginName());
		editor.putString("id", currentUserInfo.getId());
		editor.putString("email", currentUserInfo.getEmail());
		editor.putString("birthday", currentUserInfo.getBirthday());
		editor.putString("iconUrl", currentUserInfo.getIconUrl());
		editor.putString("mobile", currentUserInfo.getMobile());
		editor.putString("nickName", currentUserInfo.getNickName());
		editor.putString("sex", currentUserInfo.getSex());
		editor.putString("sync", currentUserInfo.getSync());
		editor.putString("realName", currentUserInfo.getRealName());
		editor.putString("blogAddress", currentUserInfo.getBlogAddress());
		editor.putString("qq", currentUserInfo.getQq());
		editor.putString("msn", currentUserInfo.getMsn());

		// commit() applies every put of this edit together and writes synchronously before
		// returning.
		editor.commit();
	}

	 /**
	  * Public mutable static shared by all callers; it starts at 0 and is never changed within
	  * this class.
	  */
	 static public int flag = 0;
	
	
}
