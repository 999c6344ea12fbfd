/*
 * Part of the stand-in server (see StandInServer): the outside weibo services' sign-in under
 * /weibo/<code>/ (codes as ConfigUtil names them), by the conventions in ConfigUtil's top comment:
 * request_token, authorize (a page whose link approves and goes on to the callback address with
 * the verifier, or renren's code), access_token, and the callback page itself.
 * Tokens are records of the table "weiboTokens": service, consumerKey, oauth_token,
 * oauth_token_secret, verifier, kind ("request", "code" for renren, or "access").
 */
package com.melroto.server;

import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

class WeiboServices {
	static final String[] CODES = { "sina", "qq", "wangyi", "sohu", "kaixin", "renren" };

	static void register(final StandInServer s) {
		for (final String code : CODES) {
			s.on("weibo/" + code + "/request_token", new StandInServer.Handler() {
				public String handle(StandInServer.Request r) {
					if (r.get("oauth_consumer_key").length() == 0 || r.get("oauth_signature").length() == 0) {
						return "error=unsigned";
					}
					Map<String, Object> t = s.add("weiboTokens", "service", code, "consumerKey",
							r.get("oauth_consumer_key"), "oauth_token", newToken(), "oauth_token_secret", newToken(),
							"verifier", "", "kind", "request", "callback", r.get("oauth_callback"));
					return form(t);
				}
			});
			s.on("weibo/" + code + "/authorize", new StandInServer.Handler() {
				public String handle(StandInServer.Request r) throws Exception {
					String back;
					if ("renren".equals(code)) {
						String c = newToken();
						s.add("weiboTokens", "service", code, "consumerKey", r.get("client_id"), "oauth_token", c,
								"oauth_token_secret", "", "verifier", c, "kind", "code", "callback",
								r.get("redirect_uri"));
						back = r.get("redirect_uri") + "?code=" + c;
					} else {
						Map<String, Object> t = s.first("weiboTokens", "service", code, "kind", "request",
								"oauth_token", r.get("oauth_token"));
						if (t == null) {
							return "<html><body>授权失败: 无效的令牌</body></html>";
						}
						t.put("verifier", newToken().substring(0, 8));
						back = t.get("callback") + "?oauth_token=" + URLEncoder.encode(r.get("oauth_token"), "UTF-8")
								+ "&oauth_verifier=" + t.get("verifier");
					}
					return "<html><body><p>" + code + " 授权 Melroto?</p><a href=\"" + back + "\">授权</a></body></html>";
				}
			});
			s.on("weibo/" + code + "/access_token", new StandInServer.Handler() {
				public String handle(StandInServer.Request r) {
					boolean renren = "renren".equals(code);
					Map<String, Object> t = renren
							? s.first("weiboTokens", "service", code, "kind", "code", "verifier", r.get("code"),
									"consumerKey", r.get("client_id"))
							: s.first("weiboTokens", "service", code, "kind", "request", "oauth_token",
									r.get("oauth_token"), "verifier", r.get("oauth_verifier"));
					if (t == null || t.get("verifier").toString().length() == 0) {
						return renren ? "{\"error\":\"invalid_grant\"}" : "error=invalid_verifier";
					}
					s.remove("weiboTokens", "oauth_token", t.get("oauth_token"));
					Map<String, Object> a = s.add("weiboTokens", "service", code, "consumerKey", t.get("consumerKey"),
							"oauth_token", newToken(), "oauth_token_secret", renren ? "" : newToken(), "verifier", "",
							"kind", "access");
					return renren ? "{\"access_token\":\"" + a.get("oauth_token") + "\"}" : form(a);
				}
			});
		}
		s.on("weibo/callback", new StandInServer.Handler() {
			public String handle(StandInServer.Request r) {
				return "<html><body>授权完成</body></html>";
			}
		});
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String form(Map<String, Object> t) {
		return "oauth_token=" + t.get("oauth_token") + "&oauth_token_secret=" + t.get("oauth_token_secret");
	}
}
