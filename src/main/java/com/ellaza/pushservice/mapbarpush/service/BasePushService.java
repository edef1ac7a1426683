/*
 * Base for services that are never bound: onBind returns null, and onCreate, after the platform's
 * own setup, calls the subclass's startPushDeamonService.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务与守护服务的基类：创建后启动另一个服务
 */
public abstract class BasePushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startPushDeamonService();
	}

	public abstract void startPushDeamonService();
}
