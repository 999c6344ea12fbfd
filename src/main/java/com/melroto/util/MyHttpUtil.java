package com.melroto.util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import android.content.Context;

import cn.ncg.ac.util.HttpClientUtil;

/**
 * HTTP requests that return the reply body as text; the work is done by HttpClientUtil.
 */
public class MyHttpUtil {

	/** GET with the parameters as the query string; timeout in milliseconds. */
	public static String getStringByGet(String url, Map<String, String> params, int timeout) throws IOException {
		return HttpClientUtil.getStringByGet(url, params, timeout);
	}

	/** The same GET for callers that hold a Context; here the timeout is in seconds (callers pass 2). */
	public static String getStringByGet(Context context, String url, Map<String, String> params, int timeout)
			throws IOException {
		return getStringByGet(url, params, timeout * 1000);
	}

	/** Form POST; timeout in milliseconds. */
	public static String getStringByPost(String url, Map<String, String> params, int timeout) throws IOException {
		return HttpClientUtil.getStringByPost(url, params, timeout);
	}

	/** Form POST; HttpClientUtil always encodes and decodes UTF-8, the only encoding callers pass. */
	public static String getStringByPost(String url, Map<String, String> params, int timeout, String encoding)
			throws IOException {
		return getStringByPost(url, params, timeout);
	}

	/** Multipart POST of the parameters and one file under the part name partName. */
	public static String postWithFile(String url, Map<String, String> params, File file, String partName)
			throws IOException {
		HttpClientUtil.FormFile formFile = new HttpClientUtil.FormFile();
		formFile.setFile(file);
		formFile.setName(partName);
		return new String(HttpClientUtil.postAsMultipart(url, params, Collections.singletonList(formFile), null,
				null, 30), "UTF-8");
	}
}
