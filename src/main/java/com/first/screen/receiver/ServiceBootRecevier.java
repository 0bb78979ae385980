package com.first.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceBootRecevier extends BroadcastReceiver{
	
	public static final String ACTION_BOOTSERVICE = "service.reboot";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION_BOOTSERVICE))
		{
			Log.i("service_reboot", "重启service");
			// The received intent is passed on unchanged, so its component or action must identify
			// the service to start.
			context.startService(intent);
		}
	}

}
