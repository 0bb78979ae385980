/*
 * Inflates a hint layout and picks its message once, while the view is being built. When no app
 * list JSON is stored under the preference key, it shows a wait-for-network text if there is no
 * active network, and a data-is-empty text otherwise. When a list is stored, the layout's own text
 * is left unchanged.
 */
package com.first.screen.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.first.screen.util.Constant;

import com.first.screen.util.LogUtil;
import com.solo.cm.go.screen.lock.R;

/**
 * Hint view shown when the recommended app list is empty.
 */
public class EmptyViewOfRecommendApp extends LinearLayout {

	private static final String TAG = EmptyViewOfRecommendApp.class
			.getSimpleName();

	private SharedPreferences mDefaultSP = null;
	private ConnectivityManager mConnectivityManager = null;
	private TextView mEmptyText = null;

	public EmptyViewOfRecommendApp(Context context) {
		super(context);
		init(context);
	}

	public EmptyViewOfRecommendApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LogUtil.d(TAG, "init()");
		// Inflating into this view must come before findViewById, or mEmptyText would be null.
		inflate(context, R.layout.empty_recommend_apps, this);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mDefaultSP = PreferenceManager.getDefaultSharedPreferences(context);
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing key (null) and an empty string lead to the same branch, so both produce one of
		// the two hint texts.
		String appListJson = mDefaultSP.getString(Constant.PREF_KEY_APP_LIST,
				null);
		LogUtil.d(TAG, "appListJson:" + appListJson);
		// Network state is read only here and nothing in this class sets the text again, so later
		// connectivity changes are not reflected.
		NetworkInfo ninfo = mConnectivityManager.getActiveNetworkInfo();
		if (appListJson == null || appListJson.equals("")) {
			if (ninfo == null) {
				LogUtil.d(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u672a\u951f\u65a4\u62f7\u951f\u63a5\uff4f\u62f7\u951f\u65a4\u62f7\u793a\u951f\u997a\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd "
						+ getVisibility());
				mEmptyText.setText(R.string.wait_for_network_connect);
			} else {
				LogUtil.d(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u6377\u6485\u62f7\u951f\u89d2\u7a7a\u7889\u62f7"
						+ getVisibility());
				mEmptyText.setText(R.string.data_is_empty);
			}
		}
	}

}
