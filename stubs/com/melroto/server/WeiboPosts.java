/*
 * Part of the stand-in server (see StandInServer): the outside weibo services' posting addresses
 * that ConfigUtil names (text and photo posts). A post is taken only when it carries an access
 * token that the service's sign-in (WeiboServices) gave out and is signed as ConfigUtil's top
 * comment tells; it is then kept in "weiboPosts" (id, service, token, text, pic: the stored
 * picture's address or "").
 */
package com.melroto.server;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class WeiboPosts {
	static void register(final StandInServer s) {
		for (final String code : WeiboServices.CODES) {
			final boolean renren = "renren".equals(code);
			StandInServer.Handler h = new StandInServer.Handler() {
				public String handle(StandInServer.Request r) throws Exception {
					Map<String, Object> token = s.first("weiboTokens", "service", code, "kind", "access", "oauth_token",
							r.get(renren ? "access_token" : "oauth_token"));
					if (token == null || !signed(renren, r, token)) {
						throw new IllegalStateException("invalid token or signature");
					}
					String pic = s.keepUpload(r, renren ? "upload" : "pic");
					// the text is the status (renren's caption with a photo, qq's content)
					Map<String, Object> post = s.add("weiboPosts", "id", s.nextId(), "service", code, "token",
							token.get("oauth_token"), "text", r.get("status") + r.get("caption") + r.get("content"),
							"pic", pic.length() > 0 ? Records.BASE + pic : "");
					Map<String, Object> reply = StandInServer.pick(post, "id", "text");
					reply.put("upload_image_url", post.get("pic"));
					return StandInServer.json(reply);
				}
			};
			s.on("weibo/" + code + "/update", h);
			if (!renren && !"kaixin".equals(code)) {
				s.on("weibo/" + code + "/upload", h);
			}
		}
	}

	/** The secret of the app registered under the key: the app's keys are "<code>_key" and "<code>_secret". */
	static String secret(Object consumerKey) {
		return String.valueOf(consumerKey).replaceFirst("_key$", "_secret");
	}

	/**
	 * renren: sig is the MD5 of the other parameters' name=value sorted by name and joined, then the app
	 * secret. The others: OAuth 1.0 HMAC-SHA1 of "POST&address&sorted parameters", keyed by the app
	 * secret and the token secret, under the app's key.
	 */
	static boolean signed(boolean renren, StandInServer.Request r, Map<String, Object> token) throws Exception {
		Map<String, String> p = new TreeMap<String, String>(r.params);
		String sig = p.remove(renren ? "sig" : "oauth_signature");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (renren) {
				sb.append(e.getKey()).append('=').append(e.getValue());
			} else {
				sb.append(sb.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
			}
		}
		if (renren) {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + secret(token.get("consumerKey"))).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5)).equals(sig);
		}
		String base = "POST&" + enc("http://127.0.0.1:" + StandInServer.PORT + "/" + r.path) + "&" + enc(sb.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(secret(token.get("consumerKey"))) + "&" + enc(String.valueOf(
				token.get("oauth_token_secret")))).getBytes("UTF-8"), "HmacSHA1"));
		return token.get("consumerKey").equals(p.get("oauth_consumer_key"))
				&& Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(sig);
	}

	static String enc(String v) throws Exception {
		return URLEncoder.encode(v, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
