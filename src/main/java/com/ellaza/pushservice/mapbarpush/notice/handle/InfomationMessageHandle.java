/*
 * Handles information-type pushes by playing the default notification sound and vibrating, without
 * posting a notification; each alert is gated by the message's flags and the user's switches in
 * preferences.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

public class InfomationMessageHandle extends BaseMessageHandle implements MediaPlayer.OnCompletionListener{

    private Context mContext;

    public InfomationMessageHandle(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void handleMessage(Intent intent) {
        MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
        vibratorSoundOn(messageBean.getShakeable(), messageBean.getBellable());
    }

    /**
     * 处理铃声和震动;
     * @param shakeable
     * @param bellable
     */
    private void vibratorSoundOn(int shakeable,int bellable){
        // The master notification switch stops both alerts; sound needs bellable == 1 plus the
        // sound switch, vibration needs shakeable == 1 plus the vibrate switch, and each is
        // decided on its own.
        try {
            if (!isNotificationEnabled()) {
                return;
            }

            if(bellable == 1 && isNotificationSoundEnabled()){
                MediaPlayer mp = new MediaPlayer();
                mp.setOnCompletionListener(this);
                try {
                    mp.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    // Releasing before rethrowing frees the player when setup fails; the outer
                    // catch then prints the error, and vibration is skipped for this message.
                    mp.release();
                    throw e;
                }
            }
            if(shakeable == 1 && isNotificationVibrateEnabled()){
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Entries alternate off and on times in milliseconds: 0 off, 400 on, 0 off, 400
                // on, which plays as about 800 ms of vibration; -1 means the pattern does not
                // repeat.
                long[] pattern = {0,400,0,400};
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }

}
