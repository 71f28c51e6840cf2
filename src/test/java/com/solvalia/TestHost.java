/*
 * Tests create one per test, put answers keyed by request URI, point a system property at url()
 * and stop it afterwards. served counts answered requests so that a test can wait for one.
 */
package com.solvalia;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * A server on 127.0.0.1 that answers each request URI with the body a test put for it (404 for
 * any other), and a wait that runs the main looper while the app's work runs on real threads.
 */
public class TestHost {

	public final Map<String,String> answers = new ConcurrentHashMap<String,String>();
	public final AtomicInteger served = new AtomicInteger();
	private final HttpServer server;

	public TestHost() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The key is the whole URI including its query, so parameter order and encoding must
			// match exactly.
			String body = answers.get(exchange.getRequestURI().toString());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
			// A length of -1 sends no body; it is used for a 404 and for an empty answer.
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			// Incremented only after the exchange is closed, so a waiting test sees the count rise
			// once the answer has been written.
			served.incrementAndGet();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits until the AsyncTasks started so far are done, then runs what they posted. */
	public static void awaitAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so the countdown runs only after every
		// task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until done holds; fails after ten seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
