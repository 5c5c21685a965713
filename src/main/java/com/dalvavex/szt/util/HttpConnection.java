/*
 * Set the address with InitHttpUrl and the fields with setNameValuePairs, then call setHttpEntity.
 * It blocks while it sends one form-encoded POST and reports success only as a boolean.
 */
package com.dalvavex.szt.util;

import org.apache.http.NameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Posts form fields to one address of the check service. */
public class HttpConnection {
	private static final int TIMEOUT_MS = 15000;

	private String mUrl;
	private List<NameValuePair> mParams;

	public void InitHttpUrl(String url) {
		mUrl = url;
	}

	public void setNameValuePairs(List<NameValuePair> params) {
		mParams = params;
	}

	/** Posts the fields to the address; true when the service accepted them (HTTP 200). */
	public boolean setHttpEntity() {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null list sends an empty body.
			if (mParams != null) {
				for (NameValuePair pair : mParams) {
					if (body.length() > 0) {
						body.append('&');
					}
					// For example, name "a b" with value "x&y" becomes "a+b=x%26y". A null value
					// gives "a+b=".
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			// A null or malformed address throws here and ends in the catch, which returns false.
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			// Timeouts, I/O errors and a bad address all give false, just as a non-200 reply does.
			// The cause is not kept.
			return false;
		} finally {
			if (conn != null) {
				// Runs on every path, including a return from inside the try.
				conn.disconnect();
			}
		}
	}
}
