/*
 * Sends form-encoded POST requests on a fresh thread per call and hands the body text to the
 * callback on that same worker thread, so callers must switch to the main thread before touching
 * views. Exceptions and non-200 status both collapse into the string "-1", which
 * UserProfileManager checks for.
 */
package com.dalnetix.egeanoutpatient.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求（异步POST）
 *
 */
public class HttpUtils {
	/**
	 * Applied to both connecting and reading, in milliseconds, so a stalled phase fails after
	 * about 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 请求完成回调，失败时result为"-1"
	 */
	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * 在新线程中以表单方式（UTF-8）提交，值为null的参数不提交，返回内容交给callBack
	 */
	public static void doPostAsyn(final String url, final Map<String, String> params,
			final CallBack callBack) throws Exception {
		new Thread() {
			public void run() {
				String result = doPost(url, params);
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/**
	 * 同步POST，出错或返回码不是200时为"-1"
	 */
	private static String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					// Each key and value is URL-encoded and pairs are joined by &: name "a b" and
					// id "7" become name=a+b&id=7, in map iteration order.
					form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "-1";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
