/*
 * Shared test helpers. Robolectric's ShadowLog collects every Log call, so plug-in output is read
 * back by tag. await pumps the main looper while real time passes, so results posted from other
 * threads arrive. serve starts a minimal local HTTP server with a body that can be changed.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

public final class TestSupport {

	/** What the plug-ins sent to Unity so far, as "object.method(message)" */
	public static List<String> unity() {
		return logs("Unity");
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		// Returns only the message texts, in the order they were logged since the test began.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/** Runs the main looper, its clock following real time, until the condition holds, for work done on other threads */
	public static void await(BooleanSupplier condition) {
		// Gives up after 10 seconds of wall-clock time. fail throws an AssertionError, which ends
		// the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			// Each round moves the looper clock 10 ms and sleeps 10 ms, so the looper's clock
			// roughly tracks the real time other threads see.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void awaitLog(String tag, String message) {
		await(() -> logs(tag).contains(message));
	}

	/** A server on 127.0.0.1 that answers every request with 200 and the body's current text */
	public static HttpServer serve(AtomicReference<String> body) throws IOException {
		// Port 0 lets the system pick a free port; callers read it back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] bytes = body.get().getBytes("UTF-8");
			// For HttpServer, -1 means no body follows, whereas 0 would mean a chunked body of
			// unknown length. An empty text is therefore sent as -1.
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		return server;
	}

	private TestSupport() {
	}
}
