/*
 * Adapts the shared JniClientChannel to IPushSocketConn: each connection call is passed straight
 * through to the channel, and the channel's receive and disconnect callbacks are relayed to one
 * IPushSocketConnListener. The object registers itself with the channel on construction, so
 * callbacks can arrive before any listener is set.
 */
package com.ellaza.pushservice.mapbarpush.jni;

import com.ellaza.jniclient.JniClientChannel;

/**
 * B服务器连接工具类
 *
 */
public class PushSocketConn implements IPushSocketConn, JniClientChannel.OnMessageReceivedTransmitListener{

    private IPushSocketConnListener mIPushSocketConnListener;

    private JniClientChannel mJniClientChannel;

    public PushSocketConn(){
        mJniClientChannel = JniClientChannel.getInstence();
        // Registering here, not in setOnPushSocketConnListener, means the listener can be swapped
        // later without touching the channel.
        mJniClientChannel.setOnMessageReceivedTransmitListener(this);
    }

    @Override
    public void setOnPushSocketConnListener(IPushSocketConnListener pushSocketConnListener) {
        this.mIPushSocketConnListener = pushSocketConnListener;
    }

    @Override
    public String getServNetAddr(String szEsbService){
        return mJniClientChannel.getServNetAddr(szEsbService);
    }
    @Override
    public int openSocketConnect(String szEsbService, String deviceId){
        return mJniClientChannel.open(szEsbService, deviceId);
    }

    @Override
    public void closeSocketConnect() {
        mJniClientChannel.close();
    }

    @Override
    public void sendMessage(String messageCallback) {
        mJniClientChannel.sendMessage(messageCallback);
    }

    @Override
    public void reSocketConnect(String szSrvIP, int nSrvPort){
        mJniClientChannel.connectService(szSrvIP, nSrvPort);
    }
    @Override
    public int getConnStatus(){
        return mJniClientChannel.getConnStatus();
    }
    @Override
    public void messageReceivedTransmit(String message) {
        // Messages and disconnects that arrive while no listener is set are dropped, not queued.
        if(mIPushSocketConnListener != null)
            mIPushSocketConnListener.onMessageReceived(message);
    }

    @Override
    public void disconnectCall() {
        if(mIPushSocketConnListener != null)
            mIPushSocketConnListener.onDisconnectCall();
    }
}
