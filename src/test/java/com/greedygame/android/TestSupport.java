package com.greedygame.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * One loopback ad server for every test of a run (GreedyAPI reads api.base once), answering what
 * each test sets, and the game's side: its activity with the game id and a listener that records.
 */
public final class TestSupport {
	public static final String GAME = "test-game";
	public static final String BASE;
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();

	public interface Answer {
		void answer(HttpExchange ex) throws IOException;
	}

	static {
		try {
			// Port 0 lets the system pick a free port; BASE is built from the port actually bound.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A thread per request, so an answer that blocks (a latch, a sleep) doesn't hold up
			// the others.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", TestSupport::handle);
			server.start();
			BASE = "http://127.0.0.1:" + server.getAddress().getPort();
			// Set before the API class first reads it, which is why one server serves the whole
			// run.
			System.setProperty("api.base", BASE + "/v1.5");
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		// Drops the API prefix, so answers use short keys such as "init". Paths outside it keep
		// their leading slash, as in "/files/c.gif".
		String path = ex.getRequestURI().getPath().replace("/v1.5/" + GAME + "/", "");
		// The body is decoded so tests can match plain text such as "theme_id=ft".
		String body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
		// The record reads "METHOD path?query body". A missing query shows as "null".
		requests.add(ex.getRequestMethod() + " " + path + "?" + ex.getRequestURI().getRawQuery() + " " + body);
		Answer a = answers.get(path);
		if (a != null)
			a.answer(ex);
		else if (ex.getRequestMethod().equals("POST"))
			send(ex, 200, "{}");
		else
			send(ex, 404, "");
	}

	public static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// A length of -1 tells HttpExchange there is no body, as 204 requires. A length of 0 would
		// mean chunked.
		ex.sendResponseHeaders(code, code == 204 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void send(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void answer(String path, int code, String body) {
		answers.put(path, ex -> send(ex, code, body));
	}

	public static void answer(String path, Answer a) {
		answers.put(path, a);
	}

	/** Forgets the last test's answers and requests; the game declares its id. */
	public static void reset() {
		answers.clear();
		requests.clear();
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// Replaces the metadata so each test starts with only the game id.
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("game_id", GAME);
	}

	public static Activity newGame() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	public static List<String> requests(String containing) {
		List<String> found = new ArrayList<String>();
		// A synchronized list must be locked by hand while iterating; server threads add to it
		// concurrently.
		synchronized (requests) {
			for (String r : requests)
				if (r.contains(containing))
					found.add(r);
		}
		return found;
	}

	/** Runs the main looper until cond holds, for at most 10 seconds. */
	public static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs posted main-thread work, where the agent's callbacks arrive, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	public static class Listener implements IAgentListner {
		/**
		 * Synchronized because callbacks come from pool threads as well as the main thread.
		 */
		public final List<GreedyGameAgent.OnINIT_EVENT> inits = Collections.synchronizedList(new ArrayList<GreedyGameAgent.OnINIT_EVENT>());
		public final List<Float> progress = Collections.synchronizedList(new ArrayList<Float>());
		public final List<Boolean> downloads = Collections.synchronizedList(new ArrayList<Boolean>());

		@Override
		public void onInit(GreedyGameAgent.OnINIT_EVENT e) {
			inits.add(e);
		}

		@Override
		public void onDownload(boolean completed) {
			downloads.add(completed);
		}

		@Override
		public void onProgress(float p) {
			progress.add(p);
		}
	}
}
