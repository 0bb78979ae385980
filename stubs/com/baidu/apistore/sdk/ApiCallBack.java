/*
 * Stand-in for the callback of an outside web-API client: the answer of one ApiStoreSDK.execute
 * call, delivered on the main looper.
 */
package com.baidu.apistore.sdk;

public interface ApiCallBack {

	/** An HTTP 200 answer and its body. */
	void onSuccess(int status, String responseString);

	/** Any other status (with its body), or a failure (status -1, with the exception). */
	void onError(int status, String responseString, Exception e);

	/** Called last, after onSuccess or onError. */
	void onComplete();
}
