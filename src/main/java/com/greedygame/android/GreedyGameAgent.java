package com.greedygame.android;

import android.app.Activity;
import android.content.IntentFilter;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.IGreedyGameInterface;
import com.greedygame.android.helper.RecordDurationSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.poolmanager.GGThreadPoolManager;
import com.greedygame.android.tasks.DownloadTask;
import com.greedygame.android.tasks.InitTask;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Entry point of the SDK. Screen size, debug flag, download state and the activity live in static
 * fields, so a second agent overwrites what the first one set.
 */
public class GreedyGameAgent implements IGreedyGameInterface {

	public static String GameEngine = null;
	public static int ScreenWidth;
	public static int ScreenHeight;
	public static boolean Debug = false;

	/**
	 * Shared by every agent. _download sets it and only DownloadListner.onDone sets it back to
	 * false, so a download that never reports done blocks any later init.
	 */
	public static boolean isDownloading = false;

	private String cachedTheme = null;
	private String gameId = null;
	private String units[] = null;
	private GlobalSingleton ggGlobals = null;
	private IAgentListner agentListner = null;
	private boolean fetchedPlayLocation = false;
	private Location mLastLocation;

	FETCH_TYPE fetch_type;
	public static Activity gameActivity;

	public static enum OnINIT_EVENT {
		CAMPAIGN_NOT_AVAILABLE, CAMPAIGN_CACHED, CAMPAIGN_FOUND
	}

	public static enum FETCH_TYPE {
		DOWNLOAD_BY_ID, DOWNLOAD_BY_PATH

	}

	/**
	 * 
	 * @param currentActivity
	 *            Calling activity
	 * @param ggListner
	 *            Greedy Game Listner Interface
	 */
	public GreedyGameAgent(Activity currentActivity, IAgentListner ggListner) {
		// Stored statically because the listeners and Toasts below run on it. It holds the last
		// activity passed in, even after that activity is gone.
		GreedyGameAgent.gameActivity = currentActivity;
		this.agentListner = ggListner;
		GlobalSingleton.getInstance().setAppContext(
				currentActivity.getApplicationContext());
		this.ggGlobals = GlobalSingleton.getInstance();

		// A new receiver is registered on the application context for every agent constructed.
		// Nothing here unregisters it, so each construction adds one more listener for
		// connectivity changes.
		GreedyRefReceiver ggRef = new GreedyRefReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		currentActivity.getApplicationContext().registerReceiver(ggRef, filter);

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = currentActivity.getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(metrics);
		GreedyGameAgent.ScreenWidth = metrics.widthPixels;
		GreedyGameAgent.ScreenHeight = metrics.heightPixels;
	}

	@Override
	public void init(final String[] _units, final FETCH_TYPE _fetch_type) {

		this.gameId = this.ggGlobals.getGameId();

		// An empty or null units array stops here with an error Toast. The game id is only logged
		// and is not itself checked.
		if (_units != null && _units.length != 0) {

			// Only one download at a time. While the flag is set, init only logs, and it neither
			// restarts the download nor calls any listener.
			if (isDownloading == false) {

				String u = "";
				for (int i = 0; i < _units.length; i++)
					u = u + ", " + _units[i];

				Utilities
						.LogI(String
								.format("[1.0] Init with version %s, game = %s, unit.length = %d, units = %s",
										this.ggGlobals.getVersion(),
										this.gameId, _units.length, u));

				// store referance of current cahced or activetTheme
				this.cachedTheme = ggGlobals.getActiveTheme();

				// assign passed argument to the global passed ones
				this.fetch_type = _fetch_type;
				// Kept as a copy, so later changes to the caller's array do not alter what
				// _download fetches.
				this.units = Arrays.copyOf(_units, _units.length,
						String[].class);

				InitApiListner initApiListner = new InitApiListner();

				// is preview ?
				if (ggGlobals.isPreview()) {
					// skip initAPI & skip download
					initApiListner.onDone(true);
					gameActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String msg = String
									.format("GreedyGame : Running preivew theme '%s'",
											ggGlobals.getIncomingTheme());
							Toast.makeText(gameActivity, msg,
									Toast.LENGTH_LONG).show();
						}
					});
					return;
				} else {
					InitTask initApi = new InitTask(this.gameId,
							gameActivity, initApiListner);
					GGThreadPoolManager.getInstance().addBackgroundTask(initApi);
				}

			} else {
				Utilities
						.LogI("[0.0] Downloading is progress no need to start again. But this time doing it in background");
			}

		} else {
			String msg = "Plugin will not run because either game_id is null or units length is Zero or null "
					+ String.format("gameID = %s, units =%s", this.gameId,
							_units);
			Utilities.LogE("[0.0] " + msg, null);
			// Unlike the preview Toast, this one is not posted to the UI thread, so init must be
			// called from the UI thread when the units are empty.
			Toast.makeText(gameActivity,
					"GreedyGame : " + msg, Toast.LENGTH_LONG).show();
		}
	}

	private class DownloadListner implements
			DownloadTask.DownloadListenerInterface {

		@Override
		public void onProgress(float f) {
			agentListner.onProgress(f);
		}

		@Override
		public void onDone(boolean success) {
			// Cleared before the success check, so a failed download also allows a new init to
			// start again.
			isDownloading = false;
			if (success) {
				String theme = ggGlobals.getIncomingTheme();
				// The downloaded theme only becomes active on success. On failure no theme is
				// active, as clearThemeData removed the previous one with its folder.
				ggGlobals.setActiveTheme(theme);
			}
			agentListner.onDownload(success);

		}

	}

	/**
	 * Maps the init result to an event. A failure or a null incoming theme gives NOT_AVAILABLE.
	 * The same theme as cached gives CACHED, with progress 100. A different theme gives FOUND,
	 * clears cached data and starts the download.
	 */
	private class InitApiListner implements InitTask.IInitListner {

		@Override
		public void onDone(Boolean success) {
			try {
				String incomingTheme = ggGlobals.getIncomingTheme();
				OnINIT_EVENT content = OnINIT_EVENT.CAMPAIGN_CACHED;

				Utilities.LogI(String.format(
						"[2.1] incoming theme-id = %s, cached = %s",
						incomingTheme, cachedTheme));

				if (success) {

					// if we don't have any theme w.r.t to unit, whether
					// cached or not, getIncomingTheme will be null.
					if (incomingTheme == null) {
						content = OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE;
						// With no theme for these units, the old cached files are removed so they
						// are not shown any more.
						ggGlobals.clearThemeData(); // clear previously cached
						// data
					} else {
						// if incoming ID is different from previously cached
						// one
						// download now
						if (!incomingTheme.equals(cachedTheme)) {
							Utilities
									.LogI(String
											.format("[2.2] current mis-match with cached, %s != %s ",
													incomingTheme,
													cachedTheme));
							content = OnINIT_EVENT.CAMPAIGN_FOUND;
							ggGlobals.clearThemeData(); // clear previously
														// cached data
						}
					}
				} else {
					content = OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE;
				}

				Utilities.LogI(String.format("[2.4] Sending to listner as "
						+ "OnINIT_EVENT = %s", content));

				// tell plugin what is happening
				agentListner.onInit(content);

				if (content == OnINIT_EVENT.CAMPAIGN_CACHED) {
					// let know plugin that cached will be 100 percent
					// downloaded
					agentListner.onProgress(100);
				} else if (content == OnINIT_EVENT.CAMPAIGN_FOUND) {
					Utilities
							.LogI("[3.1] Started downloading with fetch_type = "
									+ fetch_type);

					// download now
					_download();
				}
			} catch (Exception e) {
				Utilities.LogE("[2.5] error in post api", e);
				// Any exception above, including one thrown from inside the listener's own
				// callbacks, is reported as NOT_AVAILABLE. The listener may therefore get onInit
				// twice.
				if (agentListner != null)
					agentListner.onInit(OnINIT_EVENT.CAMPAIGN_NOT_AVAILABLE);
			}

		}

	}

	/**
	 * Uses the units and fetch_type saved by the last init, so calling it before init passes nulls
	 * to DownloadTask.
	 */
	public void _download() {
		DownloadListner _dListener = new DownloadListner();
		DownloadTask dt = new DownloadTask(this.units, this.fetch_type,
				_dListener);
		isDownloading = true;
		dt.execute();
	}

	/**
	 * 
	 * @return String representing ID of the campaign
	 */
	@Override
	public String activeTheme() {
		return ggGlobals.getActiveTheme();
	}

	/**
	 * 
	 * @return String representing local path of active theme
	 */
	@Override
	public String getActivePath() {
		return ggGlobals.getActivePath();
	}

	@Override
	public String get_verison() {
		return ggGlobals.getVersion();
	}

	@Override
	public void setDebug(boolean b) {
		Utilities.setDebug(b);
	}

	/**
	 * This function is to record session duration with the Activity associated
	 * with current agent. Function should be called on onResume of the activity
	 * lifecycle
	 **/
	@Override
	public void onResume() {
		RecordDurationSingleton.getInstance().start(
				gameActivity.getClass().getSimpleName());
	}

	/**
	 * This function is to pause recording session duration with the Activity
	 * associated with current agent. Function should be called on onPause of
	 * the activity lifecycle
	 **/
	@Override
	public void onPause() {
		RecordDurationSingleton.getInstance().stop(
				gameActivity.getClass().getSimpleName());
	}

	/**
	 * This function is to record session duration under the given name.
	 * Function should be called on onResume of the activity lifecycle
	 **/
	@Override
	public void onResume(String name) {
		RecordDurationSingleton.getInstance().start(name);
	}

	/**
	 * This function is to pause recording session duration under the given
	 * name. Function should be called on onPause of the activity lifecycle
	 **/
	@Override
	public void onPause(String name) {
		RecordDurationSingleton.getInstance().stop(name);
	}

	/**
	 * This function is to record any custom tracking to built in analytics
	 * system of GreedyGame.
	 **/
	@Override
	public void onCustomEvent(String eventName) {
		sendBackgroundEvent(eventName);
	}

	private void sendBackgroundEvent(String event) {
		try {
			Utilities.LogI("[6.2] Recording event " + event);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("game_id", gameId));
			// This is the active theme at send time, which may be null before any download has
			// finished.
			params.add(new BasicNameValuePair("theme_id", activeTheme()));

			GreedyAPI.API event_api = GreedyAPI.apiEvent(event, params);
			ReportEventTask task = new ReportEventTask(event_api);
			GGThreadPoolManager.getInstance().addBackgroundTask(task);
		} catch (Exception e) {
			Utilities.LogE("SDK Warning", e);
		}
	}

	private void sendBackgroundEventPlayLocation(final String event,
			final String lat, final String lon) {
		try {
			Utilities.LogI("[6.2] Recording event " + event);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("game_id", gameId);
			jsonObject.put("theme_id", activeTheme());
			jsonObject.put("lat", lat);
			jsonObject.put("lon", lon);
			jsonObject.put("event", event);

			GreedyAPI.API sync_api = GreedyAPI.apiDataSync(jsonObject);
			ReportEventTask task = new ReportEventTask(sync_api);
			GGThreadPoolManager.getInstance().addBackgroundTask(task);
			Utilities.LogI("Location : Latitude = " + lat + "Longtitude = "
					+ lon);

		} catch (Exception e) {
			Utilities.LogE("SDK Warning", e);
		}
	}

}
