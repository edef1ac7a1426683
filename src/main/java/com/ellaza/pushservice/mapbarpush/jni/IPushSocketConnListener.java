package com.ellaza.pushservice.mapbarpush.jni;

/**
 * B服务器连接监听
 *
 */
public interface IPushSocketConnListener {
    /***
     * 接受消息
     * @param message
     */
    void onMessageReceived(String message);
    /***
     * 断开连接
     */
    void onDisconnectCall();
}
