/*
 * Receiver bound to a running MapbarPushService that turns broadcasts into service calls. A
 * connectivity change reopens the socket, and SUCCEED forwards its acknowledgement string. APPLIST
 * sends the current app list, LOCATION stores the city and sends a location message, and ONBIND
 * checks the socket.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;

public class CommandReceiver extends BroadcastReceiver {
	private MapbarPushService mapbarPushService;

	public CommandReceiver(MapbarPushService mapbarPushService) {
		this.mapbarPushService = mapbarPushService;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			mapbarPushService.openSocketConn();
		} else if(action.equals("com.ellaza.android.pushservice.action.SUCCEED")){
			String receivedMessage = intent.getStringExtra("com.ellaza.android.pushservice.action.SUCCEED");
			// The string arrives from the SUCCEED broadcasts sent by the push receivers and is
			// passed through unchanged.
			mapbarPushService.sendMessage(receivedMessage);
		} else if(action.equals("com.ellaza.android.pushservice.action.APPLIST")){
			String appListObject = mapbarPushService.checkAppList();
			mapbarPushService.sendMessage(appListObject);
		} else if(action.equals("com.ellaza.android.pushservice.action.LOCATION")){
			String city = intent.getStringExtra("currentCity");
			// The city goes into the shared PushConfigs field before the location message is built
			// from it and sent.
			PushConfigs.PUSH_CITY = city;
			String locationMessage = MessageCallbackManager.getInstance(context).createLocationMessage(city);
			mapbarPushService.sendMessage(locationMessage);
		}else if(action.equals("com.ellaza.android.pushservice.action.ONBIND")){
			mapbarPushService.checkSocket();
		}
	}
}
