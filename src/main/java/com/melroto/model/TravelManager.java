/*
 * Sends track and message requests to a server URL chosen by the caller. Each method builds a map
 * of string parameters and sends it through HttpClientUtil or MyHttpUtil, then returns the raw
 * response. No state is kept between calls. Any exception from the send is printed and swallowed:
 * string methods then return an empty string, and addTravlePoint returns null. Callers must
 * therefore treat "" or null as failure rather than expect an exception.
 */
package com.melroto.model;

import cn.ncg.ac.util.HttpClientUtil;
import cn.ncg.ac.util.LogUtil;

import com.melroto.util.MyHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelManager {
	public TravelManager() {
	}

	/*
	 * 检测是否存在未结束轨迹
	 */
	public String checkUnFinishTravel(String userid, String url) {
		// This stays empty if the GET request throws.
		String resultString = "";

		Map<String, String> parmasMap = new HashMap<String, String>();
		parmasMap.put("userId", userid);

		try {
			resultString = HttpClientUtil.getStringByGet(url, parmasMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/*
	 * 开启一个新的旅行轨迹
	 */
	public String addNewTravel(String traname, String userid, String startname, String url) {
		String resultString = "";

		Map<String, String> parmasMap = new HashMap<String, String>();
		parmasMap.put("userId", userid);

		// If either name is null, neither name is sent, and the POST carries only userId.
		if (traname != null && startname != null) {
			try {
				parmasMap.put("trackName", URLEncoder.encode(traname, "utf-8"));
				parmasMap.put("startName", URLEncoder.encode(startname, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		try {
			resultString = HttpClientUtil.getStringByPost(url, parmasMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/*
	 * 结束旅行
	 */
	public String exitTravel(String traid, String userid, String endname, String url) {
		String resultString = "";

		Map<String, String> parmasMap = new HashMap<String, String>();
		parmasMap.put("userId", userid);

		try {
			// A null endname throws NullPointerException out of this method, since only
			// UnsupportedEncodingException is caught.
			parmasMap.put("endName", URLEncoder.encode(endname, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		parmasMap.put("trackId", traid);

		try {
			resultString = HttpClientUtil.getStringByGet(url, parmasMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/*
	 * 添加旅行点
	 */
	public static byte[] addTravlePoint(String traid, String tralon, String tralat, String type, String site,
			String userId, String text, String url, HttpClientUtil.FormFile imagefile,
			HttpClientUtil.FormFile soundfile, HttpClientUtil.FormFile videofile) {
		byte[] resultBytes = null;

		Map<String, String> parmasMap = new HashMap<String, String>();
		parmasMap.put("userId", userId);

		parmasMap.put("trackId", traid);

		// Latitude is sent as "y" and longitude as "x", so swapping the arguments swaps the
		// coordinates on the server.
		parmasMap.put("y", tralat);
		parmasMap.put("x", tralon);

		parmasMap.put("site", site);

		parmasMap.put("type", type);

		parmasMap.put("text", text);
		List<HttpClientUtil.FormFile> photoLst = new ArrayList<HttpClientUtil.FormFile>();
		List<HttpClientUtil.FormFile> audioLst = new ArrayList<HttpClientUtil.FormFile>();
		List<HttpClientUtil.FormFile> videoLst = new ArrayList<HttpClientUtil.FormFile>();

		// A missing file gives a null list rather than an empty one, and that null is passed
		// straight to postAsMultipart; the same holds for sound and video.
		if (imagefile != null) {
			photoLst.add(imagefile);
		} else {
			photoLst = null;
		}

		if (soundfile != null) {
			audioLst.add(soundfile);
		} else {
			audioLst = null;
		}

		if (videofile != null) {
			videoLst.add(videofile);
		} else {
			videoLst = null;
		}

		try {
			resultBytes = HttpClientUtil.postAsMultipart(url, parmasMap, photoLst, audioLst, videoLst, 5);
		} catch (Exception e) {
			// Callers receive null both when the upload throws and when it returns null itself.
			resultBytes = null;
			e.printStackTrace();
		}
		return resultBytes;
	}

	/*
	 * 获得当前轨迹下的全部点
	 */
	public String getTraPointLstByID(String traid, String userid, String url) {
		String resultString = "";

		Map<String, String> parmasMap = new HashMap<String, String>();

		parmasMap.put("trackId", traid);
		parmasMap.put("userId", userid);

		// Logs both ids before the request, so a failed fetch can still be matched to its track.
		LogUtil.debug("用户编号: " + userid + "   轨迹编号  _ " + traid);
		try {
			resultString = HttpClientUtil.getStringByGet(url, parmasMap);
			LogUtil.debug("返回  轨迹   " + resultString);
		} catch (Exception e) {
			resultString = "";
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * The range bounds are sent as decimal strings, for example start 0 and end 20 become "0" and
	 * "20".
	 */
	public static String getSystemMsgList(String url, String userId, int start, int end) {

		String resultString = "";

		Map<String, String> sparams = new HashMap<String, String>();

		sparams.put("userId", userId);
		sparams.put("start", String.valueOf(start));
		sparams.put("end", String.valueOf(end));

		try {
			resultString = MyHttpUtil.getStringByPost(url, sparams, 10 * 1000);
		} catch (Exception e) {
			resultString = "";
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * The parameters match getSystemMsgList, but the argument order is (url, start, end, userId),
	 * so mixing up the two signatures shifts values into the wrong parameters.
	 */
	public static String getAtMimeMsgResult(String url, int start, int end, String userId) {
		String resultString = "";

		Map<String, String> sparams = new HashMap<String, String>();

		sparams.put("userId", userId);
		sparams.put("start", String.valueOf(start));
		sparams.put("end", String.valueOf(end));

		try {
			resultString = MyHttpUtil.getStringByPost(url, sparams, 10 * 1000);
		} catch (Exception e) {
			resultString = "";
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * The body is identical to getAtMimeMsgResult, so only the URL decides which list comes back.
	 */
	public static String getMyCommentMsgResult(String url, int start, int end, String userId) {
		String resultString = "";

		Map<String, String> sparams = new HashMap<String, String>();

		sparams.put("userId", userId);
		sparams.put("start", String.valueOf(start));
		sparams.put("end", String.valueOf(end));

		try {
			resultString = MyHttpUtil.getStringByPost(url, sparams, 10 * 1000);
		} catch (Exception e) {
			resultString = "";
			e.printStackTrace();
		}
		return resultString;
	}

}
