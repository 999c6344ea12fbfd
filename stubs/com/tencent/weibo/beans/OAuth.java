/*
 * Stand-in for com.tencent.weibo.beans.OAuth of the Tencent weibo SDK (served by no registry):
 * the app's consumer key and the user's access token, given out as the OAuth 1.0 protocol
 * parameters of one request.
 */
package com.tencent.weibo.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OAuth {
	private final String consumerKey;
	private String oauth_token;

	/** The secret and the callback address are not kept: OAuthClient gets the secret from its caller. */
	public OAuth(String consumerKey, String consumerSecret, String callbackUrl) {
		this.consumerKey = consumerKey;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	/** Consumer key, signature method, timestamp, a fresh nonce, version and token. */
	public List<QParameter> getTokenParams() {
		List<QParameter> params = new ArrayList<QParameter>();
		params.add(new QParameter("oauth_consumer_key", consumerKey));
		params.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
		params.add(new QParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new QParameter("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		params.add(new QParameter("oauth_version", "1.0"));
		params.add(new QParameter("oauth_token", oauth_token));
		return params;
	}
}
