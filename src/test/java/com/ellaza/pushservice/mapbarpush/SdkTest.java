/*
 * Robolectric tests that drive the push SDK's public entry points (init, stop, and the sound and
 * vibrate settings) and check what they leave behind. They look at shared preferences, the AppInfo
 * SQLite table, the started, stopped and broadcast intents the shadow application records, and
 * captured log lines. Several tests depend on order: the isRegister flag must be set before a
 * later init or boot broadcast starts MapbarPushService. The services the shadow ActivityManager
 * lists as running decide whether a start or an ONBIND broadcast is expected.
 */
package com.ellaza.pushservice.mapbarpush;

import static com.ellaza.pushservice.mapbarpush.PushTestSupport.app;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.await;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.db.AppInfoSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.notice.ui.BasicPushNotificationBuilder;
import com.ellaza.pushservice.mapbarpush.notice.ui.NotificationDirector;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test; assertions below, such as the empty start queue on the first boot
		// broadcast, assume the state PushTestSupport.reset() leaves.
		PushTestSupport.reset();
	}

	@Test
	public void firstInitRegistersTheDeviceAndStartsNothing() throws Exception {
		PushTestSupport.setApiKey("key1");
		MapbarPushInterface.setDebug(true);
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		MapbarPushInterface.init(activity);
		// Registration is not complete when init returns, so the test waits until isRegister reads
		// true before checking the other preferences.
		await(() -> prefs().getBoolean("isRegister", false));

		SharedPreferences prefs = prefs();
		String deviceId = prefs.getString("deviceId", "");
		// The device id must be exactly 32 lowercase hex characters; the id itself is the
		// assertion message, so a failing run shows the bad value.
		assertTrue(deviceId, deviceId.matches("[0-9a-f]{32}"));
		assertEquals("key1", prefs.getString("apiKey", null));
		assertEquals(Build.BRAND + " " + Build.MODEL, prefs.getString("deviceName", null));
		assertEquals(Activity.class.getName(), prefs.getString(PushConfigs.WHAT_ACTIVITY_NAME, null));
		String versionCode = String.valueOf(app().getPackageManager()
				.getPackageInfo(app().getPackageName(), 0).versionCode);
		// Reads the AppInfo row for this package straight from the SQLite file, read-only, instead
		// of through the SDK's helper.
		File db = new File(app().getFilesDir(), "mapbar/mapbarpush.db");
		try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor row = database.rawQuery("SELECT deviceId, apiKey, versionCode, status, changed FROM AppInfo"
						+ " WHERE packageName = ?", new String[] { app().getPackageName() })) {
			assertTrue(row.moveToFirst());
			assertEquals(deviceId, row.getString(0));
			assertEquals("key1", row.getString(1));
			assertEquals(versionCode, row.getString(2));
			// After a first registration both status and changed are expected to be 1.
			assertEquals(1, row.getInt(3));
			assertEquals(1, row.getInt(4));
		}
		// A first init only registers, so no service start may be queued;
		// secondInitStartsThePushService covers the start.
		assertNull(shadowOf(app()).peekNextStartedService());
		// The test ends only once ShadowLog has captured an entry whose message is exactly
		// startWork().
		await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("startWork()")));
	}

	@Test
	public void secondInitStartsThePushService() throws Exception {
		PushTestSupport.registerAndStart();
		assertEquals(MapbarPushService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootCompletedStartsThePushServiceOnlyOnceRegistered() throws Exception {
		// Without the isRegister flag, the boot broadcast must start nothing.
		PushTestSupport.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app()).peekNextStartedService());
		// commit writes synchronously, so the second delivery already sees the flag.
		prefs().edit().putBoolean("isRegister", true).commit();
		PushTestSupport.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MapbarPushService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void daemonPairStartsTheOtherServiceWhenItIsNotRunning() {
		// No running services are listed yet, so creating the daemon must start MapbarPushService.
		Robolectric.buildService(MapbarPushDaemonService.class).create();
		assertEquals(MapbarPushService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Only MapbarPushService is listed as running, not the daemon, so creating the push
		// service is expected to start the daemon; the check goes by component class.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), MapbarPushService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		Robolectric.buildService(MapbarPushService.class).create();
		assertEquals(MapbarPushDaemonService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void initWhileTheServiceRunsSendsOnbindAndStopStopsBothServices() throws Exception {
		Activity activity = PushTestSupport.registerAndStart();
		// Drops the start queued by registerAndStart, so the later assertNull checks only what the
		// second init did.
		shadowOf(app()).clearStartedServices();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), MapbarPushService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));

		// With the push service listed as running, init is expected to send the ONBIND broadcast
		// and queue no new start.
		MapbarPushInterface.init(activity);
		await(() -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.ellaza.android.pushservice.action.ONBIND".equals(i.getAction())));
		assertNull(shadowOf(app()).peekNextStartedService());

		MapbarPushInterface.stop(activity);
		List<String> stopped = new ArrayList<String>();
		// Each call of the condition takes at most one stopped-service intent into the list, so
		// the stop order is checked: push service first, then daemon.
		await(() -> {
			Intent next = shadowOf(app()).getNextStoppedService();
			if (next != null) {
				stopped.add(next.getComponent().getClassName());
			}
			return stopped.size() == 2;
		});
		assertEquals(Arrays.asList(MapbarPushService.class.getName(), MapbarPushDaemonService.class.getName()), stopped);
	}

	@Test
	public void soundAndVibrateSettingsAreStored() {
		// Both settings read true before anything has been stored.
		assertTrue(MapbarPushInterface.getSoundPermission(app()));
		assertTrue(MapbarPushInterface.getVibratePermission(app()));
		MapbarPushInterface.setSoundPermission(app(), false);
		MapbarPushInterface.setVibratePermission(app(), false);
		assertFalse(MapbarPushInterface.getSoundPermission(app()));
		assertFalse(MapbarPushInterface.getVibratePermission(app()));
		// The default here is true, so only a stored false passes; the key is
		// PushConfigs.SETTINGS_SOUND_ENABLED in the preferences prefs() returns.
		assertFalse(prefs().getBoolean(PushConfigs.SETTINGS_SOUND_ENABLED, true));
		MapbarPushInterface.setVibratePermission(app(), true);
		assertTrue(MapbarPushInterface.getVibratePermission(app()));
	}

	@Test
	public void notificationBuilderCarriesTheTitleAsTicker() {
		MessageBean message = new MessageBean();
		message.setTitle("Hello");
		message.setContent("World");
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(app());
		// The director fills the builder, and the ticker must equal the title, not the content.
		new NotificationDirector(message).Construct(builder);
		assertEquals("Hello", builder.getNotification().tickerText);
	}

	@Test
	public void appInfoDatabaseIsOnExternalStorage() {
		SQLiteDatabase database = AppInfoSQLiteHelper.getInstance(app()).getWritableDatabase();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "mapbar/mapbarpush.db").getPath(),
				database.getPath());
		// Queries sqlite_master to show that getWritableDatabase created the AppInfo table.
		try (Cursor table = database.rawQuery("SELECT name FROM sqlite_master WHERE name = 'AppInfo'", null)) {
			assertTrue(table.moveToFirst());
		}
	}

	@Test
	public void logLinesAreAppendedToFiles() throws Exception {
		File file = new File(app().getFilesDir(), "logs/push.log");
		LogUtil.log2File("first", file.getPath());
		LogUtil.log2File("second", file.getPath());
		// Each log2File call appends one entry ending in CRLF, so the file holds both in call
		// order.
		assertEquals("first\r\nsecond\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		LogUtil.logSDFile("received");
		File sdFile = new File(Environment.getExternalStorageDirectory(), "push/receiveMessage.txt");
		// Only the end is compared, because the line carries a prefix before the colon.
		assertTrue(new String(Files.readAllBytes(sdFile.toPath()), StandardCharsets.UTF_8).endsWith(":received\r\n"));
	}
}
