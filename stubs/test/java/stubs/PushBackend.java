/*
 * Stand-in for the push back end, on loopback ephemeral ports: the address look-up and the device
 * sockets that ShadowJniClientChannel speaks to, and the HTTP send API for permission and tags
 * (reached through the JVM's http.proxyHost / http.proxyPort, serving the request URI by its path).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBackend implements Closeable {
	private final ServerSocket server;
	private final HttpServer http;
	private final Map<String, Socket> devices = new ConcurrentHashMap<String, Socket>();
	private final List<String> received = new ArrayList<String>();
	private final Map<String, Integer> permissions = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Set<String>> tags = new ConcurrentHashMap<String, Set<String>>();

	public PushBackend() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("push-backend") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread("push-backend-conn") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serveHttp);
		http.start();
	}

	/** The address that the look-up answers and that PushConfigs.ESB_ADDRESS is set to. */
	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	private void serve(Socket s) {
		String deviceId = null;
		try {
			BufferedReader in = ShadowJniClientChannel.reader(s);
			String first = in.readLine();
			if ("ADDR".equals(first)) {
				ShadowJniClientChannel.writer(s).println(address());
				s.close();
				return;
			}
			if (first == null || !first.startsWith("DEVICE ")) {
				s.close();
				return;
			}
			deviceId = first.substring("DEVICE ".length());
			devices.put(deviceId, s);
			String line;
			while ((line = in.readLine()) != null) {
				synchronized (this) {
					received.add(line);
				}
			}
		} catch (IOException e) {
			// the device went away
		} finally {
			if (deviceId != null) {
				devices.remove(deviceId, s);
			}
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public boolean isConnected(String deviceId) {
		return devices.containsKey(deviceId);
	}

	/** Pushes one JSON message to the device; false when it holds no socket. */
	public boolean push(String deviceId, String json) throws IOException {
		Socket s = devices.get(deviceId);
		if (s == null) {
			return false;
		}
		PrintWriter out = ShadowJniClientChannel.writer(s);
		out.println(json);
		return !out.checkError();
	}

	/** Closes the device's socket, as a back end that drops it. */
	public void drop(String deviceId) throws IOException {
		Socket s = devices.remove(deviceId);
		if (s != null) {
			s.close();
		}
	}

	/** The messages that the devices sent, in order; with a type, only those of that type. */
	public synchronized List<JSONObject> received(int... type) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (String line : received) {
			try {
				JSONObject message = new JSONObject(line);
				if (type.length == 0 || message.optInt("type") == type[0]) {
					messages.add(message);
				}
			} catch (JSONException e) {
				throw new IllegalStateException(line, e);
			}
		}
		return messages;
	}

	/** The first message sent with this type and, when value is not null, a field of that value; or null. */
	public JSONObject find(int type, String field, Object value) {
		for (JSONObject message : received(type)) {
			if (value == null || value.equals(message.opt(field))) {
				return message;
			}
		}
		return null;
	}

	private void serveHttp(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String path = exchange.getRequestURI().getPath();
		String deviceId = query.get("deviceId");
		String apiKey = query.get("apiKey");
		JSONObject body = new JSONObject();
		int code = 200;
		if (empty(deviceId) || empty(apiKey)) {
			code = 400;
			body.put("message", "deviceId and apiKey are required");
		} else {
			String key = deviceId + "/" + apiKey;
			Set<String> deviceTags = tags.computeIfAbsent(key, k -> new LinkedHashSet<String>());
			String name = query.get("name");
			if (path.endsWith("/device/permission")) {
				String type = query.get("permissionType");
				if ("1".equals(type) || "2".equals(type)) {
					permissions.put(key, Integer.valueOf(type));
					body.put("permissionType", Integer.parseInt(type));
				} else {
					code = 400;
					body.put("message", "permissionType must be 1 or 2");
				}
			} else if (path.endsWith("/tag/setAppTag") && !empty(name)) {
				deviceTags.add(name);
				body.put("name", name);
			} else if (path.endsWith("/tag/deleteAppTag") && !empty(name)) {
				if (deviceTags.remove(name)) {
					body.put("name", name);
				} else {
					code = 404;
					body.put("message", "no such tag");
				}
			} else if (path.endsWith("/tag/getAppTags")) {
				body.put("tags", new JSONArray(deviceTags));
			} else {
				code = 400;
				body.put("message", "unknown request");
			}
		}
		body.put("code", code);
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The permission type stored for the device and apiKey, or null. */
	public Integer permission(String deviceId, String apiKey) {
		return permissions.get(deviceId + "/" + apiKey);
	}

	@Override
	public void close() throws IOException {
		server.close();
		http.stop(0);
		for (String deviceId : devices.keySet()) {
			drop(deviceId);
		}
	}
}
