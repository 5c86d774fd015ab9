package com.greedygame.android.helper;

import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.poolmanager.GGThreadPoolManager;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Records how long a named session (an activity, or any name) lasts and reports it as an event.
 */
public class RecordDurationSingleton {

	/**
	 * getInstance is lazy and takes no lock, unlike start and stop.
	 */
	private static RecordDurationSingleton instance;

	private final Map<String, Long> startTimes = new HashMap<String, Long>();

	public static RecordDurationSingleton getInstance() {
		if (instance == null) {
			instance = new RecordDurationSingleton();
		}
		return instance;
	}

	/**
	 * A second start under the same name replaces the first, so the duration counts from the
	 * latest start.
	 */
	public synchronized void start(String name) {
		startTimes.put(name, System.currentTimeMillis());
	}

	/**
	 * Reports the milliseconds since the matching start; a stop with no start reports nothing.
	 */
	public synchronized void stop(String name) {
		Long started = startTimes.remove(name);
		if (started == null) {
			Utilities.LogI("[7.1] No session started for " + name);
			return;
		}
		// Wall-clock time, so a clock change between start and stop shifts the duration and can
		// make it negative.
		long duration = System.currentTimeMillis() - started;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("duration", String.valueOf(duration)));

		GreedyAPI.API event_api = GreedyAPI.apiEvent("session_duration", params);
		// Reported on the background pool, so stop returns at once.
		GGThreadPoolManager.getInstance().addBackgroundTask(new ReportEventTask(event_api));
	}
}
