/*
 * Base receiver for one app's push traffic, filtered by the apiKey stored in
 * mapbarpush_preferences. An intent is dropped when its MessageBean key, or failing that its
 * apiKey extra, differs from the stored one. A MESSAGE is handled by its type's handler and
 * acknowledged with a MESSAGE_RECEIVED SUCCEED broadcast; only INFORMATION messages reach
 * onMessageReceived. A notification CLICK is acknowledged as NOTIFICATION_CLICKED, reported to
 * onNotificationClicked, and may reopen the intended activity when the app is not in front. A
 * CALLBACK is routed by REQUEST_CODE to the permission or tag methods together with the raw JSON
 * result.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.constants.MessageResponseType;
import com.ellaza.pushservice.mapbarpush.constants.MessageType;
import com.ellaza.pushservice.mapbarpush.mannger.HttpCallbackMannger;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.mannger.MessageHandleMannger;
import com.ellaza.pushservice.mapbarpush.notice.handle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

public abstract class MessagePushReceiver extends BroadcastReceiver{
	private static final String LOGTAG = LogUtil.makeLogTag(MessagePushReceiver.class);
	/**
	 * Set again on every onReceive, and read again in the click path to find the allowed activity
	 * name.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = context.getSharedPreferences("mapbarpush_preferences", 0);
		String apikey = sharedPreferences.getString("apiKey", "");
		MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
		// A null key never equals the stored one, so an intent with neither a bean nor an apiKey
		// extra is dropped.
		String mapbarpushkey = "";
		if(messageBean !=null){
			mapbarpushkey = messageBean.getApiKey();
		}else{
			mapbarpushkey = intent.getStringExtra("apiKey");
		}
		//判断当前app的apikey是否是需要接受的key
		if(!apikey.equals(mapbarpushkey)){
			return ;
		}
		String method = intent.getAction();
		if (method.equals("com.ellaza.android.pushservice.action.MESSAGE")) {
			// The handler is chosen by message type before anything is acknowledged or reported.
			BaseMessageHandle handle = MessageHandleMannger.createMessageHandle(context, messageBean.getMessageType());
			handle.handleMessage(intent);
			MessageCallbackManager callbackManager = MessageCallbackManager.getInstance(context);
			
			// The response type is set on the bean before the acknowledgement string is built from
			// it, so the string reports MESSAGE_RECEIVED.
			messageBean.setResponseType(MessageResponseType.MESSAGE_RECEIVED);
			String receivedMessage = callbackManager.createReceivedMessage(messageBean);
			sendCallbackPushBroadcast(context, receivedMessage);

			// Other message types are still handled and acknowledged but are not passed to the
			// subclass.
			if (messageBean.getMessageType() == MessageType.INFORMATION) {
				onMessageReceived(context, messageBean.getTitle(),
						messageBean.getContent(), messageBean.getCustomContent());
			}
		} else if(method.equals("com.ellaza.android.pushservice.action.notification.CLICK")){
			MessageCallbackManager callbackManager = MessageCallbackManager.getInstance(context);
			// Marked as NOTIFICATION_CLICKED and acknowledged before the subclass method runs.
			messageBean.setResponseType(MessageResponseType.NOTIFICATION_CLICKED);
			
			String receivedMessage = callbackManager.createReceivedMessage(messageBean);
			sendCallbackPushBroadcast(context, receivedMessage);
			
			onNotificationClicked(context, messageBean.getTitle(),
					messageBean.getContent(), messageBean.getCustomContent());
			//判断当前用户activity是否被展示在最前端
			if (!ServiceUtil.checkCurrentActivity(context, context.getPackageName())) {
				Intent realIntent = intent.getParcelableExtra("realIntent");
				// 只打开通知所指向的本应用activity
				ComponentName activity = new ComponentName(context, sharedPreferences.getString(PushConfigs.WHAT_ACTIVITY_NAME, ""));
				// Nothing is started when realIntent is null or aimed at any other component, or
				// when the app's activity is already in front.
				if(realIntent!=null && activity.equals(realIntent.getComponent())){
					context.startActivity(realIntent);
				}
			}
		} else if (method.equals("com.ellaza.android.pushservice.action.CALLBACK")) {
			handleCallbackMethod(context, intent);
		}
	}
	
	public abstract void onMessageReceived(Context context, String title, String content, String customContent);
	public abstract void onNotificationClicked(Context context, String title, String content, String customContent);
	
	public abstract void onSetPermission(Context context, String name, int responseCode, String jsonStr);
	public abstract void onSetTag(Context context, String name, int responseCode, String jsonStr);
	public abstract void onDeleteTag(Context context, String name, int responseCode, String jsonStr);
	public abstract void onGetTags(Context context, String name, int responseCode,String jsonStr);
	
	/**
	 * Builds the same SUCCEED acknowledgement that CommandReceiver forwards to the push service.
	 */
	private void sendCallbackPushBroadcast(Context context, String receivedMessage) {
		Intent intent = new Intent();
		intent.putExtra("com.ellaza.android.pushservice.action.SUCCEED", receivedMessage);
		intent.setAction("com.ellaza.android.pushservice.action.SUCCEED");
		context.sendBroadcast(intent);
	}

	private void handleCallbackMethod(Context context, Intent intent) {
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG, "handleCallbackMethod()");
		}
		// A missing REQUEST_CODE reads as 0, and any code other than the four constants is
		// ignored; RESULT_STR carries the server's response body.
		int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
		int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
		String name = intent.getStringExtra("name");
		String jsonStr = intent.getStringExtra("RESULT_STR");
		switch (requestCode) {
		case HttpCallbackMannger.SET_PERMISSION_CODE:
			onSetPermission(context, name, responseCode, jsonStr);
			break;
		case HttpCallbackMannger.SET_TAG_CODE:
			onSetTag(context, name, responseCode, jsonStr);
			break;
		case HttpCallbackMannger.DET_TAG_CODE:
			onDeleteTag(context, name, responseCode, jsonStr);
			break;
		case HttpCallbackMannger.GET_TAGS_CODE:
			onGetTags(context, name, responseCode, jsonStr);
			break;
		default:
			break;
		}
	}
}
