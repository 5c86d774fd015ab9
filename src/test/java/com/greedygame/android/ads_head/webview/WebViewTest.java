package com.greedygame.android.ads_head.webview;

import static com.greedygame.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.greedygame.android.GreedyGameAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private Activity game;

	@Before
	public void setUp() {
		reset();
		game = newGame();
		new GreedyGameAgent(game, new Listener());
	}

	@Test
	public void finishedPageGetsInitDataOnce() {
		EngageWebView webView = EngageWebView.getInstanceWithContext(game);
		// Init data is injected only for a page finishing while LOADING, and the state then
		// becomes LOADED.
		webView.setState(EngageWebView.STATE.LOADING);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, BASE + "/files/page.html");
		String init = shadowOf(webView).getLastLoadedUrl();
		assertTrue(init, init.startsWith("javascript:gg_init({") && init.contains("\"game_id\":\"" + GAME + "\""));
		assertEquals(EngageWebView.STATE.LOADED, webView.getState());
		assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidFunction"));
		assertFalse(webView.getSettings().getAllowFileAccess());

		webView.loadUrl("javascript:gg_open()");
		// A second finish after LOADED injects nothing, so the last URL stays gg_open().
		shadowOf(webView).getWebViewClient().onPageFinished(webView, BASE + "/files/page.html");
		assertEquals("javascript:gg_open()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void externalLinkOpensByIntentWithMarketFallback() {
		GGWebClient client = new GGWebClient(game);
		// Returns true for external links: the link opens through an intent, not in the web view.
		assertTrue(client.shouldOverrideUrlLoading(null, "http://shop.example/item?external=1"));
		assertEquals("http://shop.example/item?external=1", shadowOf(game).getNextStartedActivity().getDataString());

		// From here an intent that resolves to nothing fails to start instead of being recorded.
		shadowOf(game.getApplication()).checkActivities(true);
		// no app for the link and no store: nothing opens, and nothing throws
		assertTrue(client.shouldOverrideUrlLoading(null, "intent://open#Intent;scheme=demo;package=com.other.app;end"));
		assertNull(shadowOf(game).getNextStartedActivity());

		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
		pm.addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		pm.addIntentFilterForActivity(store, market);

		assertTrue(client.shouldOverrideUrlLoading(null, "intent://open?ref=ad#Intent;scheme=demo;package=com.other.app;end"));
		// The fallback asks the store for the intent's package and keeps the link's query
		// (ref=ad).
		assertEquals("market://details?id=com.other.app&ref=ad", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
