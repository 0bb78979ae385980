/*
 * Stand-in for an outside web-API client: one real HTTP request per call, made on a background
 * thread, answered on the main looper through an ApiCallBack.
 */
package com.baidu.apistore.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.apistore.sdk.network.Parameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiStoreSDK {

	/**
	 * Requests url with the parameters as its query using the given method. A 200 goes to
	 * onSuccess, any other status or a failure to onError, and then onComplete.
	 */
	public static void execute(final String url, final String method, final Parameters params,
			final ApiCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String body = null;
				Exception error = null;
				try {
					String query = params == null ? "" : params.toQuery();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							query.isEmpty() ? url : url + "?" + query).openConnection();
					conn.setRequestMethod(method);
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
						body = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				final int fStatus = status;
				final String fBody = body;
				final Exception fError = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (fError == null && fStatus == 200) {
							callBack.onSuccess(fStatus, fBody);
						} else {
							callBack.onError(fStatus, fBody, fError);
						}
						callBack.onComplete();
					}
				});
			}
		}).start();
	}
}
