package com.greedygame.android;

import static com.greedygame.android.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.greedygame.android.GreedyGameAgent.FETCH_TYPE;
import com.greedygame.android.GreedyGameAgent.OnINIT_EVENT;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	private Activity game;
	private Listener listener;
	private GreedyGameAgent agent;

	@Before
	public void setUp() {
		reset();
		game = newGame();
		listener = new Listener();
		agent = new GreedyGameAgent(game, listener);
	}

	/** Inits, the server answering with the given theme, and waits for its units' download. */
	private void downloadTheme(String theme, FETCH_TYPE type, String... units) {
		// Waits for a new onDownload call past the current count, so one listener can serve
		// several downloads.
		int downloads = listener.downloads.size();
		answer("init", 200, "{\"theme_id\":\"" + theme + "\"}");
		agent.init(units, type);
		await("download", () -> listener.downloads.size() > downloads);
	}

	@Test
	public void initFindsThemeAndDownloadsUnitsById() throws Exception {
		// u2 answers 200 ms late, so u1 finishes first and the progress order below is fixed.
		answer("delivery/t1/u1", 200, "one");
		answer("delivery/t1/u2", ex -> {
			sleep(200);
			send(ex, 200, "two");
		});
		downloadTheme("t1", FETCH_TYPE.DOWNLOAD_BY_ID, "u1", "u2");

		assertEquals(Arrays.asList(OnINIT_EVENT.CAMPAIGN_FOUND), listener.inits);
		// A single 50 for two units. Only units before the last report progress; the last ends
		// with onDownload instead.
		assertEquals(Arrays.asList(50f), listener.progress);
		assertEquals(Arrays.asList(true), listener.downloads);
		assertEquals("t1", agent.activeTheme());
		assertEquals("two", Files.readString(new File(agent.getActivePath(), "u2").toPath()));
		// Requests by id carry no path=1 flag. By-path requests do, as the next test shows.
		assertFalse(requests("delivery/t1/u1").get(0).contains("path=1"));
	}

	@Test
	public void initDownloadsUnitsByPath() throws Exception {
		answer("delivery/t2/levels/one.json", 200, "{}");
		downloadTheme("t2", FETCH_TYPE.DOWNLOAD_BY_PATH, "levels/one.json");

		assertEquals(Arrays.asList(true), listener.downloads);
		// A nested unit path becomes nested folders under the theme folder.
		assertEquals("{}", Files.readString(new File(agent.getActivePath(), "levels/one.json").toPath()));
		assertTrue(requests("delivery/t2/levels/one.json").get(0).contains("path=1"));
	}

	@Test
	public void sameThemeAgainIsCachedAndNoThemeClearsIt() {
		answer("delivery/t3/u1", 200, "one");
		downloadTheme("t3", FETCH_TYPE.DOWNLOAD_BY_ID, "u1");
		File themeFolder = new File(agent.getActivePath());
		// Cleared so that the isEmpty check below sees only requests made by the second init.
		requests.clear();

		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		await("init", () -> listener.inits.size() == 2);
		assertEquals(OnINIT_EVENT.CAMPAIGN_CACHED, listener.inits.get(1));
		assertEquals(100f, listener.progress.get(listener.progress.size() - 1), 0f);
		assertTrue(requests("delivery").isEmpty());

		// An init while this flag is set starts nothing (see
		// secondInitDuringDownloadStartsNoOther), so it is cleared by hand.
		GreedyGameAgent.isDownloading = false;
		answer("init", 200, "{}");
		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		await("init", () -> listener.inits.size() == 3);
		assertEquals(OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE, listener.inits.get(2));
		// A reply without theme_id deletes the cached theme folder and clears the active theme.
		assertFalse(themeFolder.exists());
		assertNull(agent.activeTheme());
		assertNull(agent.getActivePath());

		downloadTheme("t3", FETCH_TYPE.DOWNLOAD_BY_ID, "u1");
		assertEquals(OnINIT_EVENT.CAMPAIGN_FOUND, listener.inits.get(3));
		assertEquals("t3", agent.activeTheme());
		assertTrue(new File(themeFolder, "u1").isFile());
	}

	@Test
	public void serverErrorGivesNotAvailable() {
		answer("init", 500, "");
		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		// the init task is tried once more after a failure
		await("retried init", () -> listener.inits.size() == 2);
		assertEquals(Arrays.asList(OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE, OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE), listener.inits);
		assertEquals(2, requests("init").size());
	}

	@Test
	public void emptyUnitsShowErrorAndSendNothing() {
		agent.init(new String[0], FETCH_TYPE.DOWNLOAD_BY_ID);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("units length is Zero"));
		// Gives any background request time to reach the server before checking that none came.
		sleep(200);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void secondInitDuringDownloadStartsNoOther() {
		CountDownLatch release = new CountDownLatch(1);
		answer("delivery/t4/u1", ex -> {
			try {
				// Holds u1's answer so the download stays in progress during the second init. The
				// 10 s bound keeps the server thread from hanging if the test fails first.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			send(ex, 200, "one");
		});
		answer("init", 200, "{\"theme_id\":\"t4\"}");
		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		await("download start", () -> !requests("delivery/t4/u1").isEmpty());

		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		sleep(300);
		release.countDown();
		await("download", () -> !listener.downloads.isEmpty());
		assertEquals(1, requests("init").size());
		assertEquals(1, requests("delivery/t4/u1").size());
	}

	@Test
	public void previewThemeSkipsServer() {
		// With a "debug" theme folder present, init uses it and asks the server nothing.
		assertTrue(new File(game.getFilesDir(), "greedygame_themes/debug").mkdirs());
		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		await("init", () -> !listener.inits.isEmpty());

		assertEquals(Arrays.asList(OnINIT_EVENT.CAMPAIGN_CACHED), listener.inits);
		assertEquals(Arrays.asList(100f), listener.progress);
		assertEquals("debug", agent.activeTheme());
		// Matches the agent's toast text exactly as it is written.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("preivew theme 'debug'"));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void sessionDurationReportedOnPause() {
		agent.onResume();
		agent.onPause();
		// A second pause with no resume in between reports no further session.
		agent.onPause();
		await("event", () -> !requests("session_duration").isEmpty());
		String event = requests("session_duration").get(0);
		assertTrue(event, event.contains("name=Activity") && event.matches(".*duration=\\d+.*"));
		sleep(200);
		assertEquals(1, requests("events").size());
	}

	@Test
	public void customEventCarriesGameAndTheme() {
		answer("delivery/t5/u1", 200, "one");
		downloadTheme("t5", FETCH_TYPE.DOWNLOAD_BY_ID, "u1");
		agent.onCustomEvent("Level_Up");
		// The event name arrives lowercased.
		await("event", () -> !requests("event=level_up").isEmpty());
		String event = requests("event=level_up").get(0);
		assertTrue(event, event.startsWith("POST events?ts=") && event.contains("game_id=" + GAME) && event.contains("theme_id=t5"));
	}

	@Test
	public void downloadTasksCountTheirOwnUnits() {
		GlobalSingleton.getInstance().setThemeId("t6");
		answer("delivery/t6/u1", 200, "one");
		answer("delivery/t6/u2", ex -> {
			sleep(200);
			send(ex, 200, "two");
		});
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		DownloadTask first = new DownloadTask(new String[] {"u1", "u2"}, FETCH_TYPE.DOWNLOAD_BY_ID, new DownloadTask.DownloadListenerInterface() {
			@Override
			public void onProgress(float f) {
				calls.add("progress " + f);
			}

			@Override
			public void onDone(boolean b) {
				calls.add("done " + b);
			}
		});
		// Built but never run. The progress of 50 below shows that each task counts only its own
		// units.
		new DownloadTask(new String[] {"u3"}, FETCH_TYPE.DOWNLOAD_BY_ID, null);
		first.execute();
		await("download", () -> calls.contains("done true"));
		// Leaves time for any late callback, so the exact list below is final.
		sleep(300);
		assertEquals(Arrays.asList("progress 50.0", "done true"), calls);
	}

	@Test
	public void clearingAMissingFolderDeletesNothing() throws Exception {
		// Passes only if no exception is thrown for a folder that does not exist.
		Utilities.deleteChild(new File(game.getFilesDir(), "missing").getPath(), null);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
