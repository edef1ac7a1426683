/*
 * Integer codes for the kinds of responses: online registration, going offline, a received
 * message, a clicked notification, the installed app list and the current location.
 */
package com.ellaza.pushservice.mapbarpush.constants;

public class MessageResponseType {
	/** * 上线的注册信息 */
	public static final int ONLINE = 1;
	/** * 下线的信息 */
	public static final int OFFLINE = 2;
	/** * 接收普通消息 ，例如图文或者广告信息等 */
	public static final int MESSAGE_RECEIVED = 3;
	/** * 收到的通知信息 */
	public static final int NOTIFICATION_CLICKED = 4;
	/** * 用户安装的应用列表 */
	public static final int APP_LIST = 5;
	/** * 用户的当前位置 */
	public static final int LOCATION = 6;
}
