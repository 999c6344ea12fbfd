/*
 * Posts a text message, or a message with a picture, to several microblog services, each with its
 * own signing scheme. The Tencent methods build a parameter list, add the token parameters and
 * have OAuthClient sign the list into a query string posted by QHttpClient. The Renren methods let
 * OAuth fill the parameter map and return a base string, whose MD5 becomes the sig parameter.
 * send_weibo and send_pic sign the base string with the shared OAuth instance and post the map
 * through MyHttpUtil. Errors are printed and swallowed; only send_pic returns the server response.
 */
package com.melroto.model;

import android.util.Log;

import com.melroto.util.ConfigUtil;
import com.melroto.util.MD5util;
import com.melroto.util.MyHttpUtil;
import com.tencent.weibo.beans.QParameter;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.QHttpClient;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Send_weibo_api {

	/**
	 * Charset used to URL-encode signatures and passed to MyHttpUtil for Renren text posts and for
	 * wangyi and kaixin posts.
	 */
	private String encoding = "utf-8";

	/**
	 * 功能：腾讯模块，发送QQ消息
	 * 
	 * @param content
	 *            消息内容
	 * @param con
	 * @param oAuth
	 * @param weiboUrl
	 *            要发送到QQ的消息的URL地址
	 */
	public void QQsend_weibo(String content, ConfigUtil con, OAuth oAuth,
			String weiboUrl) {

		List<QParameter> params = new ArrayList<QParameter>();

		params.add(new QParameter("format", "json"));
		params.add(new QParameter("content", content));
		// A fixed client IP and empty jing and wei values are still sent, and they are part of the
		// signed parameter set.
		params.add(new QParameter("clientip", "127.0.0.1"));
		params.add(new QParameter("jing", ""));
		params.add(new QParameter("wei", ""));
		com.tencent.weibo.beans.OAuth qqoAuth = new com.tencent.weibo.beans.OAuth(
				con.getAppKey(), con.getAppSecret(), ConfigUtil.callBackUrl);
		// Only the token is taken from the caller's OAuth; app key and secret come from the
		// ConfigUtil passed in.
		qqoAuth.setOauth_token(oAuth.getOauth_token());
		// Token parameters must be in the list before getOauthParams runs, or they would not be
		// covered by the signature.
		params.addAll(qqoAuth.getTokenParams());
		Log.i("jzf", "qqSize:" + params.size());
		for (QParameter param : params) {
			String ss = param.getName();
			Log.i("jzf", ss);
		}
		OAuthClient oAuthclient = new OAuthClient();
		// Signs with the app secret and the token secret and returns the encoded query string that
		// becomes the POST body.
		String query_string = oAuthclient.getOauthParams(weiboUrl,
				"POST", con.getAppSecret(),
				oAuth.getOauth_token_secret(), params);

		QHttpClient qhttpClient = new QHttpClient();
		String ss = "";
		try {
			// The response is only logged; an exception is printed and swallowed, so the caller
			// cannot tell success from failure.
			ss = qhttpClient.post(weiboUrl, query_string);
			Log.i("jzf", "qq:" + ss);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public void QQsend_pic(String content, ConfigUtil con, OAuth oAuth,
			String weiboUrl,String picpath) {

		List<QParameter> params = new ArrayList<QParameter>();

		params.add(new QParameter("format", "json"));
		params.add(new QParameter("content", content));
		params.add(new QParameter("clientip", "127.0.0.1"));
		params.add(new QParameter("jing", ""));
		params.add(new QParameter("wei", ""));
		
		// The picture goes in a separate list that is never given to getOauthParams, so it is not
		// part of the signed parameters; postWithFile sends it with the signed query.
		List<QParameter> pa = new ArrayList<QParameter>();
		pa.add(new QParameter("pic", picpath));
		
		
		com.tencent.weibo.beans.OAuth qqoAuth = new com.tencent.weibo.beans.OAuth(
				con.getAppKey(), con.getAppSecret(), ConfigUtil.callBackUrl);
		qqoAuth.setOauth_token(oAuth.getOauth_token());
		params.addAll(qqoAuth.getTokenParams());
		Log.i("jzf", "qqSize:" + params.size());
		for (QParameter param : params) {
			String ss = param.getName();
			Log.i("jzf", ss);
		}
		OAuthClient oAuthclient = new OAuthClient();
		String query_string = oAuthclient.getOauthParams(weiboUrl,
				"POST", con.getAppSecret(),
				oAuth.getOauth_token_secret(), params);

		QHttpClient qhttpClient = new QHttpClient();
		String ss = "";
		try {
			ss = qhttpClient.postWithFile(weiboUrl, query_string, pa);
			Log.i("jzf", "qq:" + ss);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * 功能：人人模块，发送人人消息
	 * 
	 * @param content
	 *            消息的内容
	 * @param oAuth
	 *            OAuth
	 * @param weiboUrl
	 *            消息要经过的URL
	 */
	public void RenrenSend_weibo(String content, OAuth oAuth, String weiboUrl) {
		Map<String, String> params = new HashMap<String, String>();
		// getRenrenPostUrl fills the map and returns the string to hash. sig is added after
		// hashing, so the signature is not part of its own input.
		String baseString = oAuth.getRenrenPostUrl(params, content);
		String sig = MD5util.MD5(baseString);
		Log.i("jzf", "md5:  " + sig);
		params.put("sig", sig);
		Log.i("jzf", "mapsize=" + params.size());
		Set s = params.entrySet();
		for (Iterator it = s.iterator(); it.hasNext();) {
			Map.Entry<String, String> e = (Map.Entry) it.next();
			Log.i("jzf", e.getKey());
		}
		String result = "";
		try {
			// The timeout argument is 20000; a failed post leaves result empty, and the empty
			// string is what gets logged.
			result = MyHttpUtil.getStringByPost(weiboUrl, params, 20000,
					encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("jzf", result + "Renren");
	}

	public void RenrenSend_pic(String content, OAuth oAuth, String weiboUrl,String picpath) {
		Map<String, String> params = new HashMap<String, String>();
		String baseString = oAuth.getRenrenPostPicUrl(params, content);
		String sig = MD5util.MD5(baseString);
		Log.i("jzf", "md5:  " + sig);
		params.put("sig", sig);
		Log.i("jzf", "mapsize=" + params.size());
		Set s = params.entrySet();
		for (Iterator it = s.iterator(); it.hasNext();) {
			Map.Entry<String, String> e = (Map.Entry) it.next();
			Log.i("jzf", e.getKey());
		}
		String result = "";
		try {
			File f = new File(picpath);
			// The picture is sent as a file part named "upload", next to the signed fields in the
			// map.
			result = MyHttpUtil.postWithFile(weiboUrl, params, f, "upload");
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("jzf", result + "Renren");
	}

	public void send_weibo(String content, OAuth oAuth, String sendUrl) {
		Map<String, String> params = new HashMap<String, String>();
		String baseString = oAuth.getPostMsgUrl(params, content);

		try {
			String oauth_signature = "";
			// The signature comes from the shared OAuth instance, not the oAuth argument. The
			// URL-encoded form appended to baseString is only logged; the raw value put in the map
			// is what gets posted.
			oauth_signature = OAuth.getInstance().getAccessAauth_signature(
					baseString);
			baseString = baseString + "&oauth_signature="
					+ URLEncoder.encode(oauth_signature, encoding);
			params.put("oauth_signature", oauth_signature);
			Log.i("jzf", baseString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.i("jzf", "mapsize=" + params.size());
			Set s = params.entrySet();
			for (Iterator it = s.iterator(); it.hasNext();) {
				Map.Entry<String, String> e = (Map.Entry) it.next();
				Log.i("jzf", e.getKey());
			}
			String result = "";
			// wangyi and kaixin posts pass the explicit charset; every other service uses the
			// overload without one.
			if ((ConfigUtil.getInstance().getCurWeibo()).equals("wangyi")) {
				result = MyHttpUtil.getStringByPost(sendUrl, params, 20000,
						encoding);
			} else if ((ConfigUtil.getInstance().getCurWeibo())
					.equals("kaixin")) {

				result = MyHttpUtil.getStringByPost(sendUrl, params, 20000,
						encoding);
			} else {
				result = MyHttpUtil.getStringByPost(sendUrl, params, 20000);
			}

			Log.i("jzf", sendUrl);
			Log.i("jzf", result + "ssss");
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
			System.out.println("DemoACT ECXEPTION");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String send_pic(String content, OAuth oAuth, String sendUrl,
			String picpath) {
		Map<String, String> params = new HashMap<String, String>();
		// The picture post is signed exactly like a text post; the file is not part of the signed
		// string.
		String baseString = oAuth.getPostMsgUrl(params, content);
		String resultJson = "";
		try {
			String oauth_signature = "";
			oauth_signature = OAuth.getInstance().getAccessAauth_signature(
					baseString);
			baseString = baseString + "&oauth_signature="
					+ URLEncoder.encode(oauth_signature, encoding);
			params.put("oauth_signature", oauth_signature);
			Log.i("jzf", sendUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String result = "";
			Log.i("jzf", "mapsize=" + params.size());
			Set s = params.entrySet();
			for (Iterator it = s.iterator(); it.hasNext();) {
				Map.Entry<String, String> e = (Map.Entry) it.next();
				Log.i("jzf", e.getKey());
			}
			File f = new File(picpath);
			// Whether the file exists is only logged; the upload is attempted either way.
			if (f.exists()) {
				Log.i("jzf", f.getAbsolutePath());
			} else {
				Log.i("jzf", "file not found");
			}
			result = MyHttpUtil.postWithFile(sendUrl, params, f, "pic");
			// The raw response is kept before the wangyi follow-up, so it is returned even if
			// parsing or the second post fails.
			resultJson =result;
			Log.i("jzf", result + "ssss");

			//// get image url
			ConfigUtil con = ConfigUtil.getInstance();
			// For wangyi the upload answer is JSON holding upload_image_url. That URL is appended
			// to the content and posted as a second, text-only request through send_weibo. The
			// current send URL is switched to the text endpoint first.
			if ((con.getCurWeibo()).equals("wangyi")) {
				con.setCurSentUrl(ConfigUtil.wangyi_SentMsg_url);
				JSONObject jobj = new JSONObject(result);
				String Img_url = jobj.getString("upload_image_url");
				Log.i("jzf", content + Img_url);
				String ss = content + Img_url;
				send_weibo(ss, OAuth.getInstance(), ConfigUtil.wangyi_SentMsg_url);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultJson;
	}
}
