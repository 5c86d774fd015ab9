package com.greedygame.android;

import static com.greedygame.android.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReferrerAndNetworkTest {
	private Application app;
	private GreedyGameAgent agent;

	@Before
	public void setUp() {
		reset();
		app = RuntimeEnvironment.getApplication();
		agent = new GreedyGameAgent(newGame(), new Listener());
	}

	@Test
	public void installReferrerIsReportedKeptAndObserved() {
		List<Object> observed = new ArrayList<Object>();
		Observer observer = (o, arg) -> observed.add(arg);
		// The observable is static, so the observer is removed even on failure to keep it from
		// reaching other tests.
		GreedyRefReceiver.getObservable().addObserver(observer);
		try {
			app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
					.putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dbanner"));
			await("referrer event", () -> !requests("event=install_referrer").isEmpty());
		} finally {
			GreedyRefReceiver.getObservable().deleteObserver(observer);
		}
		String event = requests("event=install_referrer").get(0);
		assertTrue(event, event.contains("utm_source=ads&utm_medium=banner&package_name=" + app.getPackageName()));
		assertEquals("utm_source=ads&utm_medium=banner", observed.get(0));
		assertEquals("utm_source=ads&utm_medium=banner", GreedyRefReceiver.getReferrer(app));
	}

	@Test
	public void lostConnectionPausesPoolUntilConnected() throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		try {
			// Idles the main looper once so the broadcast is delivered and the pool paused before
			// the event is sent.
			await("broadcast", () -> true);
			agent.onCustomEvent("while_offline");
			Thread.sleep(300);
			// The event is held, not dropped: it is sent after the reconnect below.
			assertTrue(requests.isEmpty());
		} finally {
			// Always reconnects so that a failure here doesn't leave the shared pool paused for
			// later tests.
			NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", connected));
		}
		await("event after resume", () -> !requests("event=while_offline").isEmpty());
	}
}
