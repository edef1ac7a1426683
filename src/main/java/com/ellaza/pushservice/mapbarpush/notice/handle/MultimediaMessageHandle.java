/*
 * Shows the same notification as NoticeMessageHandle but adds a big picture loaded from the
 * message's icon URL; the whole showNotification path runs on a new thread because setStyle
 * downloads the image before the notification is posted.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;

public class MultimediaMessageHandle extends NoticeMessageHandle {
    private final static String LOGTAG = LogUtil.makeLogTag(MultimediaMessageHandle.class);

    public MultimediaMessageHandle(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(final Intent intent) {
        // 图片在子线程中读取，读取后显示通知
        new Thread() {
            @Override
            public void run() {
                MultimediaMessageHandle.super.handleMessage(intent);
            }
        }.start();
    }

    @Override
    protected void setStyle(Notification.Builder builder, MessageBean messageBean) {
        // Any failure, such as a bad URL, a network error or undecodable data, is only logged, and
        // the notification is still posted without the picture.
        try (InputStream in = new URL(messageBean.getIcon()).openStream()) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
            }
        } catch (Exception e) {
            LogUtil.w(LOGTAG, "icon not read: " + messageBean.getIcon(), e);
        }
    }
}
