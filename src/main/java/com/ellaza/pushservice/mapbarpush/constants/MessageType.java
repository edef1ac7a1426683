/*
 * Integer codes for how a pushed message is shown on the phone: a notice, image-and-text
 * information, or multimedia.
 */
package com.ellaza.pushservice.mapbarpush.constants;

public class MessageType {
	/** * 通知的消息发送到手机上显示 */
	public static final int NOTICE = 1;
	/** * 普通的消息发送到手机上显示图文广告信息 */
	public static final int INFORMATION = 2;
	/** * 消息发送到手机上显示图片广告信息 */
	public static final int MULTIMEDIA = 3;
}
