/*
 * Holds app-wide state in two places: static in-memory storage (the attrs map and focusMap) that
 * lasts only while the process runs, and small private SharedPreferences files that keep location
 * flags, the travel-help marker and the travel end point name across restarts. Each preferences
 * setter has a matching getter that must use the same file name and key; a mismatch makes the
 * getter silently return its default. Typed accessors wrap attrs with fixed string keys and casts,
 * so a key must always hold the type its getter expects.
 */
package com.melroto.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ncg.ac.util.StringUtil;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类存放应用程序继承需要的所有东西,以系统级单例的形式存在
 * 
 */
public class ApplicationContext {

	/**
	 * FLAG_NICKNAME through FLAG_NORESTRAINS take the int values 1 to 8, but FLAG_SEX is a String,
	 * so it cannot be switched on or compared with the int flags.
	 */
	public static final int FLAG_MAN = 6;
	// 运作状态标记昵称
	public static final int FLAG_NICKNAME = 1;
	// 运作状态标记性别
	public static final String FLAG_SEX = "SEX";
	// 运作状态标记收藏程序单位/地点
	public static final int FLAG_ENTRPRISE = 3;
	// 运作状态标记上传标签
	public static final int FLAG_TAG = 4;
	// 运作状态标记上传位置
	public static final int FLAG_ADDRESS = 5;
	// 运作状态标记上传位置
	public static final int FLAG_MAP = 2;
	public static final int FLAG_WONMEN = 7;
	// 运作状态标记无操作
	public static final int FLAG_NORESTRAINS = 8;

	/**
	 * Point types are string codes, so compare them with equals() rather than ==.
	 */
	public static final String POINT_TYPE_PERSON = "1";
	public static final String POINT_TYPE_BUSINESS = "2";

	// 主页面导航页VIEW代码
	public static final int VIEW_INDEX_ATMEMSG = 1;
	/**
	 * Index values repeat across groups (ATMEMSG, FRIEND_ATT and SREACH are all 1), so an index is
	 * only meaningful together with the view it belongs to.
	 */
	public static final int VIEW_INDEX_MORE = 4;
	public static final int VIEW_INDEX_ATTENTION = 3;
	public static final int VIEW_INDEX_MICROBLOG = 2;
	public static final int VIEW_INDEX_ONLINEMAP = 0;
	public static final int VIEW_INDEX_FRIEND_ATT = 1;
	public static final int VIEW_INDEX_POINT_ATT = 0;
	public static final int VIEW_INDEX_RECEIVEMSG = 0;
	public static final int VIEW_INDEX_SYSTEMMSG = 3;
	public static final int VIEW_INDEX_SREACH = 1;
	public static final int VIEW_INDEX_MYCOMENTMSG = 2;

	// 上传图片文件压缩大小
	public static final int IMAGESIZE = 1024;
	// 上传MP3文件压缩大小
	public static final int SOUNDSIZE = 1024;
	// 上传MP4文件压缩大小
	public static final int VIDEOSIZE = 1024 * 10;

	public static final String SELECT_RAIDO = "SELECT";

	// 默认地图级别
	public static final int MAP_ZOOM = 15;
	/**
	 * Shared static map; getFocusMap hands out this very object, and setFocusMap replaces it.
	 */
	private static Map<Integer, Boolean> focusMap = new HashMap<Integer, Boolean>();// 关注主页界面上拉列表中条目的ID和点击状态

	/**
	 * Created eagerly when the class loads; all state is static, so every instance would see the
	 * same data anyway.
	 */
	private static ApplicationContext instance = new ApplicationContext();

	// 定义ApplicationContext中的存放容器HashMap
	private static HashMap<Object, Object> attrs = new HashMap<Object, Object>();

	// 获取该类的一个实例
	public static ApplicationContext getInstance() {
		return instance;
	}

	// set方法
	public static void setAttribute(Object key, Object value) {
		// HashMap.put replaces any earlier value under an equal key and also accepts null keys and
		// values.
		attrs.put(key, value);
	}

	// set方法
	public static void setCurrentLocationFlag(Context mContext,
			boolean getCurrentLocationFlag) {
		// Stored in file "getLocationFlag" under key "locationFlag"; getCurrentLocationFlag reads
		// the same pair.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"getLocationFlag", Context.MODE_PRIVATE);
		SharedPreferences.Editor locationEditor = sharedPreferences.edit();
		locationEditor.putBoolean("locationFlag", getCurrentLocationFlag);
		// commit() writes synchronously on the calling thread, so the value is stored before this
		// method returns.
		locationEditor.commit();
	}

	// set方法 是否已加载过旅游帮助信息
	public static void setLoadTravelHelp(Context mContext, String hasLoadTravelHelp) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"loadTravelHelp", Context.MODE_PRIVATE);
		SharedPreferences.Editor locationEditor = sharedPreferences.edit();
		locationEditor.putString("loadTravelHelp", hasLoadTravelHelp);
		locationEditor.commit();
	}

	// get方法
	public static String checkHasLoadTravelHelp(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"loadTravelHelp", Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved yet.
		String hasLoadTravelHelp = sharedPreferences.getString("loadTravelHelp",
				"");
		return hasLoadTravelHelp;
	}

	// get方法 地图终点
	public static String getTravelEndPointName(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"travelEndName", Context.MODE_PRIVATE);
		// File and key are both "travelEndName", matching setTravelEndPointName; unset yields "".
		return sharedPreferences.getString("travelEndName", "");
	}

	// set方法 地理终点
	public static void setTravelEndPointName(Context mContext, String entName) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"travelEndName", Context.MODE_PRIVATE);
		SharedPreferences.Editor locationEditor = sharedPreferences.edit();
		locationEditor.putString("travelEndName", entName);
		locationEditor.commit();
	}

	// set方法
	public static void setFriendLocationFlag(Context mContext,
			boolean friendLocationFlag) {
		// Uses its own file with the capitalised key "FriendLocationFlag", which
		// getFriendLocationFlag must spell the same way.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"getFriendLocationFlag", Context.MODE_PRIVATE);
		SharedPreferences.Editor locationEditor = sharedPreferences.edit();
		locationEditor.putBoolean("FriendLocationFlag", friendLocationFlag);
		locationEditor.commit();
	}

	// get方法
	public static boolean getCurrentLocationFlag(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"getLocationFlag", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never saved.
		boolean isLocationFlag = sharedPreferences.getBoolean("locationFlag",
				false);
		return isLocationFlag;
	}

	// get方法
	public static boolean getFriendLocationFlag(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"getFriendLocationFlag", Context.MODE_PRIVATE);
		boolean isLocationFlag = sharedPreferences.getBoolean(
				"FriendLocationFlag", false);
		return isLocationFlag;
	}

	// get方法
	public static Object getAttribute(Object key) {
		return attrs.get(key);
	}

	// set方法
	public static void setCurrentContext(Object key, Context context) {
		attrs.put(key, context);
	}

	// get方法
	public static Context getCurrentContext(Object key) {
		// A non-Context value stored under this key throws ClassCastException at the cast.
		Object obj = attrs.get(key);
		if (obj == null) {
			return null;
		} else {
			return (Context) obj;
		}
	}

	// get方法
	public static String getImageName() {
		// Falls back to "" when unset; otherwise any stored object is turned into a string with
		// toString().
		Object obj = attrs.get("imageName");
		if (obj == null) {
			return "";
		} else {
			return obj.toString();
		}
	}

	// set方法
	public static void setImageName(String imageName) {
		attrs.put("imageName", imageName);
	}

	// 获取当前的界面所对应的ViewIndex
	public static int getCurrentViewIndex() {
		// Returns VIEW_INDEX_ONLINEMAP when unset. The boxed Integer stored by
		// setCurrentViewIndex is read back through its string form, so a non-numeric value under
		// this key throws NumberFormatException.
		Object obj = getAttribute("currentViewIndex");
		if (obj == null) {
			return VIEW_INDEX_ONLINEMAP;
		}
		return Integer.parseInt(StringUtil.parseString(obj));
	}

	public static void setSreachGeoPoint(GeoPoint sreachGeoPoint) {
		// Uses the key "sreachGeoPoint" that getSreachPoint reads back, keeping its spelling.
		setAttribute("sreachGeoPoint", sreachGeoPoint);
	}

	// 获取搜索位置
	public static GeoPoint getSreachPoint() {
		Object objPoint = getAttribute("sreachGeoPoint");
		if (objPoint == null) {
			return null;
		}
		return (GeoPoint) objPoint;
	}

	// set方法
	public static void setCurrentViewIndex(int index) {
		// The int is autoboxed to Integer; getCurrentViewIndex parses it back from its string
		// form.
		setAttribute("currentViewIndex", index);
	}

	public static void setSoundName(String soundName) {
		attrs.put("soundName", soundName);
	}

	public static Map<Integer, Boolean> getFocusMap() {
		// Returns the live shared map, so changes made by one caller are seen by every other
		// reader.
		return focusMap;
	}

	/**
	 * An instance method that replaces a static field: call it through getInstance(); maps
	 * obtained earlier from getFocusMap keep pointing at the old object.
	 */
	public void setFocusMap(Map<Integer, Boolean> focusMap) {
		ApplicationContext.focusMap = focusMap;
	}

}
