/*
 * Picks the handler for a pushed message by its type and caches one handler per type in a static
 * map, so each type's handler is built once and reused for later messages.
 */
package com.ellaza.pushservice.mapbarpush.mannger;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ellaza.pushservice.mapbarpush.constants.MessageType;
import com.ellaza.pushservice.mapbarpush.notice.handle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.notice.handle.InfomationMessageHandle;
import com.ellaza.pushservice.mapbarpush.notice.handle.MultimediaMessageHandle;
import com.ellaza.pushservice.mapbarpush.notice.handle.NoticeMessageHandle;

import java.util.HashMap;

/**
 * 消息处理管理类
 *
 */
public class MessageHandleMannger {

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, BaseMessageHandle> mMessageMap = new HashMap<Integer, BaseMessageHandle>();

    /**
     * A cached handler keeps the context from its first creation, and later context arguments are
     * ignored for that type. Types other than NOTICE, INFORMATION and MULTIMEDIA return null, and
     * because a stored null looks like a miss, the next call for them runs the switch again.
     */
    public static BaseMessageHandle createMessageHandle(Context context, int messageType){
        BaseMessageHandle messageHandle = mMessageMap.get(messageType);
        if(messageHandle == null){
            switch (messageType) {
                case MessageType.NOTICE:
                    //处理notification
                    messageHandle = new NoticeMessageHandle(context);
                    break;
                case MessageType.INFORMATION:
                    //处理信息
                    messageHandle = new InfomationMessageHandle(context);
                    break;
                case MessageType.MULTIMEDIA:
                    //多媒体信息
                    messageHandle = new MultimediaMessageHandle(context);
                    break;
                default:
                    break;
            }
            mMessageMap.put(messageType, messageHandle);
        }
        return messageHandle;
    }

}
