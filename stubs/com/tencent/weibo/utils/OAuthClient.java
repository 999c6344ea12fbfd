/*
 * Stand-in for com.tencent.weibo.utils.OAuthClient of the Tencent weibo SDK (served by no
 * registry): signs request parameters with OAuth 1.0 HMAC-SHA1.
 */
package com.tencent.weibo.utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import com.tencent.weibo.beans.QParameter;

public class OAuthClient {
	/**
	 * Returns the parameters, sorted and urlencoded, with oauth_signature added: HMAC-SHA1 over
	 * the base string "METHOD&url&parameters", keyed "consumerSecret&tokenSecret".
	 */
	public String getOauthParams(String url, String httpMethod, String consumerSecret, String tokenSecret,
			List<QParameter> params) {
		List<QParameter> sorted = new ArrayList<QParameter>(params);
		Collections.sort(sorted);
		StringBuilder query = new StringBuilder();
		for (QParameter p : sorted) {
			query.append(query.length() > 0 ? "&" : "").append(encode(p.getName())).append('=')
					.append(encode(p.getValue()));
		}
		String base = httpMethod.toUpperCase() + "&" + encode(url) + "&" + encode(query.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"),
					"HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
			return query + "&oauth_signature=" + encode(signature);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Percent-encoding of RFC 3986, as OAuth 1.0 wants it. */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
