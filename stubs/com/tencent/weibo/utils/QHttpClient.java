/*
 * Stand-in for com.tencent.weibo.utils.QHttpClient of the Tencent weibo SDK (served by no
 * registry): POSTs a signed parameter string, alone or with files, by HttpURLConnection and
 * returns the reply body.
 */
package com.tencent.weibo.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import com.tencent.weibo.beans.QParameter;

public class QHttpClient {
	private static final int TIMEOUT = 20000;

	/** POSTs queryString as an urlencoded form body. */
	public String post(String url, String queryString) throws Exception {
		return send(url, "application/x-www-form-urlencoded", queryString.getBytes("UTF-8"));
	}

	/**
	 * POSTs a multipart form: each pair of queryString as a text part, then each file (the value is
	 * its local path) as a file part named by the parameter's name.
	 */
	public String postWithFile(String url, String queryString, List<QParameter> files) throws Exception {
		String boundary = "----qweibo" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String pair : queryString.split("&")) {
			int eq = pair.indexOf('=');
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ URLDecoder.decode(pair.substring(0, eq), "UTF-8") + "\"\r\n\r\n"
					+ URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n").getBytes("UTF-8"));
		}
		for (QParameter f : files) {
			File file = new File(f.getValue());
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getName()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			copy(new FileInputStream(file), body);
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private String send(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		copy(conn.getInputStream(), reply);
		conn.disconnect();
		return new String(reply.toByteArray(), "UTF-8");
	}

	/** Copies in to out and closes in. */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
