/*
 * Stateless helpers over ActivityManager and ConnectivityManager. They find a running service by
 * class name, start or stop a service whose class is loaded by name, check for an active network,
 * and test whether the front task's base activity belongs to a given package. Debug logging
 * happens only when PushConfigs.isDebug is set.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.pushservice.mapbarpush.PushConfigs;

import java.util.Iterator;
import java.util.List;

/**
 * 服务的工具类
 */
public class ServiceUtil {
	private static final String LOGTAG = LogUtil.makeLogTag(ServiceUtil.class);
	
	// 判断是否有指定的Service正在运行
	public static boolean isRunningService(String classname, Context context) {
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "isRunningService()");
		
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only up to 100 running services are examined. A match compares the class name only, so a
		// service with that class name in another package also counts.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		Iterator<ActivityManager.RunningServiceInfo> iterator = serviceList
				.iterator();

		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = iterator
					.next();
			ComponentName service = runningServiceInfo.service;
			String className = service.getClassName();
			if (className.equals(classname)) {
				return true;
			}
		}
		return false;
	}
	
	// 获取正在运行的指定Service所在的包名，未找到时返回空字符串
	public static String getRunningServicePackage(String classname, Context context) {
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "getRunningServicePackage()");
		
		String packagename = "";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		Iterator<ActivityManager.RunningServiceInfo> iterator = serviceList
				.iterator();

		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
			ComponentName service = runningServiceInfo.service;
			String className = service.getClassName();
			if (className.equals(classname)) {
				// The first match wins. The empty string returned when nothing matches cannot be
				// told apart from a blank package name.
				packagename = runningServiceInfo.service.getPackageName();
				break;
			}
		}
		
		return packagename;
	}
	
	// 开启一个Service
	public static void startPushService(String classname, Context context) {
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "startPushService()====" + classname);

		try {
			// The name must resolve through this class's loader. If it does not, the stack trace
			// is printed and no service is started. The explicit Intent then targets that class
			// within the calling context's package.
			Class<?> serviceClass = Class.forName(classname);

			Intent i = new Intent(context, serviceClass);
			context.startService(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// 关闭指定的Service
	public static void stopPushService(String classname, Context context) {
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "stopPushService()====" + classname);

		try {
			// Uses the same reflective lookup as startPushService, so a name that cannot be loaded
			// stops nothing.
			Class<?> serviceClass = Class.forName(classname);

			Intent i = new Intent(context, serviceClass);
			context.stopService(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// 检测网络是否生效
	public static boolean checkNet(Context context) {
		ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cmanager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected. With no active network,
		// getActiveNetworkInfo returns null and the result is false.
		boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "checkNet() is it connected :" + isConnected);
		return isConnected;
	}
	
	// 判断当前顶层任务的基础Activity是否属于指定的包
	public static boolean checkCurrentActivity(Context context, String selfPackageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);       
        // Only the single front task is requested. An empty list, or a base activity from another
        // package, gives false.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        Iterator<ActivityManager.RunningTaskInfo> iterator = rti.iterator();

        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            ComponentName baseActivity = runningTaskInfo.baseActivity;
            String packageName = baseActivity.getPackageName();
            if (selfPackageName.equals(packageName)) {
                return true;
            }

        }
        return false;
	}
}
