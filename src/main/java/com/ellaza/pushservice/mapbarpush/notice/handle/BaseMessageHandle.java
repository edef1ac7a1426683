/*
 * Base for pushed-message handlers: it holds the context, the mapbarpush_preferences file and the
 * notification service, and reads from those preferences the user switches that subclasses check
 * before alerting.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

public abstract class BaseMessageHandle {
    private Context mContext;
    private SharedPreferences sharedPreferences;
    private NotificationManager mNotificationManager;

    public BaseMessageHandle(Context context){
        mContext = context;
        sharedPreferences = context.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public abstract void handleMessage(Intent intent);

    protected SharedPreferences getSharedPreferences(){
        return sharedPreferences;
    }

    protected NotificationManager getNotificationManager(){
        return mNotificationManager;
    }

    /**
     * Wraps an empty Intent with the fixed request code 1, so repeated calls with the same flags
     * resolve to the same pending intent.
     */
    public PendingIntent getDefalutIntent(int flags){
        PendingIntent pendingIntent= PendingIntent.getActivity(mContext, 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * The host application's icon resource id from its ApplicationInfo serves as the notification
     * icon.
     */
    public int getNotificationIcon() {
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        return applicationInfo.icon;
    }

    /**
     * All three switches default to true while their key has never been written, so alerts stay on
     * until a value is saved.
     */
    protected boolean isNotificationEnabled(){
        return sharedPreferences.getBoolean("SETTINGS_NOTIFICATION_ENABLED" ,true);
    }

    protected boolean isNotificationSoundEnabled(){
        return sharedPreferences.getBoolean("SETTINGS_SOUND_ENABLED" ,true);
    }

    protected boolean isNotificationVibrateEnabled(){
        return sharedPreferences.getBoolean("SETTINGS_VIBRATE_ENABLED" ,true);
    }
}
