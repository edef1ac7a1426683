/*
 * Runs a builder through a fixed sequence of steps for one message. Title and text are copied from
 * the MessageBean, then flags, defaults, sound and vibrate are applied in that order. The
 * status-bar icon is not among these steps.
 */
package com.ellaza.pushservice.mapbarpush.notice.ui;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

public class NotificationDirector {

	private MessageBean mMessageBean;

	public NotificationDirector(MessageBean messageBean) {
		this.mMessageBean = messageBean;
	}

	public void Construct(PushNotificationBuilder mPushNotificationBuilder) {

		mPushNotificationBuilder.setNotificationTitle(mMessageBean.getTitle());
		mPushNotificationBuilder.setNotificationText(mMessageBean.getContent());
		mPushNotificationBuilder.setNotificationFlags();
		mPushNotificationBuilder.setNotificationDefaults();
		mPushNotificationBuilder.setNotificationSound();
		mPushNotificationBuilder.setNotificationVibrate();

	}
}
