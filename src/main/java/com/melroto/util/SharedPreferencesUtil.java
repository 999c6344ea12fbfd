/*
 * Keeps the names of bound weibo accounts and their access tokens in Android SharedPreferences. A
 * single shared instance holds currentUsername, which names the preferences file whose "weiboName"
 * entry lists the bound names joined by "_". Each weibo name is itself the name of a separate
 * preferences file that holds accessToken and accessTokenSecret. exitUser clears every file listed
 * in the myarray string array resource.
 */
package com.melroto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melroto.model.OAuth;
import com.melroto.view.R;

public class SharedPreferencesUtil {
	private static SharedPreferencesUtil sharedInstance;
	/**
	 * Names the preferences file that holds the weiboName list; after setCurrentUsername, later
	 * reads and writes go to the file for the new name.
	 */
	private String currentUsername="user";

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized SharedPreferencesUtil getInstance() {

		if (sharedInstance == null) {
			sharedInstance = new SharedPreferencesUtil();
		}
		return sharedInstance;
	}
	
	public void setWeiboOAuthInfo(String weiboName,OAuth currentOauth){
		
	}
	
	/**
	 * Example: with "a_b_c" stored, removing "b" replaces "b_" to give "a_c"; when only "a" is
	 * stored, removing "a" leaves "".
	 */
	public void removeUseredWeibo(Context mContext,String weiboName){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(currentUsername,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String mWeiboName=sharedPreferences.getString("weiboName", "");
		if ("".equals(mWeiboName)||mWeiboName==null) {
			editor.putString("weiboName", "");
		} else {
			String[] weiboArr=mWeiboName.split("_");
			if (weiboArr == null || weiboArr.length<=0) {
				
			} else {
				// With a single entry, the list is cleared only on an exact match.
				if (weiboArr.length==1) {
					if (weiboArr[0].equals(weiboName)) {
						mWeiboName="";
					}
				} else {
					mWeiboName=mWeiboName.replace(weiboName+"_", "").replace(weiboName, "");
				}
				
				editor.putString("weiboName", mWeiboName);
			}
			
		}
		editor.commit();
	}
	
	/**
	 * Appends "_" plus weiboName unless that name is already present. Example: with "a_b" stored,
	 * adding "c" stores "a_b_c", and adding "b" changes nothing.
	 */
	public void setUseredWeibo(Context mContext,String weiboName){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(currentUsername,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String mWeiboName=sharedPreferences.getString("weiboName", "");
		if ("".equals(mWeiboName)||mWeiboName==null) {
			editor.putString("weiboName", weiboName);
		} else {
			String[] weiboArr=mWeiboName.split("_");
			if (weiboArr == null || weiboArr.length<=0) {
				
			} else {
				for (int i = 0; i < weiboArr.length; i++) {
					String temp=weiboArr[i];
					if (temp !=null && !"".equals(temp.trim()) && weiboName != null) {
						// Returning here skips commit, so any put staged for an earlier
						// non-matching entry is dropped as well.
						if (temp.trim().equals(weiboName.trim())) {
							// already stored, leave the preferences untouched
							return;
						} else {
							
							// Each non-matching entry stages the same value, so repeated puts
							// leave a single appended copy.
							editor.putString("weiboName", mWeiboName+"_"+weiboName);
						}
					}
					
				}
			}
			
		}
		editor.commit();
	}
	
	
	/**
	 * Returns the "_"-joined names, or "" when none are stored.
	 */
	public String getUserdWeibo(Context mContext){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(currentUsername,
				Context.MODE_PRIVATE);
		String weiboString=sharedPreferences.getString("weiboName", "");
		return weiboString;
	}
	
	/**
	 * The file takes the weibo's name, so each account's tokens are kept apart.
	 */
	public void setTokenAndSecret(Context mContext,String weiboName,String acessToken,String accessTokenSecret){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(weiboName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("accessToken", acessToken);
		editor.putString("accessTokenSecret", accessTokenSecret);
		editor.commit();
	}

	/**
	 * Clears every key in that weibo's file, not just the two tokens.
	 */
	public void removeTokenAndSecret(Context mContext,String weiboName) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(weiboName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Clears each preferences file named in R.array.myarray; null or empty entries are skipped.
	 */
	public void exitUser(Context mContext){
		String[] myArray = mContext.getResources().getStringArray(R.array.myarray);
		for (int i = 0; i < myArray.length; i++) {
			if (myArray[i]==null||"".equals(myArray[i])) {
				continue;
			}
			
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(myArray[i],
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		}
	}

	/**
	 * The object from OAuth.getInstance() is cleared and refilled with the app key and secret from
	 * ConfigUtil plus the stored tokens, which default to "" when absent.
	 */
	public OAuth getAttribute(Context mContext,String weiboName) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(weiboName,
				Context.MODE_PRIVATE);
		OAuth oauth=OAuth.getInstance();
		oauth.clear();
		ConfigUtil con=ConfigUtil.getInstance();
		oauth.setKeyAndSecret(con.getAppKey(), con.getAppSecret());
		oauth.setOauth_token(sharedPreferences.getString("accessToken", ""));
		oauth.setOauth_token_secret(sharedPreferences.getString("accessTokenSecret", ""));
		return oauth;
	}

	public String getAccessToken(Context mContext,String weiboName) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(weiboName,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("accessToken", "");
	}

	public String getAccessTokenSecret(Context mContext,String weiboName) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(weiboName,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("accessTokenSecret", "");
	}

	public String getCurrentUsername() {
		return currentUsername;
	}

	public void setCurrentUsername(String currentUsername) {
		this.currentUsername = currentUsername;
	}
	
}
