package com.first.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.first.screen.service.ScreenService;

public class ServiceBootRecevier extends BroadcastReceiver{
	
	public static final String ACTION_BOOTSERVICE = "service.reboot";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION_BOOTSERVICE))
		{
			Log.i("service_reboot", "重启service");
			// The received intent is passed on with ScreenService as its component: as delivered, it
			// names this receiver, not the service.
			context.startService(intent.setClass(context, ScreenService.class));
		}
	}

}
