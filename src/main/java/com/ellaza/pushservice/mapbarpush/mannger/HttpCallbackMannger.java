/*
 * Reports the result of a tag or permission request to apps by sending a broadcast with action
 * com.ellaza.android.pushservice.action.CALLBACK; the request code constants below identify the
 * command carried under REQUEST_CODE.
 */
package com.ellaza.pushservice.mapbarpush.mannger;

import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class HttpCallbackMannger {
    private final static String LOGTAG = LogUtil.makeLogTag(HttpCallbackMannger.class);

    /***
     * 设置权限请求码
     */
    public static final int SET_PERMISSION_CODE = 0;
    /***
     * 设置Tag请求码
     */
    public static final int SET_TAG_CODE = 1;
    /***
     * 取消Tag请求码
     */
    public static final int DET_TAG_CODE = 2;
    /***
     * 获取Tag请求码
     */
    public static final int GET_TAGS_CODE = 3;

    /**
     * Packs all five values into extras of one Intent: apikey under apiKey, command under
     * REQUEST_CODE, responseCode under RESPONSE_CODE, tagid under name and result under
     * RESULT_STR; null strings are stored as null extras.
     */
    public static void createCallbackBroadcast(Context context, int command, String apikey, String tagid, int responseCode,
                                               String result){
        if(PushConfigs.isDebug){
            LogUtil.d(LOGTAG, "createCallbackBroadcast()" +
                    "command=" + command +
                    ";apikey=" + apikey +
                    ";tagid=" + tagid +
                    ";responseCode=" + responseCode +
                    ";result=" + result
            );
        }
        Intent callbackBroadcast = new Intent();
        callbackBroadcast.putExtra("apiKey", apikey);
        callbackBroadcast.putExtra("RESPONSE_CODE", responseCode);//http返回状态码
        callbackBroadcast.putExtra("REQUEST_CODE", command);//请求指令
        callbackBroadcast.putExtra("name", tagid);//标签
        callbackBroadcast.putExtra("RESULT_STR", result);//返回结果

        // No component or package is set, so every receiver registered for this action gets the
        // broadcast.
        callbackBroadcast.setAction("com.ellaza.android.pushservice.action.CALLBACK");
        context.sendBroadcast(callbackBroadcast);
    }
}
