/*
 * Stand-in for libmapbardevinterface.so: a Robolectric shadow of JniClientChannel's native methods,
 * speaking a line protocol over TCP with the push back end (see PushBackend).
 * "ADDR" asks for the push address; "DEVICE <deviceId>" opens the device's socket, over which each
 * line is one message either way.
 */
package stubs;

import com.ellaza.jniclient.JniClientChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(JniClientChannel.class)
public class ShadowJniClientChannel {
	@RealObject
	private JniClientChannel channel;
	private volatile Socket socket;
	private volatile PrintWriter out;

	static Socket connect(String address) throws IOException {
		int colon = address.lastIndexOf(':');
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address.substring(0, colon),
				Integer.parseInt(address.substring(colon + 1))), 5000);
		return s;
	}

	static BufferedReader reader(Socket s) throws IOException {
		return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
	}

	static PrintWriter writer(Socket s) throws IOException {
		return new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
	}

	@Implementation
	protected String getServNetAddr(String esbAddress) {
		try (Socket s = connect(esbAddress)) {
			writer(s).println("ADDR");
			String answer = reader(s).readLine();
			return answer == null ? "" : answer;
		} catch (IOException | RuntimeException e) {
			return "";
		}
	}

	@Implementation
	protected int open(String address, String deviceId) {
		close();
		try {
			final Socket s = connect(address);
			final BufferedReader in = reader(s);
			out = writer(s);
			out.println("DEVICE " + deviceId);
			socket = s;
			new Thread("jni-client-reader") {
				@Override
				public void run() {
					try {
						String line;
						while ((line = in.readLine()) != null) {
							channel.messageReceived(line.getBytes());
						}
					} catch (IOException e) {
						// the socket closed
					}
					if (socket == s) {
						socket = null;
						channel.disconnectCall();
					}
				}
			}.start();
			return 0;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	@Implementation
	protected void close() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Implementation
	protected int getConnStatus() {
		Socket s = socket;
		return s != null && !s.isClosed() ? 0 : -1;
	}

	@Implementation
	protected int sendMessage(String body) {
		PrintWriter w = out;
		if (getConnStatus() < 0 || w == null) {
			return -1;
		}
		w.println(body);
		return w.checkError() ? -1 : 0;
	}
}
