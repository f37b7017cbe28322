/*
 * Fetches one page of charge history with a blocking HTTP GET to the address held in the Uuzu
 * settings, so it must not run on the main thread. Every parameter is URL-encoded as UTF-8, and
 * the whole body is buffered and then decoded as UTF-8.
 */
package com.obsatix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// 平台服务的请求，在后台线程中调用
public class AsyncUuzuRunner {

	// 充值记录：返回服务器应答的内容，请求失败时返回null
	public String chargeHistory(String uid, String begintime, String endtime, String page, String size) {
		String url = Uuzu.getInstance().chargeHistoryUrl + "?uid=" + encode(uid) + "&begintime=" + encode(begintime)
				+ "&endtime=" + encode(endtime) + "&page=" + encode(page) + "&size=" + encode(size);
		MyLog.e("chargeHistory url", url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives null, the same as a network failure, so callers
			// cannot tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
