/*
 * Runs the push SDK end to end in one Robolectric test, with PushBackend receiving the SDK's
 * socket and HTTP traffic. run plays Android, the host app, the back end and the user in turn. Two
 * init calls register the device and request the service, and the service is started by hand. Then
 * tags from -Dtags are set, each JSON line of the -Dpush file is pushed with its acknowledgement
 * and notification awaited, and the first notification is clicked. Every wait goes through
 * waitFor, which runs the main looper and prints what the back end has received since the last
 * print.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;

import com.ellaza.pushservice.mapbarpush.MapbarPushInterface;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.receiver.MessagePushReceiver;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.PushBackend;

/**
 * Runs the SDK in its host as an app does: Robolectric plays Android, PushBackend the push back end.
 * mvn -q test -Dtest=PushDemo -Dpush=example/messages.txt -Dtags=a,b
 */
@RunWith(RobolectricTestRunner.class)
public class PushDemo {
	private static final String API_KEY = "demoKey";

	private PushBackend backend;
	/**
	 * Index of the next back-end message to print, kept across waits so each one prints once.
	 */
	private int printed;
	/**
	 * Counts every receiver callback; the tag step waits on it.
	 */
	private int callbacks;

	/** The app's receiver: prints every callback. */
	public class DemoReceiver extends MessagePushReceiver {
		private void print(String call) {
			System.out.println("app callback: " + call);
			callbacks++;
		}

		@Override
		public void onMessageReceived(Context context, String title, String content, String customContent) {
			print("onMessageReceived(" + title + ", " + content + ", " + customContent + ")");
		}

		@Override
		public void onNotificationClicked(Context context, String title, String content, String customContent) {
			print("onNotificationClicked(" + title + ", " + content + ", " + customContent + ")");
		}

		@Override
		public void onSetPermission(Context context, String name, int responseCode, String jsonStr) {
			print("onSetPermission(" + name + ", " + responseCode + ", " + jsonStr + ")");
		}

		@Override
		public void onSetTag(Context context, String name, int responseCode, String jsonStr) {
			print("onSetTag(" + name + ", " + responseCode + ", " + jsonStr + ")");
		}

		@Override
		public void onDeleteTag(Context context, String name, int responseCode, String jsonStr) {
			print("onDeleteTag(" + name + ", " + responseCode + ", " + jsonStr + ")");
		}

		@Override
		public void onGetTags(Context context, String name, int responseCode, String jsonStr) {
			print("onGetTags(" + jsonStr + ")");
		}
	}

	/**
	 * Up to 500 rounds with a 20 ms sleep after each, so about 10 s plus the work done. A round
	 * runs the main looper's pending tasks so queued broadcasts reach the receiver, prints new
	 * back-end messages, then tests the condition. After the last round it throws an
	 * AssertionError naming what was awaited.
	 */
	private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			printReceived();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private void printReceived() {
		// With 3 messages received and printed at 1, messages 1 and 2 are printed and printed ends
		// at 3.
		List<JSONObject> received = backend.received();
		for (; printed < received.size(); printed++) {
			System.out.println("back end received: " + received.get(printed));
		}
	}

	private boolean sent(int type, String messageId) {
		return backend.received(type).stream().anyMatch(m -> messageId.equals(m.optString("messageId")));
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		backend = new PushBackend();
		// Set before init so the SDK is pointed at the stub's push address.
		PushConfigs.ESB_ADDRESS = backend.address();
		// The standard proxy properties route HttpURLConnection requests through the stub's HTTP
		// port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		System.out.println("back end: push address " + backend.address() + ", send API on port " + backend.httpPort());

		// as Android: the app's apiKey meta-data, its permissions and a notification sound
		Bundle metaData = new Bundle();
		metaData.putString("apiKey", API_KEY);
		// Sets the apiKey meta-data on the package info Robolectric keeps for this app.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Gives Robolectric's media player info for the default notification sound, so a
		// notification that rings can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo());
		// A 64x48 PNG that pushed messages can name as their picture; ImageIO.write needs target/
		// to exist.
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(picture, "png", new File("target/demo-picture.png"));

		// as the app
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		IntentFilter filter = new IntentFilter("com.ellaza.android.pushservice.action.MESSAGE");
		filter.addAction("com.ellaza.android.pushservice.action.notification.CLICK");
		filter.addAction("com.ellaza.android.pushservice.action.CALLBACK");
		app.registerReceiver(new DemoReceiver(), filter);
		SharedPreferences prefs = app.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The first init registers the device; deviceId is read only once the preferences hold
		// isRegister true.
		MapbarPushInterface.init(activity);
		waitFor("registration", () -> prefs.getBoolean("isRegister", false));
		String deviceId = prefs.getString("deviceId", "");
		System.out.println("app: init registered device " + deviceId + " (" + prefs.getString("deviceName", "") + ")");
		// The second init requests the service. Robolectric only records that intent, so the
		// service is created by hand below.
		MapbarPushInterface.init(activity);
		waitFor("the service start", () -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		System.out.println("app: init again asks to start " + start.getComponent().getClassName());

		// as Android: create the service, then a connectivity change
		Robolectric.buildService(MapbarPushService.class, start).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Connected means the stub holds the device's socket and has received a type-5 message.
		waitFor("the device's socket", () -> backend.isConnected(deviceId) && !backend.received(5).isEmpty());

		// as the app: tags
		List<String> tags = new ArrayList<String>();
		// For example, "a, ,b" gives tags a and b, and no -Dtags gives none.
		for (String tag : System.getProperty("tags", "").split(",")) {
			if (!tag.trim().isEmpty()) {
				tags.add(tag.trim());
			}
		}
		for (String tag : tags) {
			MapbarPushInterface.setPushTag(app, tag);
		}
		MapbarPushInterface.getPushTagList(app);
		// One callback is expected per setPushTag plus one for getPushTagList, so tags a and b
		// wait for callbacks to reach 3.
		waitFor("the tags' callbacks", () -> callbacks == tags.size() + 1);

		// as the back end: push each message
		String push = System.getProperty("push", "");
		File messages = new File(push.isEmpty() ? "example/messages.txt" : push);
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = new ArrayList<Notification>();
		// Each non-blank line is one JSON message, pushed as it stands; a line without messageId
		// fails in getString.
		for (String line : Files.readAllLines(messages.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			JSONObject message = new JSONObject(line);
			String messageId = message.getString("messageId");
			System.out.println("back end pushes: " + line);
			backend.push(deviceId, line);
			// Each message's type-3 acknowledgement is awaited before the next message is pushed.
			waitFor("the acknowledgement of " + messageId, () -> sent(3, messageId));
			// Type 2 posts no notification. optInt gives 0 for a missing type, so such a message
			// is still waited on for a notification.
			if (message.optInt("messageType") != 2) {
				waitFor("the notification of " + messageId,
						() -> shadowOf(notificationManager).getAllNotifications().size() > posted.size());
				// A new notification is any the manager holds that posted does not yet contain.
				for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
					if (!posted.contains(notification)) {
						posted.add(notification);
						Bitmap bitmap = (Bitmap) notification.extras.get(Notification.EXTRA_PICTURE);
						System.out.println("notification posted: " + notification.extras.getString(Notification.EXTRA_TITLE)
								+ " / " + notification.extras.getString(Notification.EXTRA_TEXT)
								+ (bitmap != null ? " / picture " + bitmap.getWidth() + "x" + bitmap.getHeight() : ""));
					}
				}
			}
		}

		// as the user: click the first notification
		if (!posted.isEmpty()) {
			System.out.println("user clicks: " + posted.get(0).extras.getString(Notification.EXTRA_TITLE));
			// Counting type-4 messages first lets the wait see the one caused by this click, not
			// an earlier one.
			int before = backend.received(4).size();
			posted.get(0).contentIntent.send();
			waitFor("the click's acknowledgement", () -> backend.received(4).size() > before);
			// Null when the click started no activity.
			Intent opened = shadowOf(app).getNextStartedActivity();
			System.out.println("activity opened: " + (opened == null ? "none" : opened.getComponent().getClassName()));
		}
		backend.close();
		System.out.println("done");
	}
}
