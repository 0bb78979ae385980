/*
 * Stand-in for the memory helpers of an outside ad, analytics and remote-config SDK.
 */
package com.risesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class CommonUtil {

	/** Asks the ActivityManager to end the background processes of every other running app. */
	public static void boost(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.pid != Process.myPid() && info.pkgList != null) {
				for (String pkg : info.pkgList) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}

	/** Available memory in MB. */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / (1024 * 1024);
	}
}
