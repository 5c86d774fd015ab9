package com.greedygame.android.network;

import static com.greedygame.android.TestSupport.*;
import static org.junit.Assert.*;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.exceptions.FileCorruptException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkHandlerTest {
	private final List<String> calls = new ArrayList<String>();
	private final NetworkHandler.FileDownloadInterface recorder = new NetworkHandler.FileDownloadInterface() {
		@Override
		public void progress(float p) {
			calls.add("progress " + p);
		}

		@Override
		public void onDone() {
			calls.add("done");
		}
	};
	private File out;

	@Before
	public void setUp() {
		reset();
		GreedyGameAgent.gameActivity = newGame();
		new GreedyGameAgent(GreedyGameAgent.gameActivity, new Listener());
		out = new File(GreedyGameAgent.gameActivity.getFilesDir(), "unit");
	}

	private int download(String path) throws Exception {
		return new NetworkHandler().download(BASE + path, out.getPath(), recorder);
	}

	@Test
	public void noContentAndErrorsWriteNothing() throws Exception {
		answer("/none", 204, "");
		assertEquals(204, download("/none"));
		// 204 reports done and no progress.
		assertEquals("[done]", calls.toString());
		calls.clear();
		answer("/gone", 404, "gone");
		assertEquals(404, download("/gone"));
		// An error reports progress 1.0 but never done, and writes no file.
		assertEquals("[progress 1.0]", calls.toString());
		assertFalse(out.exists());
	}

	@Test
	public void chunkedAnswerIsSavedAndShortAnswerIsDeleted() throws Exception {
		answer("/chunked", ex -> {
			// A length of 0 means chunked, so the body has no declared size and is saved whole.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("data".getBytes());
			ex.close();
		});
		assertEquals(200, download("/chunked"));
		assertEquals("data", Files.readString(out.toPath()));
		assertEquals("[done]", calls.toString());

		answer("/short", ex -> {
			// Declares 10 bytes but sends 4. The short body raises FileCorruptException and the
			// partial file is removed.
			ex.sendResponseHeaders(200, 10);
			ex.getResponseBody().write("data".getBytes());
			ex.getResponseBody().flush();
			ex.close();
		});
		try {
			download("/short");
			fail("no FileCorruptException");
		} catch (FileCorruptException expected) {
		}
		assertFalse(out.exists());
	}

	@Test
	public void fileOfSameLengthIsKeptOtherIsReplaced() throws Exception {
		// "old" and "new" are both 3 bytes. An existing file of the served length is kept as it
		// is; a different length is replaced.
		Files.writeString(out.toPath(), "old");
		answer("/same", 200, "new");
		assertEquals(200, download("/same"));
		assertEquals("old", Files.readString(out.toPath()));
		assertEquals("[progress 1.0, done]", calls.toString());
		answer("/longer", 200, "newer");
		download("/longer");
		assertEquals("newer", Files.readString(out.toPath()));
	}
}
