/*
 * Static entry points for the host app. Starting, stopping, the push switch and the tag calls go
 * through the shared ServiceManager, while the sound and vibrate switches are read and written
 * directly in the module's preference file. Every getter returns true when its key has never been
 * written.
 */
package com.ellaza.pushservice.mapbarpush;

import android.content.Context;
import android.content.SharedPreferences;

public class MapbarPushInterface {
	/**
	 * 初始化服务，启动子线程
	 * 
	 * @param cxt
	 */
	public static void init(Context cxt) {
		// The shared ServiceManager keeps the Context it was first built with. startWork returns
		// at once, and the work runs on a new thread.
		ServiceManager mgr = ServiceManager.getInstance(cxt);
		mgr.startWork();
	}
	
	/**
	 * 停止服务
	 * @param cxt
	 */
	public static void stop(Context cxt) {
		ServiceManager mgr = ServiceManager.getInstance(cxt);
		mgr.stopWork();
	}
	
	/**
	 * 设置是否开发模式
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
		// Global flag that gates ServiceManager's debug logging from now on.
		PushConfigs.isDebug = isDebug;
	}
	
	/**
	 * 设置推送服务权限
	 * @param cxt
	 * @param isPush
	 */
	public static void setPushServicePermission(Context cxt,boolean isPush) {
		ServiceManager mgr = ServiceManager.getInstance(cxt);
		// The stored switch changes only after the server answers, so getPushServicePermission
		// called right after may still return the old value.
		mgr.setPushPermission(isPush);
	}

	/**
	 * 得到推送服务权限
	 * @param cxt
	 * @return
	 */
	public static boolean getPushServicePermission(Context cxt){
		SharedPreferences mSharedPreferences = cxt.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Reads the key that ServiceManager writes after a successful server reply.
		boolean enabled = mSharedPreferences.getBoolean(
				PushConfigs.SETTINGS_NOTIFICATION_ENABLED, true);
		return enabled;
	}
	
	/**
	 * 设置声音权限
	 * @param cxt
	 * @param isSound
	 */
	public static void setSoundPermission(Context cxt,boolean isSound){
		SharedPreferences mSharedPreferences = cxt.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		mSharedPreferences.edit()
		.putBoolean(PushConfigs.SETTINGS_SOUND_ENABLED, isSound).commit();
	}
	
	public static boolean getSoundPermission(Context cxt){
		SharedPreferences mSharedPreferences = cxt.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean enabled = mSharedPreferences.getBoolean(
				PushConfigs.SETTINGS_SOUND_ENABLED, true);
		return enabled;
	}
	
	/**
	 * 设置震动权限
	 * @param cxt
	 * @param isVibrate
	 */
	public static void setVibratePermission(Context cxt,boolean isVibrate){
		SharedPreferences mSharedPreferences = cxt.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		mSharedPreferences.edit()
		.putBoolean(PushConfigs.SETTINGS_VIBRATE_ENABLED, isVibrate).commit();
	}
	
	public static boolean getVibratePermission(Context cxt){
		SharedPreferences mSharedPreferences = cxt.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean enabled = mSharedPreferences.getBoolean(
				PushConfigs.SETTINGS_VIBRATE_ENABLED, true);
		return enabled;
	}
	
	/**
	 * 设置推送标签
	 * @param cxt 
	 * @param tagid
	 */
	public static void setPushTag(Context cxt,String tagid){
		ServiceManager mgr = ServiceManager.getInstance(cxt);
		mgr.setTag(tagid);
	}
	
	/**
	 * 删除推送标签
	 * @param cxt
	 * @param tagid
	 */
	public static void deletePushTag(Context cxt,String tagid){
		ServiceManager mgr = ServiceManager.getInstance(cxt);
		mgr.delTag(tagid);
	}
	
	/**
	 * 得到设备的标签
	 * @param cxt
	 */
	public static void getPushTagList(Context cxt){
		ServiceManager mgr = ServiceManager.getInstance(cxt);
		// Only starts the tag request; this method gives the caller no result.
		mgr.getTags();
	}
	
	
}
