/*
 * Tests the permission and tag calls, which go out over HTTP. setUp routes HttpURLConnection
 * through the stub's HTTP port with the proxy properties. The host receiver records each callback
 * as name, detail, code and JSON joined by '|', and callback and count pick these out by prefix.
 */
package com.ellaza.pushservice.mapbarpush;

import static com.ellaza.pushservice.mapbarpush.PushTestSupport.app;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.await;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.awaitIdle;
import static com.ellaza.pushservice.mapbarpush.PushTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellaza.pushservice.mapbarpush.PushTestSupport.HostReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {
	private PushBackend backend;
	private HostReceiver host;

	@Before
	public void setUp() throws Exception {
		PushTestSupport.reset();
		backend = new PushBackend();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		host = HostReceiver.register();
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so the proxy does not route later tests in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		backend.close();
	}

	/**
	 * Registers through init and returns the device id once the preferences say registered.
	 */
	private String register() throws Exception {
		MapbarPushInterface.init(Robolectric.buildActivity(Activity.class).create().get());
		await(() -> prefs().getBoolean("isRegister", false));
		return prefs().getString("deviceId", "");
	}

	/** Waits for the host's callback that starts so, and gives its JSON. */
	private JSONObject callback(String start) throws Exception {
		// Takes the first matching call and parses the text after its last '|' as JSON, so
		// "permission|2|200|{...}" yields the trailing object.
		awaitIdle(() -> host.calls.stream().anyMatch(c -> c.startsWith(start)));
		String call = host.calls.stream().filter(c -> c.startsWith(start)).findFirst().get();
		return new JSONObject(call.substring(call.lastIndexOf('|') + 1));
	}

	private long count(String start) {
		// Locked on calls, as HostReceiver's record and has are.
		synchronized (host.calls) {
			return host.calls.stream().filter(c -> c.startsWith(start)).count();
		}
	}

	/**
	 * The first call on an unregistered device is expected to register it before returning and to
	 * produce no callback, so only two permission callbacks follow. false goes out as 2 and true
	 * as 1, and the stored permission follows the server's answer.
	 */
	@Test
	public void permissionFollowsTheServer() throws Exception {
		PushTestSupport.setApiKey("key1");
		MapbarPushInterface.setPushServicePermission(app(), false);
		assertTrue(prefs().getBoolean("isRegister", false));
		String deviceId = prefs().getString("deviceId", "");

		MapbarPushInterface.setPushServicePermission(app(), false);
		assertEquals(200, callback("permission|2|200|").getInt("code"));
		await(() -> !MapbarPushInterface.getPushServicePermission(app()));
		assertEquals(Integer.valueOf(2), backend.permission(deviceId, "key1"));

		MapbarPushInterface.setPushServicePermission(app(), true);
		callback("permission|1|200|");
		await(() -> MapbarPushInterface.getPushServicePermission(app()));
		assertEquals(Integer.valueOf(1), backend.permission(deviceId, "key1"));
		assertEquals(2, count("permission|"));
	}

	@Test
	public void tagsAreSetDeletedAndListed() throws Exception {
		PushTestSupport.setApiKey("key1");
		register();
		MapbarPushInterface.setPushTag(app(), "a");
		callback("setTag|a|200|");
		MapbarPushInterface.setPushTag(app(), "b");
		callback("setTag|b|200|");
		MapbarPushInterface.deletePushTag(app(), "a");
		callback("deleteTag|a|200|");
		// An empty tag is expected to bring no callback, which the count below checks.
		MapbarPushInterface.setPushTag(app(), "");
		MapbarPushInterface.getPushTagList(app());
		assertEquals("[\"b\"]", callback("getTags|").getJSONArray("tags").toString());
		assertEquals(2, count("setTag|"));
	}

	@Test
	public void refusalReachesTheHostAndKeepsThePermission() throws Exception {
		String deviceId = register();
		MapbarPushInterface.setPushServicePermission(app(), false);
		assertEquals(400, callback("permission|2|400|").getInt("code"));
		assertTrue(MapbarPushInterface.getPushServicePermission(app()));
		assertNull(backend.permission(deviceId, ""));
	}
}
