package com.greedygame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvera.Galvera.communication.PlayerEvents;
import com.galvera.Galvera.view.RangeSeekBar;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.a.TrimController;
import com.greedygame.android.AdHeadActivity;
import com.greedygame.android.GreedyRefReceiver;
import com.greedygame.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Robolectric plays the Android host, GameActivity the game, and the ad server's
 * stand-in (stubs/AdServer.java) runs beside them. Each line shows what the library returned.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/**
	 * Pumps the main looper and sleeps 10 ms per round until cond holds, for at most 1000 rounds
	 * (about ten seconds plus run time). On timeout it returns without an error, so the step that
	 * follows sees the unmet state.
	 */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void play() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port. The socket is closed before the server starts, so
		// the server can bind that port itself.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
				String.valueOf(port), "stubs/ads").redirectErrorStream(true).start();
		BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until the server prints its first line, so the game only starts after the server
		// has spoken.
		System.out.println("[ad server] " + serverOut.readLine());
		// Echoes the rest of the server's output. As a daemon it never keeps the JVM alive.
		Thread pipe = new Thread(() -> serverOut.lines().forEach(l -> System.out.println("[ad server] " + l)));
		pipe.setDaemon(true);
		pipe.start();
		// Set before playGame builds the agent.
		System.setProperty("api.base", "http://127.0.0.1:" + port + "/v1.5");
		try {
			playGame();
			trimVideo();
			// Gives pending background work and the output echo a second before the server is
			// destroyed.
			Thread.sleep(1000);
		} finally {
			// In finally, so the server process ends even when a step throws.
			server.destroy();
		}
	}

	private void playGame() throws Exception {
		// the app declares its game id in its manifest
		Bundle meta = new Bundle();
		// Must be in place before the activity is built; GlobalSingleton.getGameId reads this
		// meta-data key.
		meta.putString("game_id", "demo-game");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;

		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		waitFor(() -> game.downloaded);
		System.out.println("[game] active theme " + game.agent.activeTheme() + " at " + game.agent.getActivePath());
		// Files.walk keeps directories open, so the stream is closed by try-with-resources.
		try (Stream<java.nio.file.Path> files = Files.walk(new File(game.agent.getActivePath()).toPath())) {
			files.filter(Files::isRegularFile).forEach(f -> System.out.println("[game]   file " + f.getFileName() + ": " + f.toFile().length() + " bytes"));
		}

		game.floatAd.fetchHeadAd("float-1");
		waitFor(() -> game.floatAd.getChildCount() > 0);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) game.floatAd.getLayoutParams();
		System.out.println("[game] float ad " + place.width + "x" + place.height + " at " + place.leftMargin + "," + place.topMargin
				+ " on a " + game.getResources().getDisplayMetrics().widthPixels + "x"
				+ game.getResources().getDisplayMetrics().heightPixels + " screen");

		// getNextStartedActivity returns null when the click started nothing, and the next line
		// would then throw.
		game.floatAd.getChildAt(0).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		System.out.println("[game] click started " + intent.getComponent().getShortClassName() + " for " + intent.getStringExtra("url")
				+ "; float ad visible: " + (game.floatAd.getVisibility() == View.VISIBLE));
		ActivityController<AdHeadActivity> adPage = Robolectric.buildActivity(AdHeadActivity.class, intent).setup();
		ViewGroup web = adPage.get().findViewById(R.id.gg_head_webview);
		ViewGroup banner = adPage.get().findViewById(R.id.gg_head_bannerview);
		System.out.println("[ad page] holds " + web.getChildAt(0).getClass().getSimpleName() + " and " + banner.getChildAt(0).getClass().getSimpleName());
		long now = SystemClock.uptimeMillis();
		// A single down event at (1, 1) on the outside view.
		adPage.get().findViewById(R.id.gg_head_outside).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		System.out.println("[ad page] touched outside, finishing: " + adPage.get().isFinishing());
		adPage.pause().stop().destroy();
		System.out.println("[game] float ad visible again: " + (game.floatAd.getVisibility() == View.VISIBLE));

		// setPackage keeps the broadcast to this app. The referrer is percent-encoded: %3D is '='
		// and %26 is '&'.
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
				.putExtra("referrer", "utm_source%3Ddemo%26utm_campaign%3Dspring"));
		// Runs the queued broadcast on the main looper before the referrer is read back.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[game] referrer " + GreedyRefReceiver.getReferrer(game));

		game.agent.onCustomEvent("Level_Complete");
		controller.pause();
	}

	private File segment(Activity a, String name, byte[] samples) throws Exception {
		File f = new File(a.getFilesDir(), name);
		// The 64 bytes are never parsed; the shadow extractor answers for this path with the track
		// added below.
		Files.write(f.toPath(), new byte[64]);
		// the host's media framework: what its extractor finds in the file
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
		// KEY_DURATION is in microseconds, so 4000000 is 4 s. The 0.25..0.75 range then keeps 1 s
		// to 3 s.
		format.setLong(MediaFormat.KEY_DURATION, 4000000L);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, samples);
		return f;
	}

	private void trimVideo() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<File> segments = Arrays.asList(segment(a, "part1.mp4", new byte[24]), segment(a, "part2.mp4", new byte[16]));
		GalveraGenericVideoPlayerView player = new GalveraGenericVideoPlayerView(a, segments);
		Button trim = new Button(a);
		View trimmed = new View(a);
		trimmed.setVisibility(View.GONE);
		RangeSeekBar range = new RangeSeekBar(a);
		range.setMinValue(0.25f);
		range.setMaxValue(0.75f);
		range.setShowMinMaxButtons(true);
		new TrimController(player, trim, range, trimmed);

		trim.performClick();
		// The trims run as AsyncTasks. This wait pumps the main looper so their results reach the
		// main thread.
		waitFor(() -> trimmed.getVisibility() == View.VISIBLE);
		for (File f : segments)
			System.out.println("[player] " + f.getName() + " trimmed to " + f.length() + " bytes");
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		System.out.println("[player] range " + range.getMinValue() + ".." + range.getMaxValue() + ", trim button "
				+ (trim.getVisibility() == View.GONE ? "gone" : "shown") + (trim.isEnabled() ? " and enabled" : "")
				+ ", trimmed view shown: " + (trimmed.getVisibility() == View.VISIBLE) + ", broadcast "
				+ sent.get(sent.size() - 1).getStringExtra(PlayerEvents.EXTRA_EVENT));
	}
}
