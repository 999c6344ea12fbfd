/*
 * Stand-in for com.tencent.weibo.utils.QHttpClient of the Tencent weibo SDK (served by no
 * registry): POSTs a signed parameter string, alone or with files, through HttpClientUtil and
 * returns the reply body.
 */
package com.tencent.weibo.utils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.ncg.ac.util.HttpClientUtil;

import com.tencent.weibo.beans.QParameter;

public class QHttpClient {
	/** POSTs queryString as an urlencoded form body. */
	public String post(String url, String queryString) throws Exception {
		return HttpClientUtil.getStringByPost(url, form(queryString));
	}

	/** POSTs a multipart form: the pairs of queryString, then each file (the value is its local path) under the parameter's name. */
	public String postWithFile(String url, String queryString, List<QParameter> files) throws Exception {
		List<HttpClientUtil.FormFile> parts = new ArrayList<HttpClientUtil.FormFile>();
		for (QParameter f : files) {
			HttpClientUtil.FormFile part = new HttpClientUtil.FormFile();
			part.setName(f.getName());
			part.setFile(new File(f.getValue()));
			parts.add(part);
		}
		return new String(HttpClientUtil.postAsMultipart(url, form(queryString), parts, null, null, 30), "UTF-8");
	}

	/** The name=value pairs of an urlencoded string, decoded, in order. */
	private static Map<String, String> form(String queryString) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : queryString.split("&")) {
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
