/*
 * Concrete builder around a bare Notification made by the base constructor. The status-bar icon
 * goes straight onto the notification, and the title becomes its ticker text and is also kept in a
 * field. The text is only kept in a field, and the flag, defaults, sound and vibrate steps leave
 * the notification as it is.
 */
package com.ellaza.pushservice.mapbarpush.notice.ui;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder extends PushNotificationBuilder{
	
	private String title;
	private String content;
	private int icon;
	private int flag;
	
	public BasicPushNotificationBuilder(Context context) {
		super(context);
	}

	@Override
	public Notification construct(Context context) {
		// Runs from the base constructor before this class's own constructor body, so it should
		// use only the passed context.
		Notification notification = new Notification();
		return notification;
	}

	@Override
	public void setStatusbarIcon(int iconRes) {
		mNotification.icon = iconRes;
	}

	@Override
	public void setNotificationTitle(String notificationTitle) {
		mNotification.tickerText = notificationTitle;
		this.title = notificationTitle;
	}

	@Override
	public void setNotificationText(String notificationText) {
		this.content = notificationText;
	}

	@Override
	public void setNotificationFlags() {
		
	}

	@Override
	public void setNotificationDefaults() {
		
	}

	@Override
	public void setNotificationSound() {
		
	}

	@Override
	public void setNotificationVibrate() {
		
	}

	@Override
	public Notification getNotification() {
		return mNotification;
	}

}
