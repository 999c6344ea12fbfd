/*
 * Stand-in for cn.ncg.ac.util.HttpClientUtil, a library no registry serves: HTTP GET, form POST
 * and multipart POST with HttpURLConnection, returning the reply body.
 */
package cn.ncg.ac.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpClientUtil {
	private static final int DEFAULT_TIMEOUT = 30000;

	/** A file sent as one multipart part: the form field name and the file. */
	public static class FormFile {
		private File file;
		private String name;

		public void setFile(File file) {
			this.file = file;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static String getStringByGet(String url, Map<String, String> params) throws IOException {
		return getStringByGet(url, params, DEFAULT_TIMEOUT);
	}

	/** GET with the parameters as the query string; timeout in milliseconds. */
	public static String getStringByGet(String url, Map<String, String> params, int timeout) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = open(url, timeout);
		return new String(read(conn), "UTF-8");
	}

	public static String getStringByPost(String url, Map<String, String> params) throws IOException {
		return getStringByPost(url, params, DEFAULT_TIMEOUT);
	}

	/** POST of the parameters as an urlencoded form; timeout in milliseconds. */
	public static String getStringByPost(String url, Map<String, String> params, int timeout) throws IOException {
		HttpURLConnection conn = open(url, timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return new String(read(conn), "UTF-8");
	}

	/** Multipart POST of the parameters and of each file list (a list may be null); timeout in seconds. */
	public static byte[] postAsMultipart(String url, Map<String, String> params, List<FormFile> photos,
			List<FormFile> audios, List<FormFile> videos, int timeout) throws IOException {
		String boundary = "----melroto" + System.currentTimeMillis();
		HttpURLConnection conn = open(url, timeout * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n").getBytes("UTF-8"));
				out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		writeFiles(out, boundary, photos);
		writeFiles(out, boundary, audios);
		writeFiles(out, boundary, videos);
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static void writeFiles(OutputStream out, String boundary, List<FormFile> files) throws IOException {
		if (files == null) {
			return;
		}
		for (FormFile f : files) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name
					+ "\"; filename=\"" + f.file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f.file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
	}

	private static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
			conn.disconnect();
		}
		return bytes.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
