/*
 * Turns server reply text into model objects by reflection. Each public parser picks a target
 * class and one of four private paths: bean fills one object from a JSON object, list(JSONArray)
 * builds beans from the object elements of an array, list(String) parses the text first, and the
 * OrNull variants turn unparseable text into null. bean and list call each other, so nested
 * objects and arrays of any depth are filled in one pass. No state is kept between calls.
 */
package com.melroto.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melroto.model.AtMineMsgInfo;
import com.melroto.model.AttentionFreindInfo;
import com.melroto.model.AttentionPointInfo;
import com.melroto.model.BlogPoint;
import com.melroto.model.BlogSite;
import com.melroto.model.CommentInfo;
import com.melroto.model.FansInfo;
import com.melroto.model.FavoriteWeiBoInfo;
import com.melroto.model.FocusResponse;
import com.melroto.model.FriendInfo;
import com.melroto.model.LastBlog;
import com.melroto.model.MicroBlog;
import com.melroto.model.MyCommentMsgInfo;
import com.melroto.model.MyParams;
import com.melroto.model.MyWeiBoListInfo;
import com.melroto.model.PersonalDetailInfo;
import com.melroto.model.PointWeiBoListInfo;
import com.melroto.model.PrivateMsgInfo;
import com.melroto.model.PrivateMsgListInfo;
import com.melroto.model.SystemMsgInfo;
import com.melroto.model.TalkInfo;
import com.melroto.model.TrackInfo;
import com.melroto.model.TravelBean;
import com.melroto.model.TravelGeoPoint;
import com.melroto.model.UserInfo;
import com.melroto.view.CommentStrategyInfo;

/**
 * 把服务端返回的JSON转成model对象。
 * Wire format: a JSON object's keys are exactly the bean's property names (getNickName reads
 * "nickName"); a nested bean is a nested object under its property name (MicroBlog's "parent");
 * a list is a JSON array of such objects. A missing key reads as "", a missing array as an empty
 * list, a missing object as null. Text replies the callers compare ("0", "1", "[]", "[null]") are
 * parsed only where the caller lets them through; "[]" and "[null]" read as empty lists.
 * Beans are filled field by field, so a bean's field names are its property names.
 * Parsers whose callers test for null return null on bad input; the others throw JSONException.
 */
public class JSONUtil {

	/**
	 * Builds c through its no-argument constructor and walks only the fields c itself declares, so
	 * fields of a superclass are never filled. String fields always get a value and List fields
	 * always get a list. Any other field is set only when the JSON holds an object under its name;
	 * otherwise it keeps what the constructor left, so int or boolean fields are never read from
	 * JSON.
	 */
	private static <T> T bean(JSONObject o, Class<T> c) throws JSONException {
		try {
			T b = c.getDeclaredConstructor().newInstance();
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				// Private fields are written directly; no setters are called.
				f.setAccessible(true);
				String k = f.getName();
				if (f.getType() == String.class) {
					// optString gives "" for a missing key and the text form of a non-string
					// value, so {"age":5} puts "5" into a String field.
					f.set(b, o.optString(k));
				} else if (List.class.isAssignableFrom(f.getType())) {
					JSONArray a = o.optJSONArray(k);
					// The element class comes from the field's declared type argument, so a list
					// field must be declared with a plain class such as List<MicroBlog>; the cast
					// fails for a raw List or a wildcard.
					Class<?> e = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					f.set(b, list(a == null ? new JSONArray() : a, e));
				} else if (o.optJSONObject(k) != null) {
					// The nested object is built as the field's declared type, with the same rules
					// one level down.
					f.set(b, bean(o.getJSONObject(k), f.getType()));
				}
			}
			return b;
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked, so they pass through the OrNull wrappers
			// below instead of becoming null.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps only the elements that are JSON objects, in order: [{..}, null, 3, {..}] gives two
	 * beans, and "[null]" gives an empty list. The result is a new ArrayList that the caller may
	 * add to.
	 */
	private static <T> ArrayList<T> list(JSONArray a, Class<T> c) throws JSONException {
		ArrayList<T> l = new ArrayList<T>();
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i) != null)
				l.add(bean(a.getJSONObject(i), c));
		}
		return l;
	}

	/**
	 * Throws JSONException when the text is not an array, e.g. the reply "0" or a JSON object.
	 */
	private static <T> List<T> list(String json, Class<T> c) throws JSONException {
		return list(new JSONArray(json), c);
	}

	/**
	 * null means the text was not a JSON array; an empty list means an array with no objects in
	 * it.
	 */
	private static <T> List<T> listOrNull(String json, Class<T> c) {
		try {
			return list(json, c);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * null when the text is not a JSON object, e.g. "[]" or "0".
	 */
	private static <T> T beanOrNull(String json, Class<T> c) {
		try {
			return bean(new JSONObject(json), c);
		} catch (JSONException e) {
			return null;
		}
	}

	public static UserInfo getUserInfoByJson(String json) {
		return beanOrNull(json, UserInfo.class);
	}

	public static MyParams getParams(String json) {
		return beanOrNull(json, MyParams.class);
	}

	public static FocusResponse getFocusResponseByJson(String json) throws JSONException {
		return bean(new JSONObject(json), FocusResponse.class);
	}

	public static BlogSite getBlogSite(String json) {
		return beanOrNull(json, BlogSite.class);
	}

	public static LastBlog getLastBlogInfoByPoint(String json) throws JSONException {
		return bean(new JSONObject(json), LastBlog.class);
	}

	public static List<BlogPoint> getBlogPointListByGeo(String json) throws JSONException {
		return list(json, BlogPoint.class);
	}

	/** 新建轨迹,返回新轨迹的编号 */
	public static String addNewTravel(String json) {
		// The id is "" when the reply object lacks trackId, and null only when the reply is not an
		// object.
		TravelBean b = beanOrNull(json, TravelBean.class);
		return b == null ? null : b.getTrackId();
	}

	/** 结束轨迹,返回轨迹状态: "1"已结束 */
	public static String endTravel(String json) {
		TravelBean b = beanOrNull(json, TravelBean.class);
		return b == null ? null : b.getState();
	}

	/** 未完成的轨迹,从不返回null */
	public static TravelBean checkTravelFinish(String json) {
		// On unparseable text this gives a bean as TravelBean's constructor leaves it, so callers
		// can tell a failure only by its fields.
		TravelBean b = beanOrNull(json, TravelBean.class);
		return b == null ? new TravelBean() : b;
	}

	public static List<TravelGeoPoint> getTravelByID(String json) {
		return listOrNull(json, TravelGeoPoint.class);
	}

	/** 记录的轨迹点,从不返回null */
	public static TravelGeoPoint getRecordTravelBean(String json) {
		TravelGeoPoint p = beanOrNull(json, TravelGeoPoint.class);
		return p == null ? new TravelGeoPoint() : p;
	}

	public static List<TrackInfo> getTracksListByJson(String json) throws JSONException {
		return list(json, TrackInfo.class);
	}

	public static List<FriendInfo> getFriendInfoListByJson(String json) throws JSONException {
		return list(json, FriendInfo.class);
	}

	public static List<MicroBlog> getBlogInfoListByJson(String json) {
		return listOrNull(json, MicroBlog.class);
	}

	public static List<PersonalDetailInfo> getPersonalDetailMsgByJson(String json) throws JSONException {
		return list(json, PersonalDetailInfo.class);
	}

	public static MyWeiBoListInfo getMyWeiboListByJson(String json) {
		return beanOrNull(json, MyWeiBoListInfo.class);
	}

	public static PointWeiBoListInfo getPointWeiBoListByJson(String json) {
		return beanOrNull(json, PointWeiBoListInfo.class);
	}

	public static List<AttentionFreindInfo> getFriendsListByJson(String json) throws JSONException {
		return list(json, AttentionFreindInfo.class);
	}

	public static List<AttentionPointInfo> getPointListByJson(String json) throws JSONException {
		return list(json, AttentionPointInfo.class);
	}

	public static List<FansInfo> getFansListByJson(String json) throws JSONException {
		return list(json, FansInfo.class);
	}

	public static List<FavoriteWeiBoInfo> getFavoriteWeiboListByJson(String json) {
		return listOrNull(json, FavoriteWeiBoInfo.class);
	}

	public static List<CommentInfo> getCommentList(String json) {
		return listOrNull(json, CommentInfo.class);
	}

	public static List<CommentStrategyInfo> getCommentStrategyList(String json) {
		return listOrNull(json, CommentStrategyInfo.class);
	}

	public static List<AtMineMsgInfo> getAtMineMsgInfoListByJson(String json) {
		return listOrNull(json, AtMineMsgInfo.class);
	}

	public static List<MyCommentMsgInfo> getMyCommentMsgInfoListByJson(String json) {
		return listOrNull(json, MyCommentMsgInfo.class);
	}

	public static List<SystemMsgInfo> getSystemMsgInfoByJson(String json) {
		return listOrNull(json, SystemMsgInfo.class);
	}

	public static List<PrivateMsgListInfo> getPrivateMsgByJson(String json) {
		return listOrNull(json, PrivateMsgListInfo.class);
	}

	public static List<PrivateMsgInfo> getPrivateMsgListByJson(String json) {
		return listOrNull(json, PrivateMsgInfo.class);
	}

	public static TalkInfo getTalkByJson(String json) {
		return beanOrNull(json, TalkInfo.class);
	}
}
