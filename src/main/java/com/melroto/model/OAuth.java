package com.melroto.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import android.content.Context;
import android.util.Base64;

import com.melroto.util.ConfigUtil;
import com.melroto.util.MyHttpUtil;
import com.melroto.util.SharedPreferencesUtil;

/**
 * The app's OAuth 1.0 client (HMAC-SHA1) for the service ConfigUtil has chosen, and Renren's OAuth 2.0
 * code exchange. It holds the app key and secret, the token (request token during sign-in, access token
 * afterwards) and the verifier. Endpoint conventions: see ConfigUtil.
 */
public class OAuth {
	private static final int TIMEOUT = 20000;
	private static OAuth instance = new OAuth();
	private String consumerKey = "";
	private String consumerSecret = "";
	private String oauth_token = "";
	private String oauth_token_secret = "";
	private String oauthVerifier = "";

	public static OAuth getInstance() {
		return instance;
	}

	public void clear() {
		consumerKey = consumerSecret = oauth_token = oauth_token_secret = oauthVerifier = "";
	}

	public void setKeyAndSecret(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	/** Takes the access token got from getAccessToken or getRenrenAccessToken as the token to use. */
	public void setAccessTokenStr(String accessToken) {
		oauth_token = accessToken;
	}

	/** Stores the token and its secret for weiboName, where SharedPreferencesUtil.getAttribute reads them. */
	public void storeAccessToken(Context context, String weiboName) {
		SharedPreferencesUtil.getInstance().setTokenAndSecret(context, weiboName, oauth_token, oauth_token_secret);
	}

	/**
	 * Starts the sign-in to the current service with its key: fetches a request token (renren needs none)
	 * and returns the authorize page to open; null when the request token could not be had.
	 */
	public String getAuthorizeUrl() {
		ConfigUtil con = ConfigUtil.getInstance();
		clear();
		setKeyAndSecret(con.getAppKey(), con.getAppSecret());
		if ("renren".equals(con.getCurWeibo())) {
			return con.getServiceUrl("authorize") + "?client_id=" + encode(consumerKey)
					+ "&response_type=code&redirect_uri=" + encode(ConfigUtil.callBackUrl);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_callback", ConfigUtil.callBackUrl);
		return exchange(con.getServiceUrl("request_token"), params)
				? con.getServiceUrl("authorize") + "?oauth_token=" + encode(oauth_token) : null;
	}

	/** Trades the request token and the verifier for the access token, which it then holds; "" on failure. */
	public String getAccessToken() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_verifier", oauthVerifier);
		return exchange(ConfigUtil.getInstance().getServiceUrl("access_token"), params) ? oauth_token : "";
	}

	/** Renren: trades the code (the verifier) for the access token, which it then holds; "" on failure. */
	public String getRenrenAccessToken() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "authorization_code");
		params.put("code", oauthVerifier);
		params.put("client_id", consumerKey);
		params.put("client_secret", consumerSecret);
		params.put("redirect_uri", ConfigUtil.callBackUrl);
		try {
			String reply = MyHttpUtil.getStringByPost(ConfigUtil.getInstance().getServiceUrl("access_token"),
					params, TIMEOUT);
			oauth_token = new JSONObject(reply).getString("access_token");
			oauth_token_secret = "";
			return oauth_token;
		} catch (Exception e) {
			return "";
		}
	}

	/** Fills params with the OAuth fields and the status text for the current send address; returns the base string to sign. */
	public String getPostMsgUrl(Map<String, String> params, String content) {
		params.put("status", content);
		return getBaseString(ConfigUtil.getInstance().getCurSentUrl(), params);
	}

	/** The HMAC-SHA1 signature of baseString, keyed by the app secret and the token secret, in Base64. */
	public String getAccessAauth_signature(String baseString) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(oauth_token_secret)).getBytes("UTF-8"),
				"HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** Renren text post: fills params and returns the text whose MD5 is its sig. */
	public String getRenrenPostUrl(Map<String, String> params, String content) {
		params.put("method", "status.set");
		params.put("status", content);
		return getRenrenBaseString(params);
	}

	/** Renren photo upload: fills params and returns the text whose MD5 is its sig. */
	public String getRenrenPostPicUrl(Map<String, String> params, String content) {
		params.put("method", "photos.upload");
		params.put("caption", content);
		return getRenrenBaseString(params);
	}

	private String getRenrenBaseString(Map<String, String> params) {
		params.put("v", "1.0");
		params.put("format", "JSON");
		params.put("access_token", oauth_token);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append(consumerSecret).toString();
	}

	/** Adds the OAuth 1.0 fields to params; returns "POST&url&sorted params", each part percent-encoded. */
	private String getBaseString(String url, Map<String, String> params) {
		params.put("oauth_consumer_key", consumerKey);
		params.put("oauth_nonce", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		if (oauth_token.length() > 0) {
			params.put("oauth_token", oauth_token);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return "POST&" + encode(url) + "&" + encode(sb.toString());
	}

	/** Signed POST to a token address; takes oauth_token and oauth_token_secret from the form reply. */
	private boolean exchange(String url, Map<String, String> params) {
		try {
			params.put("oauth_signature", getAccessAauth_signature(getBaseString(url, params)));
			Map<String, String> reply = new HashMap<String, String>();
			for (String pair : MyHttpUtil.getStringByPost(url, params, TIMEOUT).split("&")) {
				String[] nv = pair.split("=", 2);
				reply.put(nv[0], nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
			}
			if (reply.get("oauth_token") == null) {
				return false;
			}
			oauth_token = reply.get("oauth_token");
			oauth_token_secret = reply.containsKey("oauth_token_secret") ? reply.get("oauth_token_secret") : "";
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Percent-encoding as OAuth 1.0 wants it (RFC 3986). */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
