/*
 * Companion service that keeps the main push service alive: its startPushDeamonService looks up
 * MapbarPushService by class name through ServiceUtil and starts it only when it is not already
 * running, mirroring the check MapbarPushService makes for this class.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.content.Intent;
import android.os.IBinder;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

public class MapbarPushDaemonService extends BasePushService {

	private static final String LOGTAG = LogUtil.makeLogTag(MapbarPushDaemonService.class);


	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtil.d(LOGTAG, "守护服务---------");
		super.onCreate();
	}

	@Override
	public void startPushDeamonService() {
		boolean runningService = ServiceUtil.isRunningService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", this);
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG,"runningService===" + runningService);
		}
		if(!runningService){
			ServiceUtil.startPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", this);
		}
	}
	
}
