package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.content.Context;
import android.content.Intent;

public class MultimediaMessageHandle extends BaseMessageHandle {

    public MultimediaMessageHandle(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(Intent intent) {
        //TODO:处理多媒体消息
    }
}
