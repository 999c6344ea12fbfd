package com.melroto.util;

/**
 * The outside weibo services (codes sina, qq, wangyi, sohu, kaixin, renren): the one in use, its app key
 * and secret, and its addresses. Every address is BASE + code + "/" + endpoint:
 * <ul>
 * <li>request_token: OAuth 1.0 signed form POST with oauth_callback = callBackUrl; the reply is the form
 * text oauth_token=..&oauth_token_secret=..</li>
 * <li>authorize: opened in the browser with ?oauth_token=..; it redirects to
 * callBackUrl?oauth_token=..&oauth_verifier=.. (renren: ?client_id=..&response_type=code&redirect_uri=..,
 * redirecting to callBackUrl?code=..)</li>
 * <li>access_token: OAuth 1.0 signed form POST with the request token and oauth_verifier; the reply is
 * oauth_token=..&oauth_token_secret=.. (renren: form POST of grant_type=authorization_code, code, client_id,
 * client_secret, redirect_uri; the reply is JSON {"access_token":".."})</li>
 * <li>update: a text post, OAuth 1.0 fields plus status, signed over all of them, as a form. kaixin and
 * renren also get picture posts here, as multipart with the file part "pic" (kaixin) or "upload" (renren).
 * renren signs its own way: method (status.set or photos.upload), v=1.0, format=JSON, access_token, status
 * or caption, and sig = MD5 of the name=value pairs sorted by name and joined, then the app secret.</li>
 * <li>upload: a picture post, the same fields as update, as multipart with the file part "pic"; wangyi
 * replies JSON {"upload_image_url":".."}.</li>
 * </ul>
 * qq's posts are signed by the Tencent SDK instead.
 */
public class ConfigUtil {
	/** The one setting all services' addresses come from: a stand-in on this machine. */
	public static final String BASE = "http://127.0.0.1:8090/weibo/";
	public static final String callBackUrl = BASE + "callback";
	public static final String Sina_SentMsg_url = BASE + "sina/update";
	public static final String Sina_sentpic_url = BASE + "sina/upload";
	public static final String qq_SentMsg_url = BASE + "qq/update";
	public static final String qq_sentpic_url = BASE + "qq/upload";
	public static final String wangyi_SentMsg_url = BASE + "wangyi/update";
	public static final String wangyi_sentpic_url = BASE + "wangyi/upload";
	public static final String sohu_SentMsg_url = BASE + "sohu/update";
	public static final String sohu_sentpic_url = BASE + "sohu/upload";
	public static final String Kaixin_SentMsg_url = BASE + "kaixin/update";
	public static final String Renren_SentMsg_url = BASE + "renren/update";

	private static ConfigUtil instance = new ConfigUtil();
	private String curWeibo = "";
	private String curSentUrl;
	private String appKey;
	private String appSecret;

	public static ConfigUtil getInstance() {
		return instance;
	}

	/** The address of one of the current service's endpoints (request_token, authorize, access_token). */
	public String getServiceUrl(String endpoint) {
		return BASE + curWeibo + "/" + endpoint;
	}

	public String getCurWeibo() {
		return curWeibo;
	}

	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}

	public String getCurSentUrl() {
		return curSentUrl;
	}

	public void setCurSentUrl(String curSentUrl) {
		this.curSentUrl = curSentUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void initSinaData() {
		initData("sina");
	}

	public void initQqData() {
		initData("qq");
	}

	public void initWangyiData() {
		initData("wangyi");
	}

	public void initSohuData() {
		initData("sohu");
	}

	public void initKaixinData() {
		initData("kaixin");
	}

	public void initRenrenData() {
		initData("renren");
	}

	/** Loads the service's app key and secret; the current service and send address stay as they are. */
	private void initData(String code) {
		appKey = code + "_key";
		appSecret = code + "_secret";
	}
}
