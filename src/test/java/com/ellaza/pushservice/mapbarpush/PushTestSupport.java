/*
 * Shared helpers for the Robolectric tests. reset tears down the SDK's static state, and app and
 * prefs give the application and the SDK's preferences. setApiKey and registerAndStart play the
 * host app, deliver plays broadcast delivery, and await and awaitIdle poll a condition.
 * HostReceiver records each callback as one '|'-joined string that the tests match on.
 */
package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ellaza.jniclient.JniClientChannel;
import com.ellaza.pushservice.mapbarpush.constants.PushConstants;
import com.ellaza.pushservice.mapbarpush.db.AppInfoSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.AppSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.mannger.MessageHandleMannger;
import com.ellaza.pushservice.mapbarpush.receiver.MessagePushReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the host app, and resets the SDK's singletons that outlive a test. */
public class PushTestSupport {

	/**
	 * Closes the SDK's client channel, nulls the static singleton fields, empties the static
	 * message map, and restores the debug flag and push address. The fields are found by name
	 * through reflection, so renaming any of them makes reset throw NoSuchFieldException.
	 */
	public static void reset() throws Exception {
		JniClientChannel.getInstence().close();
		clear(ServiceManager.class, "instance");
		clear(PushAppDao.class, "mPushAppDao");
		clear(AppSQLiteHelper.class, "dbHelper");
		clear(AppInfoSQLiteHelper.class, "dbHelper");
		clear(MessageCallbackManager.class, "instance");
		Field map = MessageHandleMannger.class.getDeclaredField("mMessageMap");
		map.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
		PushConfigs.isDebug = false;
		PushConfigs.ESB_ADDRESS = "push-service.example:6001";
	}

	/**
	 * Sets a static field, private or not, to null; passing null as the target only works for
	 * static fields.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** The host app's apiKey meta-data. */
	public static void setApiKey(String apiKey) {
		Bundle metaData = new Bundle();
		metaData.putString("apiKey", apiKey);
		// Writes into the package info Robolectric keeps, replacing any meta-data set before.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData = metaData;
	}

	/** Calls init twice, as an app's first and second start: the device registers, then the service starts. */
	public static Activity registerAndStart() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		MapbarPushInterface.init(activity);
		await(() -> prefs().getBoolean("isRegister", false));
		MapbarPushInterface.init(activity);
		// Robolectric records the start request rather than running the service, so tests create
		// MapbarPushService themselves.
		await(() -> shadowOf(app()).peekNextStartedService() != null);
		return activity;
	}

	/** Plays Android delivering a system broadcast: to each receiver that the manifest resolves for it. */
	public static void deliver(Intent intent) throws Exception {
		// Creates a new instance of each resolved receiver class through its no-arg constructor
		// and calls onReceive directly on the calling thread. Each receiver therefore needs an
		// accessible no-arg constructor.
		for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(app(), intent);
		}
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, about 10 s, then checks once more, so a condition
	 * that turns true during the last sleep still passes.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Robolectric fakes the clock in this package: count the waits instead
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits, idling the main looper, until the condition holds. */
	public static void awaitIdle(BooleanSupplier condition) throws InterruptedException {
		// Idles the main looper before each check, the final one included, so posted broadcasts
		// and handler tasks run between checks.
		await(() -> {
			ShadowLooper.idleMainLooper();
			return condition.getAsBoolean();
		});
	}

	/** The host app's receiver, recording each callback. */
	public static class HostReceiver extends MessagePushReceiver {
		/**
		 * Guarded by its own monitor in record, has and PushSettingsTest.count.
		 */
		public final List<String> calls = new ArrayList<String>();

		public static HostReceiver register() {
			HostReceiver receiver = new HostReceiver();
			IntentFilter filter = new IntentFilter(PushConstants.MESSAGE_RECEIVED_ACTION);
			filter.addAction(PushConstants.NOTIFICATION_CLICKED_ACTION);
			filter.addAction(PushConstants.CALLBACK_RECEIVED_ACTION);
			app().registerReceiver(receiver, filter);
			return receiver;
		}

		/**
		 * Joins the parts with '|', so record("setTag", "a", "200", json) stores setTag|a|200|
		 * followed by the JSON; a null part appears as the text null.
		 */
		private void record(String... parts) {
			synchronized (calls) {
				calls.add(String.join("|", parts));
			}
		}

		public boolean has(String call) {
			synchronized (calls) {
				return calls.contains(call);
			}
		}

		@Override
		public void onMessageReceived(Context context, String title, String content, String customContent) {
			record("message", title, content, customContent);
		}

		@Override
		public void onNotificationClicked(Context context, String title, String content, String customContent) {
			record("clicked", title, content, customContent);
		}

		/**
		 * Codes are stored as decimal strings, so tests can match prefixes such as
		 * permission|2|200|.
		 */
		@Override
		public void onSetPermission(Context context, String name, int responseCode, String jsonStr) {
			record("permission", name, String.valueOf(responseCode), jsonStr);
		}

		@Override
		public void onSetTag(Context context, String name, int responseCode, String jsonStr) {
			record("setTag", name, String.valueOf(responseCode), jsonStr);
		}

		@Override
		public void onDeleteTag(Context context, String name, int responseCode, String jsonStr) {
			record("deleteTag", name, String.valueOf(responseCode), jsonStr);
		}

		@Override
		public void onGetTags(Context context, String name, int responseCode, String jsonStr) {
			record("getTags", name, String.valueOf(responseCode), jsonStr);
		}
	}
}
