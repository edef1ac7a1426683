/*
 * Makes blocking HTTP GET requests and returns the status code with the whole body. get opens a
 * connection with 15 s connect and read timeouts, and the HttpResult constructor performs the
 * request by asking for the response code. Any IOException, a timeout included, is logged and
 * turns into null, so callers must check for null and call close when done.
 */
package com.ellaza.pushservice.mapbarpush.net;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求工具类
 */
public class HttpHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(HttpHelper.class);

	/**
	 * GET请求，没有应答时返回null
	 */
	public static HttpResult get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			return new HttpResult(conn);
		} catch (IOException e) {
			LogUtil.e(LOGTAG, "get() " + url, e);
			return null;
		}
	}

	public static class HttpResult {
		private HttpURLConnection mConn;
		private int mCode;
		private String mBody;

		HttpResult(HttpURLConnection conn) throws IOException {
			mConn = conn;
			mCode = conn.getResponseCode();
			// Codes of 400 and up are read from the error stream, which may be null, and then the
			// body is empty; the body is always decoded as UTF-8.
			InputStream in = mCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
			}
			mBody = out.toString("UTF-8");
		}

		public int getCode() {
			return mCode;
		}

		public String getString() {
			return mBody;
		}

		public void close() {
			mConn.disconnect();
		}
	}
}
