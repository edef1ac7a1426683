/*
 * Abstract base for notification builders. The constructor asks the subclass's construct() for the
 * Notification once and keeps it in mNotification. The setters then change that object, and
 * getNotification hands it out.
 */
package com.ellaza.pushservice.mapbarpush.notice.ui;

import android.app.Notification;
import android.content.Context;

public abstract class PushNotificationBuilder {

	protected Context mContext;
	protected Notification mNotification;

	public PushNotificationBuilder(Context context) {
		// This overridable call runs during construction, before any subclass constructor body, so
		// construct sees subclass fields only at their defaults.
		mNotification = construct(context);
	}

	public abstract Notification construct(Context context);

	public abstract void setStatusbarIcon(int icon);

	public abstract void setNotificationTitle(String title);

	public abstract void setNotificationText(String text);

	public abstract void setNotificationFlags();

	public abstract void setNotificationDefaults();

	public abstract void setNotificationSound();

	public abstract void setNotificationVibrate();

	public abstract Notification getNotification();
	
}
