package com.first.screen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Util {

	/**
	 * Opens the package's store page through the market link, or through the web page when no app
	 * takes that link. Starts a new task, as callers pass services and application contexts.
	 */
	public static void openPlayStore(Context context, String pkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.PREFIX_GOOGLE_MARKET1 + pkg))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setData(Uri.parse(Constant.PREFIX_GOOGLE_MARKET2 + pkg));
		}
		context.startActivity(intent);
	}

	/**
	 * Whether the package is installed.
	 */
	public static boolean hasPackage(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
