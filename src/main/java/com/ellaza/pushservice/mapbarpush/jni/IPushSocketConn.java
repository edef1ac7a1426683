package com.ellaza.pushservice.mapbarpush.jni;

/**
 * B服务器连接接口
 *
 */
public interface IPushSocketConn {
    /***
     * 添加消息监听接口
     * @param pushSocketConnListener
     */
    void setOnPushSocketConnListener(IPushSocketConnListener pushSocketConnListener);
    /***
     * 获取BSocket服务器地址
     * @param szEsbService
     * @return BSocket服务器地址
     */
    String getServNetAddr(String szEsbService);
    /***
     * 连接BSocket服务器
     * @param szEsbService
     * @param deviceId
     */
    int openSocketConnect(String szEsbService, String deviceId);
    /***
     * 关闭和BSocket服务器连接
     */
    void closeSocketConnect();
    /***
     * 给BSocket服务器发送消息
     * @param messageCallback
     */
    void sendMessage(String messageCallback);
    /***
     * 重连接B服务器
     * @param szSrvIP b获取到的地址
     * @param nSrvPort Bserver端口
     */
    void reSocketConnect(String szSrvIP, int nSrvPort);
    /***
     * 获取当前与服务器的连接状态
     */
    public int getConnStatus();
}
