/*
 * Handles two broadcasts: an install referrer, which is URL-decoded, saved to the "referrer"
 * shared preferences, split into key/value pairs and sent as an INSTALL_REFERRER event on the
 * background pool, and a connectivity change, which resumes or pauses that pool. The static
 * observable lets other code receive each decoded referrer string, and getReferrer reads back the
 * last stored one.
 */
package com.greedygame.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.poolmanager.GGThreadPoolManager;
import com.greedygame.android.tasks.ReportEventTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class GreedyRefReceiver extends BroadcastReceiver {

	/**
	 * Shared across all receivers; observers added through getObservable get the decoded referrer
	 * string each time handleRefInstall runs.
	 */
	private static final ObservableChanged _observable;
	static {
		_observable = new ObservableChanged();
	}

	public static Observable getObservable() {
		return _observable;
	}

	/**
	 * Returns the referrer last saved by handleRefInstall, or null if none was ever received.
	 */
	public static String getReferrer(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
		return prefs.getString("referrer", null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Utilities.LogI("get onReceive");
		Log.d("GreedyGame", "get onReceive");

		if (intent == null)
			return;

		try {
			String action = intent.getAction();

			// An intent without an action makes this call throw; the catch below only logs it.
			if (action.equals("com.android.vending.INSTALL_REFERRER")) {

				handleRefInstall(context, intent);

			} else if (action
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if (intent.getExtras() == null)
					return;

				NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
						"networkInfo");
				// Only a CONNECTED state resumes the pool; any other state pauses it only when the
				// no-connectivity extra is true, otherwise nothing changes.
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {

					GGThreadPoolManager.getInstance().resume();

				} else if (intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {

					GGThreadPoolManager.getInstance().pause();
				}
			}

		} catch (Exception e) {
			Utilities.LogE(e.toString(), e);
		}
	}

	private void handleRefInstall(Context context, Intent intent)
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String rawReferrer = intent.getStringExtra("referrer");

		if (rawReferrer != null) {
			String referrer = URLDecoder.decode(rawReferrer, "UTF-8");

			if (referrer != null) {

				Utilities.LogI("ref " + referrer);
				context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit()
						.putString("referrer", referrer).commit();

				// The decoded referrer is a query string, so it is appended after "?" to a fixed
				// URL to let Uri split it, e.g. "a=1&b=2" yields pairs a=1 and b=2.
				Uri uri = Uri.parse("http://referrer.example/?" + referrer);
				// use query parameter names to get the parameters
				Set<String> keys = uri.getQueryParameterNames();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = uri.getQueryParameter(key);
					params.add(new BasicNameValuePair(key, value));

					Utilities.LogI("Key= " + key + ", value= " + value);
				}

			}
			// Added after the referrer pairs, so the event still carries the package name when the
			// referrer has no parameters.
			params.add(new BasicNameValuePair("package_name", context
					.getPackageName()));

			GreedyAPI.API event_api = GreedyAPI.apiEvent("INSTALL_REFERRER",
					params);
			ReportEventTask task = new ReportEventTask(event_api);
			GGThreadPoolManager.getInstance().addBackgroundTask(task);
			// Observers are always notified: ObservableChanged marks itself changed on every
			// notify, as Observable reads its changed flag there, not hasChanged().
			_observable.notifyObservers(referrer);

		}

	}

	/**
	 * hasChanged is also overridden, so any caller checking it always sees a pending change.
	 */
	protected static class ObservableChanged extends Observable {
		@Override
		public boolean hasChanged() {
			return true;
		}

		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}
}
