/*
 * Keeps one socket connection to the push server through PushSocketConn and relays what passes
 * over it. onCreate loads the native library, creates the connection and a cell location source,
 * and registers CommandReceiver. openSocketConn resolves the server address, connects with the
 * stored device id and sets isSocketSuccess. Incoming JSON becomes a MessageBean via JsonUtil and
 * is rebroadcast to client apps. Outgoing app lists and city reports both go through sendMessage,
 * which refuses to send without network, before the first successful connect, or while the native
 * status is negative.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.jni.IPushSocketConn;
import com.ellaza.pushservice.mapbarpush.jni.IPushSocketConnListener;
import com.ellaza.pushservice.mapbarpush.jni.PushSocketConn;
import com.ellaza.pushservice.mapbarpush.location.CellLocation;
import com.ellaza.pushservice.mapbarpush.location.ICellLocation;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.receiver.CommandReceiver;
import com.ellaza.pushservice.mapbarpush.utils.JsonUtil;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.util.List;

public class MapbarPushService extends BasePushService implements
		IPushSocketConnListener, LocationListener {

	private static final String LOGTAG = LogUtil.makeLogTag(MapbarPushService.class);
	private SharedPreferences sharedPreferences;

	/** socket connect object */
	private IPushSocketConn pushSocketConn;//连接套接字jni	
	private CommandReceiver commandReceiver;//接收网络变化等广播	
	/**
	 * Set true after the first successful openSocketConn and never reset here; it gates
	 * checkSocket, sendMessage and location reports.
	 */
	private boolean isSocketSuccess = false;
	private ICellLocation mCellLocation;//定位
	

	@Override
	public void onCreate() {
		LogUtil.i(LOGTAG, "pushservice is onCreate");
		// init runs first so the connection object and preferences exist before any broadcast can
		// reach the registered receiver.
		init();
		initReceiver();
		super.onCreate();
	}

	/**
	 * 初始化数据
	 */
	private void init() {

		System.loadLibrary("mapbardevinterface");
		sharedPreferences = getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);

		pushSocketConn = new PushSocketConn();
		pushSocketConn.setOnPushSocketConnListener(this);

		mCellLocation = new CellLocation(this, this);
		mCellLocation.enableLocation();
		// Starts the throttle clock that onLocationChanged compares against.
		startTimeMillis = System.currentTimeMillis();
	}

	/**
	 * 注册广播接收
	 */
	private void initReceiver() {
		IntentFilter commandIntentfilter = new IntentFilter();
		commandIntentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		commandIntentfilter.addAction("com.ellaza.android.pushservice.action.SUCCEED");
		commandIntentfilter.addAction(PushConfigs.SEND_APP_LIST_ACTION);
		commandIntentfilter.addAction("com.ellaza.android.pushservice.action.LOCATION");
		commandIntentfilter.addAction("com.ellaza.android.pushservice.action.ONBIND");
		
		commandReceiver = new CommandReceiver(this);
		registerReceiver(commandReceiver, commandIntentfilter);
	}

	/**
	 * 当收到服务器pushsdk消息时，调用此方法
	 * 
	 * @param messageStr
	 */
	@Override
	public void onMessageReceived(String messageStr) {
		// json2bean returns null for malformed JSON, in which case the message is dropped without
		// a broadcast.
		MessageBean messageBean = JsonUtil.json2bean(messageStr);

		// 发送消息数据广播
		if (messageBean != null) {
			sendPushBroadcast(messageBean);
		}
	}

	/**
	 * 当socket断开连接时，调用此方法
	 */
	@Override
	public void onDisconnectCall() {
		LogUtil.e(LOGTAG, "the socket is disconnected !");

		// 断开后，重连
		int connStatus = 0;
		for (int i = 0; i < 3; i++) {
			connStatus = getConnStatus();
			if(connStatus >= 0) {
				break;
			}
			try {
				if (i != 0) {
					Thread.sleep(1000L);
				}
				openSocketConn();
				LogUtil.e(LOGTAG, "第" + i + "次重连" + " connStatus==" + connStatus);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送pushsdk消息广播给客户端应用
	 * @param messageBean
	 */
	private void sendPushBroadcast(MessageBean messageBean) {
		Intent intent = new Intent();
		intent.setAction("com.ellaza.android.pushservice.action.MESSAGE");
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageBean", messageBean);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	/**
	 * 建立socket连接，连接成功后发送应用列表更新信息
	 */
	public void openSocketConn() {
		if (!ServiceUtil.checkNet(this)) {
			return;
		}

		// 获取Deviceid方法
		String deviceId = sharedPreferences.getString("deviceId", "");
		LogUtil.e(LOGTAG, "deviceId: " + deviceId);
		LogUtil.e(LOGTAG, "apikey: " + PushConfigs.DEFAULT_APIKEY);

		// ESB是否可用
		if (PushConfigs.isEsb) {
			String perESB = pushSocketConn.getServNetAddr(PushConfigs.ESB_ADDRESS);
			LogUtil.e(LOGTAG, "the returned of ESB is " + perESB + "\n");

			if (!TextUtils.isEmpty(perESB)) {
				if (perESB.length() >= 10) {
					PushConfigs.ESB_ADDRESS = perESB;
				} else {
					LogUtil.e(LOGTAG, "ESB failed !" + "\n");
					return;
				}
			} else {
				LogUtil.e(LOGTAG, "ESB failed !" + "\n");
				return;
			}
		}

		if(TextUtils.isEmpty(deviceId)){
			LogUtil.e(LOGTAG, "The deviceid is null,mapbarpush can not connect !" + "\n");
			return;
		}
		
		// socket连接
		int connStatus = pushSocketConn.openSocketConnect(
				PushConfigs.ESB_ADDRESS, 
				deviceId);
		LogUtil.e(LOGTAG, "the socket is connected , status is "
				+ connStatus + "!" + "\n");

		// 连接成功
		if (connStatus >= 0) {
			isSocketSuccess = true;
			// 检查应用列表信息更新情况
			String appListMessage = checkAppList();
			if (!TextUtils.isEmpty(appListMessage)) {
				sendMessage(appListMessage);
			}
			isFirstLocation = true;
		}
	}
	/**
	 * Re-sends pending app list changes on an existing connection; unlike openSocketConn it never
	 * connects, and it does nothing before the first successful connect.
	 */
	public void checkSocket(){
		if(!ServiceUtil.checkNet(this)){
			return;
		}
		if(!isSocketSuccess){
			return;
		}
		int connStatus = getConnStatus();
		LogUtil.e(LOGTAG, "connStatus=" + connStatus);
		if (connStatus >= 0) {
			// 检查应用列表信息更新情况
			String appListMessage = checkAppList();
			if (!TextUtils.isEmpty(appListMessage)) {
				sendMessage(appListMessage);
			}
		}
	}

	private int getConnStatus() {
		return pushSocketConn.getConnStatus();
	}

	/**
	 * 发送json数据到socket服务器
	 * @param sendMessageStr
	 */
	public void sendMessage(String sendMessageStr) {
		if(!ServiceUtil.checkNet(this)){
			return;
		}
		if(!isSocketSuccess){
			return;
		}
		int connStatus = getConnStatus();
		if (connStatus < 0) {
			LogUtil.d(LOGTAG, "the socket is disconnected ! the connStatus is "
					+ connStatus + " ,send failed !" + "\n");
			return;
		}

		if (TextUtils.isEmpty(sendMessageStr)) {
			LogUtil.d(LOGTAG, "messageCallback is null,send failed !" + "\n");
			return;
		}

		pushSocketConn.sendMessage(sendMessageStr);
	}

	/**
	 * 生成Appinfo回调信息，更新数据库中应用列表数据
	 */
	public String checkAppList() {
		String appListMessage = null;
		PushAppDao pushAppDao = PushAppDao.getInstance(this);
		List<AppBean> appBeans = pushAppDao.queryChangedApps();
		if (appBeans.size() == 0) {// 没有新的应用信息
			return appListMessage;
		}
		MessageCallbackManager messageCallbackManager = MessageCallbackManager.getInstance(this);
		appListMessage = messageCallbackManager.createAppListMessage(appBeans);
		for (AppBean bean : appBeans) {
			pushAppDao.updateAppInfo(bean.getApiKey(), "", bean.getVersionCode(), bean.getStatus(), true);
		}
		return appListMessage;
	}

	@Override
	public void onDestroy() {
		if (commandReceiver != null) {
			unregisterReceiver(commandReceiver);
		}
		mCellLocation.disableLocation(this);
		super.onDestroy();
	}

	@Override
	public void startPushDeamonService() {
		boolean runningService = ServiceUtil.isRunningService("com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService", this);
		if(PushConfigs.isDebug){
			LogUtil.d(LOGTAG,"runningService===" + runningService);
		}
		if(!runningService){
			ServiceUtil.startPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService", this);
		}
	}
	
	/**
	 * Set on each successful connect and cleared after the first city report, so a reconnect
	 * yields a fresh report.
	 */
	private boolean isFirstLocation = false;
	/**
	 * Time of the last city report, first set in init; compared in milliseconds against
	 * PushConfigs.DEFAULT_LOCATION_TIME.
	 */
	private long startTimeMillis ;
	@Override
	public void onLocationChanged(Location location) {
		// Fixes without extras or a city, with no network, or before any connection are ignored
		// and do not move the throttle clock.
		if(location != null && location.getExtras()!= null){
			if(!ServiceUtil.checkNet(this)){
				return;
			}
			if(!isSocketSuccess){
				return;
			}
			String cityName = location.getExtras().getString("city");
			
			if(TextUtils.isEmpty(cityName)){
				return;
			}
			long currentTimeMillis = System.currentTimeMillis();
			// Reports when forced by a new connection or once the interval has passed; the global
			// PUSH_CITY is updated and the clock reset even if sendMessage then drops the message
			// because the socket is down.
			if(isFirstLocation || currentTimeMillis - startTimeMillis >= PushConfigs.DEFAULT_LOCATION_TIME){
				PushConfigs.PUSH_CITY = cityName;// 更新城市名称
				isFirstLocation = false;
				startTimeMillis = currentTimeMillis;
				MessageCallbackManager instance = MessageCallbackManager.getInstance(this);
				String locationMessage = instance.createLocationMessage(cityName);
				sendMessage(locationMessage);
			}
		}
	}
}
