package com.greedygame.android;

import static com.greedygame.android.TestSupport.*;
import static org.junit.Assert.*;

import com.greedygame.android.GreedyGameAgent.FETCH_TYPE;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolRetryTest {
	private Listener listener;
	private GreedyGameAgent agent;

	@Before
	public void setUp() {
		reset();
		listener = new Listener();
		agent = new GreedyGameAgent(newGame(), listener);
	}

	@Test
	public void failedReportIsRetriedUpToItsLimit() throws Exception {
		answer("events", 500, "");
		agent.onCustomEvent("failing");
		// 12 requests: the first try plus 11 retries. The retry count starts at 0, so the last one
		// carries retry=11.
		await("12 tries", () -> requests("event=failing").size() == 12);
		// Waits so that a 13th try, if sent, would be counted.
		Thread.sleep(300);
		assertEquals(12, requests("event=failing").size());
		assertTrue(requests("event=failing").get(11).contains("retry=11"));
	}

	@Test
	public void unitDownloadsRetryFailuresTakeNoContentAndReportProgress() {
		AtomicInteger tries = new AtomicInteger();
		answer("init", 200, "{\"theme_id\":\"rt\"}");
		answer("delivery/rt/u1", 200, "one");
		answer("delivery/rt/u2", ex -> send(ex, tries.incrementAndGet() == 1 ? 500 : 200, "two"));
		// 204 counts as done: it is not retried and no content is written.
		answer("delivery/rt/u3", 204, "");
		answer("delivery/rt/u4", 200, "four");
		agent.init(new String[] {"u1", "u2", "u3", "u4"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		await("download", () -> !listener.downloads.isEmpty());

		// Four units give three progress calls (25, 50, 75). The last unit ends with onDownload,
		// and u2's failed first try adds no call.
		assertEquals(Arrays.asList(25f, 50f, 75f), listener.progress);
		assertEquals(Arrays.asList(true), listener.downloads);
		assertEquals(2, requests("delivery/rt/u2").size());
		assertEquals(1, requests("delivery/rt/u3").size());
	}
}
