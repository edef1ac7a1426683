/*
 * Wraps a native library: the native methods resolve addresses, open queues, connect, send and
 * close, while messageReceived and disconnectCall hand incoming events to one listener. The
 * instance and the listener are both static, so all callers share one channel and one listener,
 * and setOnMessageReceivedTransmitListener must run before any event arrives.
 */
package com.ellaza.jniclient;

/*
 * 这里是java调用so库的接口
 * */

public class JniClientChannel {
	//单例对象
	private static JniClientChannel jniClientChannel = new JniClientChannel();
	//JniClientChannel这个类的监听接口
	private static OnMessageReceivedTransmitListener mOnMessageReceivedTransmitListener;

	//单例
	public static JniClientChannel getInstence() {
		// The field is assigned when the class loads, so this check normally finds it set and
		// returns the shared instance.
		if (jniClientChannel == null) {
			jniClientChannel = new JniClientChannel();
		}
		return jniClientChannel;
	}

	/**
	 * 设置实现OnMessageReceivedTransmitListener这个接口的监听对象
	 * 
	 * @param req
	 */
	public void setOnMessageReceivedTransmitListener(
			OnMessageReceivedTransmitListener req) {
		// Stored in a static field, so the last listener set replaces any earlier one for every
		// holder of the channel.
		mOnMessageReceivedTransmitListener = req;
	}

	/**
	 * 由队列名称得到其Addr地址
	 * 
	 * @param queueName
	 *            队列名称
	 * @return 队列名称对应的Addr地址
	 */
	public native String getServNetAddr(String queueName);
	/**
	 * 注册要推送的队列
	 * 
	 * @param queueName 队列名称
	 * @param Addr 地址
	 */
	public native int open(String queueName, String Addr);

	/**
	 * 与后台服务器建立长连接
	 */
	public native int connectService(String deviceIdentity, int key);

	/**
	 * 关闭连接
	 */
	public native void close();

	// 获取连接状态
	public native int getConnStatus();
	// 发送消息
	public native int sendMessage(String body);

	/**
	 * 接收jni传回来的推送信息将推送信息传给上一层
	 * 
	 * @param message
	 *            从jni传回来的信息
	 * 
	 */
	public void messageReceived(byte[] message) {
		// 将推送信息传回上一层
		String messageText = new String(message);
		// messageText was decoded with the platform default charset; it is echoed to standard
		// output and then forwarded unchanged.
		System.out.print("推送的消息：" + messageText);
		System.out.print("\n");
		mOnMessageReceivedTransmitListener
				.messageReceivedTransmit(messageText);
	}

	public void disconnectCall() {
		System.out.print("disconnectCall\n");
		// The disconnect event goes to the same static listener that receives messages.
		mOnMessageReceivedTransmitListener.disconnectCall();
	}	
	
	/********************************************
	 * 
	 *JniClientChannel这个类的监听接口
	 *以便服务能将收到的消息传给上层
	 *******************************************/
	public interface OnMessageReceivedTransmitListener {
		/**
		 * 将收到的信息传回上一层
		 */
		public void messageReceivedTransmit(String message);
		
		public void disconnectCall();
	}
	
}
