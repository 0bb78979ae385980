/*
 * Starts ScreenService when the device finishes booting and only logs a shutdown broadcast.
 */
package com.first.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.first.screen.service.ScreenService;

public class BootReceiver extends BroadcastReceiver {

	private String actName = "com.first.screen.service.ScreenService";

	@Override
	public void onReceive(Context context, Intent intent) {

		String packagename = context.getPackageName();
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Two commands go to the service: a plain start, then one carrying ACTION_SETTING. If
			// the service is already running, startService delivers another command to the same
			// instance rather than creating a second one.
			context.startService(new Intent(context, ScreenService.class));
			context.startService(new Intent(context, ScreenService.class)
					.setAction(ScreenService.ACTION_SETTING));
			Log.i("receiver_boot", "监听到了开机广播");
		} else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
			Log.i("receiver_shutdown", "监听到了关机广播");
		}
	}

}
