/*
 * Turns a pushed message into a system notification whose click sends a broadcast carrying the
 * message. handleMessage reads the MessageBean extra and builds the notification only when the
 * user's notification switch is on. Sound and vibration defaults come from the message flags
 * combined with the user's switches, subclasses add styling through setStyle, and the notification
 * is posted under a random id.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.util.Random;

public class NoticeMessageHandle extends BaseMessageHandle{
    private final static String LOGTAG = LogUtil.makeLogTag(NoticeMessageHandle.class);

    /**
     * Seeded from the clock and shared by all instances; each drawn value serves as both the
     * notification id and the pending intent request code.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    private Context mContext;

    private NotificationManager notificationManager;
    private SharedPreferences sharedPreferences;

    public NoticeMessageHandle(Context context) {
        super(context);
        mContext = context;
        sharedPreferences = getSharedPreferences();
        notificationManager = getNotificationManager();
    }

    @Override
    public void handleMessage(Intent intent) {
        MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
        showNotification(messageBean);
    }

    @SuppressLint("NewApi")
    private void showNotification(MessageBean messageBean) {
        if(isNotificationEnabled()){
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(getNotificationIcon());
            builder.setContentTitle(messageBean.getTitle());
            builder.setContentText(messageBean.getContent());
            builder.setTicker(messageBean.getTitle());
            // A clearable value of 1 raises the priority to high; any other value keeps the
            // default priority.
            if(messageBean.getClearable() == 1){
                builder.setPriority(Notification.PRIORITY_HIGH);  // 优先级
            }else{
                builder.setPriority(Notification.PRIORITY_DEFAULT);  // 优先级
            }
            builder.setAutoCancel(true);
            builder.setOngoing(false);//true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
            int shakeable = messageBean.getShakeable();
            int bellable = messageBean.getBellable();
            // With both switches on, the flags pick one combined default: shakeable 1 with
            // bellable 0 gives DEFAULT_VIBRATE, and both 0 set no defaults. Otherwise at most one
            // switch is on, so at most one of the two setDefaults calls below applies.
            if(isNotificationSoundEnabled() && isNotificationVibrateEnabled()){
                if(shakeable == 1 && bellable == 1)
                    builder.setDefaults(Notification.DEFAULT_ALL);
                else if(shakeable == 1)
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                else if(bellable == 1)
                    builder.setDefaults(Notification.DEFAULT_SOUND);
            }else{
                if(isNotificationSoundEnabled() && bellable == 1)
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                if(isNotificationVibrateEnabled() && shakeable == 1)
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            // Called before the click intent is built; in MultimediaMessageHandle this waits for
            // the image download.
            setStyle(builder, messageBean);
            //设置响应
            try {
                // When no activity name is saved, Class.forName gets an empty name and throws, and
                // the notification is never posted because notify sits inside this try.
                final String activityName = sharedPreferences.getString(PushConfigs.WHAT_ACTIVITY_NAME, "");
                final Class<?> activityClass = Class.forName(activityName);
                Intent intent = new Intent(mContext, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Intent clickIntent = new Intent();
                clickIntent.putExtra("realIntent", intent);
                Bundle bundle = new Bundle();
                bundle.putSerializable("messageBean", messageBean);
                clickIntent.putExtras(bundle);
                // A fresh random code keeps each notification and its one-shot pending intent
                // separate, so a new push does not replace an earlier one unless the codes happen
                // to collide.
                int requestCode = random.nextInt();
                clickIntent.setAction("com.ellaza.android.pushservice.action.notification.CLICK");
                // The click fires a broadcast with the notification CLICK action whose extras hold
                // the activity intent under realIntent and the message under messageBean;
                // FLAG_ONE_SHOT lets it fire only once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, clickIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(pendingIntent);
                notificationManager.notify(requestCode, builder.build());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            LogUtil.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * 设置通知的样式，子类可重写
     */
    protected void setStyle(Notification.Builder builder, MessageBean messageBean) {
    }
}
