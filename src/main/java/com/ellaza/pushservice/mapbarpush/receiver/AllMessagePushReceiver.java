/*
 * Base receiver that app code subclasses to receive push events. A MESSAGE broadcast carrying a
 * serialized MessageBean goes to the handler chosen by its message type. It is then acknowledged
 * with a SUCCEED broadcast holding a received-message string and reported to onMessageReceived. A
 * CALLBACK broadcast is routed by its REQUEST_CODE extra to the matching permission or tag method.
 * Any exception on either path is printed and swallowed, so a subclass method that throws does not
 * escape onReceive.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.mannger.HttpCallbackMannger;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.mannger.MessageHandleMannger;
import com.ellaza.pushservice.mapbarpush.notice.handle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public abstract class AllMessagePushReceiver extends BroadcastReceiver{
	private static final String LOGTAG = LogUtil.makeLogTag(AllMessagePushReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (PushConfigs.isDebug) {
				LogUtil.d(LOGTAG, "onReceive()");
			}
			MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
			String method = intent.getAction();
			// A MESSAGE intent without a messageBean extra is ignored entirely.
			if ("com.ellaza.android.pushservice.action.MESSAGE".equals(method) && messageBean != null) {
				// The message is handled and acknowledged before the subclass method runs, so an
				// exception in onMessageReceived still leaves the acknowledgement sent.
				BaseMessageHandle handle = MessageHandleMannger.createMessageHandle(context, messageBean.getMessageType());
				handle.handleMessage(intent);
				MessageCallbackManager callbackManager = MessageCallbackManager.getInstance(context);
				String receivedMessage = callbackManager.createReceivedMessage(messageBean);
				sendCallbackPushBroadcast(context, receivedMessage);
				onMessageReceived(context, intent);
			} else if ("com.ellaza.android.pushservice.action.CALLBACK".equals(method)) {
				handleCallbackMethod(context, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public abstract void onMessageReceived(Context context, Intent intent);
	public abstract void onSetPermission(Context context, String name, int responseCode);
	public abstract void onSetTag(Context context, String name, int responseCode);
	public abstract void onDeleteTag(Context context, String name, int responseCode);
	public abstract void onGetTags(Context context, String name, int responseCode);
	
	/**
	 * Uses the SUCCEED string both as the action and as the extra key; CommandReceiver reads that
	 * same key and forwards the string to the push service.
	 */
	private void sendCallbackPushBroadcast(Context context, String receivedMessage) {
		Intent intent = new Intent();
		intent.putExtra("com.ellaza.android.pushservice.action.SUCCEED", receivedMessage);
		intent.setAction("com.ellaza.android.pushservice.action.SUCCEED");
		context.sendBroadcast(intent);
	}

	private void handleCallbackMethod(Context context, Intent intent) {
		// A missing REQUEST_CODE reads as 0, and any code other than the four HttpCallbackMannger
		// constants is ignored.
		int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
		int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
		String name = intent.getStringExtra("name");
		switch (requestCode) {
		case HttpCallbackMannger.SET_PERMISSION_CODE:
			onSetPermission(context, name, responseCode);
			break;
		case HttpCallbackMannger.SET_TAG_CODE:
			onSetTag(context, name, responseCode);
			break;
		case HttpCallbackMannger.DET_TAG_CODE:
			onDeleteTag(context, name, responseCode);
			break;
		case HttpCallbackMannger.GET_TAGS_CODE:
			onGetTags(context, name, responseCode);
			break;
		default:
			break;
		}
	}

}
