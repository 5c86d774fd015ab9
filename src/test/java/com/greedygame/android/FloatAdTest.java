package com.greedygame.android;

import static com.greedygame.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.greedygame.android.GreedyGameAgent.FETCH_TYPE;
import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.poolmanager.GGThreadPoolManager;
import com.greedygame.android.tasks.AdRequestTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FloatAdTest {
	private static final String PAGE = "/files/page.html";
	private Activity game;
	private FloatAdLayout floatAd;

	@Before
	public void setUp() throws Exception {
		reset();
		game = newGame();
		Listener listener = new Listener();
		GreedyGameAgent agent = new GreedyGameAgent(game, listener);
		answer("init", 200, "{\"theme_id\":\"ft\"}");
		answer("delivery/ft/u1", 200, "one");
		agent.init(new String[] {"u1"}, FETCH_TYPE.DOWNLOAD_BY_ID);
		await("download", () -> !listener.downloads.isEmpty());

		byte[] gif = Files.readAllBytes(Paths.get("stubs/ads/demo-game/spring-theme/float/float-1.gif"));
		answer("/files/c.gif", ex -> send(ex, 200, gif));
		// Size 50x40 in dp, placed with its centre at x 50% and y 50% of the screen.
		answer("float/ft/f1", 200, "{\"url\":\"" + BASE + PAGE + "\",\"creative\":\"" + BASE
				+ "/files/c.gif\",\"checksum\":\"0\",\"width\":50,\"height\":40,\"x\":50,\"y\":50}");
		floatAd = new FloatAdLayout(game);
		((ViewGroup) game.findViewById(android.R.id.content)).addView(floatAd);
		floatAd.fetchHeadAd("f1");
		// The banner is added once the creative has been downloaded.
		await("banner", () -> floatAd.getChildCount() == 1);
	}

	@Test
	public void fetchHeadAdPlacesBannerAsServerSays() throws Exception {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatAd.getLayoutParams();
		float density = game.getResources().getDisplayMetrics().density;
		assertEquals((int) (50 * density), params.width);
		assertEquals((int) (40 * density), params.height);
		// Margins put the banner's centre at the screen's centre: half the screen minus half the
		// banner.
		assertEquals(GreedyGameAgent.ScreenWidth / 2 - params.width / 2, params.leftMargin);
		assertEquals(GreedyGameAgent.ScreenHeight / 2 - params.height / 2, params.topMargin);
		assertEquals(View.VISIBLE, floatAd.getVisibility());
		assertNotNull(((ImageView) floatAd.getChildAt(0)).getDrawable());
		// The ad page is loaded ahead of time into the shared web view.
		assertEquals(BASE + PAGE, shadowOf(EngageWebView.getInstanceWithContext(game)).getLastLoadedUrl());

		floatAd.removeAllHeadAd();
		assertEquals(View.GONE, floatAd.getVisibility());
		floatAd.fetchHeadAd("f1");
		assertEquals(View.VISIBLE, floatAd.getVisibility());
		// The second fetch reuses the banner it already has: still one request, and it shows at
		// once.
		assertEquals(1, requests("float/ft/f1").size());
	}

	@Test
	public void failedAdRequestReportsOnlyItsRetryWhoseCreativeMayLackAnExtension() {
		AtomicInteger tries = new AtomicInteger();
		answer("/files/c", 200, "gif");
		// The first try fails with 500 and the retry succeeds. The creative URL has no file
		// extension.
		answer("float/ft/f2", ex -> send(ex, tries.incrementAndGet() == 1 ? 500 : 200,
				"{\"url\":\"" + BASE + PAGE + "\",\"creative\":\"" + BASE + "/files/c\",\"checksum\":\"0\"}"));
		List<BannerContent> results = Collections.synchronizedList(new ArrayList<BannerContent>());
		GGThreadPoolManager.getInstance().addForegroundTask(new AdRequestTask("f2", results::add));
		await("retried request", () -> !results.isEmpty());
		// Leaves time for any second result before counting.
		AgentTest.sleep(200);
		assertEquals(2, tries.get());
		assertEquals(1, results.size());
		// With no extension, the local file name ends with the unit id.
		assertTrue(results.get(0).getLocalPath().endsWith("f2"));
	}

	@Test(expected = AgentInitNotCalledException.class)
	public void fetchHeadAdBeforeAnyAgentThrows() throws Exception {
		// With no app context, fetchHeadAd acts as if the agent was never created.
		GlobalSingleton.getInstance().setAppContext(null);
		new FloatAdLayout(game).fetchHeadAd("f1");
	}

	@Test
	public void bannerClickOpensAdPageThatReportsAndCloses() {
		floatAd.getChildAt(0).performClick();
		// Opening the ad page hides the float until the page closes.
		assertEquals(View.GONE, floatAd.getVisibility());
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(AdHeadActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<AdHeadActivity> controller = Robolectric.buildActivity(AdHeadActivity.class, intent).setup();
		AdHeadActivity page = controller.get();
		EngageWebView webView = EngageWebView.getInstanceWithContext(page);
		// The page reuses the one web view instance rather than making its own.
		assertSame(webView, ((ViewGroup) page.findViewById(R.id.gg_head_webview)).getChildAt(0));
		assertTrue(((ViewGroup) page.findViewById(R.id.gg_head_bannerview)).getChildAt(0) instanceof GifImageView);
		await("open event", () -> !requests("event=gg_adopen").isEmpty());
		assertTrue(requests("event=gg_adopen").get(0).contains("theme_id=ft&unit=f1"));

		long now = SystemClock.uptimeMillis();
		// A touch outside the banner closes the page.
		page.findViewById(R.id.gg_head_outside).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
		await("close event", () -> !requests("event=gg_adclose").isEmpty());
		// Closing shows the float again and tells the page through gg_close().
		assertEquals(View.VISIBLE, floatAd.getVisibility());
		assertEquals("javascript:gg_close()", shadowOf(webView).getLastLoadedUrl());
	}
}
