/*
 * Tests the live push connection against PushBackend. setUp registers the device, starts the
 * service and waits until the stub holds the device's socket. Each test then pushes JSON messages
 * or sends broadcasts, and checks the posted notifications, the host receiver's calls, what the
 * stub receives and what the SDK's SQLite file holds. Stub messages are looked up by int type: as
 * the tests use them, 3 is an acknowledgement, 4 a click acknowledgement, 5 the app list and 6 a
 * region report. PushTestSupport.reset runs before and after each test so static singletons do not
 * carry over.
 */
package com.ellaza.pushservice.mapbarpush;

import static com.ellaza.pushservice.mapbarpush.PushTestSupport.app;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.await;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.awaitIdle;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.ellaza.pushservice.mapbarpush.PushTestSupport.HostReceiver;
import com.ellaza.pushservice.mapbarpush.receiver.AllMessagePushReceiver;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
	private static final long WAIT = 10000;

	private PushBackend backend;
	private HostReceiver host;
	private Activity activity;
	private String deviceId;

	@Before
	public void setUp() throws Exception {
		PushTestSupport.reset();
		backend = new PushBackend();
		// Set after reset, which restores the default address.
		PushConfigs.ESB_ADDRESS = backend.address();
		PushTestSupport.setApiKey("key1");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		host = HostReceiver.register();
		activity = PushTestSupport.registerAndStart();
		deviceId = prefs().getString("deviceId", "");
		// The service is created without a start command; setUp then waits, running the main
		// looper, until the stub sees the device connected.
		Robolectric.buildService(MapbarPushService.class).create();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitIdle(() -> backend.isConnected(deviceId));
	}

	@After
	public void tearDown() throws Exception {
		PushTestSupport.reset();
		backend.close();
	}

	/**
	 * Waits, running the main looper, until find returns a stub message of this type whose field
	 * has this value, then looks it up again to return it. A null field and value, as for the app
	 * list, is passed to find as is.
	 */
	private JSONObject awaitSent(int type, String field, Object value) throws Exception {
		awaitIdle(() -> backend.find(type, field, value) != null);
		return backend.find(type, field, value);
	}

	/**
	 * Builds a message JSON by string concatenation. For example, message("m1", 1, "key1") gives
	 * title Tm1, content Cm1 and customContent Xm1, with shakeable, bellable and clearable all 1.
	 * The tests match host calls and notifications on these derived strings.
	 */
	private static String message(String id, int type, String apiKey) {
		return "{\"messageId\":\"" + id + "\",\"messageType\":" + type + ",\"apiKey\":\"" + apiKey
				+ "\",\"title\":\"T" + id + "\",\"content\":\"C" + id + "\",\"customContent\":\"X" + id
				+ "\",\"shakeable\":1,\"bellable\":1,\"clearable\":1}";
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/**
	 * Returns the first posted notification whose title extra equals the given title, or null.
	 */
	private Notification notice(String title) {
		for (Notification notification : notifications()) {
			if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
				return notification;
			}
		}
		return null;
	}

	/**
	 * Opens the SDK's database file mapbar/mapbarpush.db under the app's files directory
	 * read-only. It returns the first column of the first row as an int, or -1 when the query
	 * finds no row.
	 */
	private static int column(String query, String packageName) {
		File db = new File(app().getFilesDir(), "mapbar/mapbarpush.db");
		try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor row = database.rawQuery(query, new String[] { packageName })) {
			return row.moveToFirst() ? row.getInt(0) : -1;
		}
	}

	/**
	 * After connecting, the stub must get an app list naming this device with one entry: key1 at
	 * status 1. The AppInfo row's changed column must then be 0.
	 */
	@Test
	public void connectingSendsTheChangedAppListAndMarksItSent() throws Exception {
		JSONObject appList = awaitSent(5, null, null);
		assertEquals(deviceId, appList.getString("deviceId"));
		JSONArray apps = appList.getJSONArray("appList");
		assertEquals(1, apps.length());
		assertEquals("key1", apps.getJSONObject(0).getString("apiKey"));
		assertEquals(1, apps.getJSONObject(0).getInt("status"));
		assertEquals(0, column("SELECT changed FROM AppInfo WHERE packageName = ?", app().getPackageName()));
	}

	/**
	 * Type-1 messages post a notification with all defaults, and with the sound permission off
	 * only vibration remains. With the notifications setting off in the preferences, m3 is still
	 * acknowledged, but only m1's and m2's notifications exist.
	 */
	@Test
	public void noticeIsPostedAndAcknowledgedUnlessNotificationsAreOff() throws Exception {
		backend.push(deviceId, message("m1", 1, "key1"));
		awaitIdle(() -> notice("Tm1") != null);
		Notification notice = notice("Tm1");
		assertEquals("Cm1", notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_ALL, notice.defaults);
		assertEquals(3, awaitSent(3, "messageId", "m1").getInt("type"));

		MapbarPushInterface.setSoundPermission(app(), false);
		backend.push(deviceId, message("m2", 1, "key1"));
		awaitIdle(() -> notice("Tm2") != null);
		assertEquals(Notification.DEFAULT_VIBRATE, notice("Tm2").defaults);

		prefs().edit().putBoolean(PushConfigs.SETTINGS_NOTIFICATION_ENABLED, false).commit();
		backend.push(deviceId, message("m3", 1, "key1"));
		awaitSent(3, "messageId", "m3");
		assertEquals(2, notifications().size());
	}

	@Test
	public void multimediaIsPostedWithItsPictureAndAcknowledged() throws Exception {
		// A 4x4 PNG written to the files directory and passed in icon as a file URI.
		File png = new File(app().getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		backend.push(deviceId, new JSONObject(message("p1", 3, "key1")).put("icon", png.toURI().toString()).toString());
		awaitIdle(() -> notice("Tp1") != null);
		// A type-3 message with a readable icon is expected to use the big-picture template with
		// the picture set.
		assertEquals(Notification.BigPictureStyle.class.getName(), notice("Tp1").extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(notice("Tp1").extras.get(Notification.EXTRA_PICTURE));
		awaitSent(3, "messageId", "p1");

		// An unreadable icon still gives a notification, only without a picture.
		backend.push(deviceId, new JSONObject(message("p2", 3, "key1")).put("icon", "file:/missing.png").toString());
		awaitIdle(() -> notice("Tp2") != null);
		assertNull(notice("Tp2").extras.get(Notification.EXTRA_PICTURE));
	}

	/**
	 * Type-2 messages reach the host as a message callback and post nothing. They vibrate once in
	 * the pattern 0, 400, 0, 400 ms; repeat -1 means the pattern is not repeated.
	 */
	@Test
	public void informationReachesTheHostWithVibrationAndIsAcknowledged() throws Exception {
		MapbarPushInterface.setSoundPermission(app(), false);
		backend.push(deviceId, message("i1", 2, "key1"));
		awaitIdle(() -> host.has("message|Ti1|Ci1|Xi1"));
		awaitSent(3, "messageId", "i1");
		assertTrue(notifications().isEmpty());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 0, 400, 0, 400 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void clickingTheNotificationCallsTheHostAcknowledgesAndOpensTheActivity() throws Exception {
		backend.push(deviceId, message("c1", 1, "key1"));
		awaitIdle(() -> notifications().size() == 1);
		// Sends the notification's PendingIntent as a tap would.
		notifications().get(0).contentIntent.send();
		awaitIdle(() -> host.has("clicked|Tc1|Cc1|Xc1"));
		awaitSent(4, "messageId", "c1");
		Intent opened = shadowOf(app()).getNextStartedActivity();
		// The activity opened has the same class as the one passed to init.
		assertEquals(activity.getClass().getName(), opened.getComponent().getClassName());
	}

	/**
	 * A message for another apiKey must reach an AllMessagePushReceiver registered for the message
	 * action, while the host receiver's calls stay empty.
	 */
	@Test
	public void anotherApiKeyIsDroppedButReachesAllMessageReceivers() throws Exception {
		List<Intent> all = new ArrayList<Intent>();
		app().registerReceiver(new AllMessagePushReceiver() {
			@Override
			public void onMessageReceived(Context context, Intent intent) {
				all.add(intent);
			}

			@Override
			public void onSetPermission(Context context, String name, int responseCode) {
			}

			@Override
			public void onSetTag(Context context, String name, int responseCode) {
			}

			@Override
			public void onDeleteTag(Context context, String name, int responseCode) {
			}

			@Override
			public void onGetTags(Context context, String name, int responseCode) {
			}
		}, new android.content.IntentFilter("com.ellaza.android.pushservice.action.MESSAGE"));
		backend.push(deviceId, message("o1", 2, "other"));
		awaitIdle(() -> all.size() == 1);
		assertTrue(host.calls.isEmpty());
	}

	/**
	 * Uses await, not awaitIdle, so the reconnect is waited for without running the main looper.
	 */
	@Test
	public void droppedSocketIsReconnected() throws Exception {
		backend.drop(deviceId);
		assertFalse(backend.isConnected(deviceId));
		await(() -> backend.isConnected(deviceId));
	}

	/**
	 * A location broadcast's currentCity extra, and a city extra on a simulated network fix, must
	 * each reach the stub as a type-6 report with that regionName.
	 */
	@Test
	public void locationBroadcastAndLocationUpdateReportTheCity() throws Exception {
		Intent location = new Intent("com.ellaza.android.pushservice.action.LOCATION");
		location.putExtra("currentCity", "Beijing");
		app().sendBroadcast(location);
		assertEquals(deviceId, awaitSent(6, "regionName", "Beijing").getString("deviceId"));

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		Bundle extras = new Bundle();
		extras.putString("city", "Shanghai");
		fix.setExtras(extras);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
		awaitSent(6, "regionName", "Shanghai");
	}

	@Test
	public void packageChangesAndOnbindSendTheChangedAppList() throws Exception {
		// Starts from the one app list sent on connecting.
		awaitIdle(() -> backend.received(5).size() == 1);
		String self = app().getPackageName();
		// deliver hands the intent straight to the manifest's receivers, as Android would for a
		// package broadcast.
		PushTestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + self)));
		awaitIdle(() -> backend.received(5).size() == 2);
		// The removed app is sent with status 2 and stored with status 2.
		assertEquals(2, backend.received(5).get(1).getJSONArray("appList").getJSONObject(0).getInt("status"));
		assertEquals(2, column("SELECT status FROM AppInfo WHERE packageName = ?", self));

		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.example.partner";
		partner.versionName = "2.1";
		shadowOf(app().getPackageManager()).installPackage(partner);
		// The added package is expected with apiKey partnerApiKey, and its versionName 2.1 as
		// versionCode.
		PushTestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.partner")));
		awaitIdle(() -> backend.received(5).size() == 3);
		JSONObject added = backend.received(5).get(2).getJSONArray("appList").getJSONObject(0);
		assertEquals("partnerApiKey", added.getString("apiKey"));
		assertEquals("2.1", added.getString("versionCode"));

		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app().getPackageManager()).installPackage(other);
		// This package must get no AppInfo row; the looper is idled once because no stub message
		// is awaited.
		PushTestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(-1, column("SELECT status FROM AppInfo WHERE packageName = ?", "com.example.other"));

		// the app starts again while the service runs: its row is refreshed and ONBIND sends it
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// Makes the activity manager list MapbarPushService as running before init is called
		// again.
		running.service = new ComponentName(app(), MapbarPushService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		MapbarPushInterface.init(activity);
		awaitIdle(() -> backend.received(5).size() == 4);
		// The refreshed row goes out with status 1 again.
		assertEquals(1, backend.received(5).get(3).getJSONArray("appList").getJSONObject(0).getInt("status"));
	}
}
