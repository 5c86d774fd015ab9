package com.greedygame.android.tasks;

import android.app.Activity;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.CampaignUrl;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class fetches the init campaign data and stores the received theme id.
 * This uses an auxiliary class NetworkHandler for downloading the web data. 
 * 
 */
public class InitTask extends GGTask {

	public interface IInitListner {
		void onDone(Boolean b);
	}

	IInitListner apiListner = null;

	public InitTask(String gameId,Activity _launcherActivity, IInitListner _apiInterface) {

		super(GreedyAPI.init(CampaignUrl.getInitUrlParams()));
		this.apiListner = _apiInterface;

	}

	@Override
	public void run() {

		// This local hides the inherited status field; the task's status stays PENDING throughout.
		boolean status = false;
		try {
			status = true;
			Utilities.LogI("[1.1] Fetching campaign from = " + this.getAPI().url);
			NetworkHandler netHandler = new NetworkHandler();
			HttpResponse response = netHandler.get(this.getAPI().url);
			statusCode = response.getStatusLine().getStatusCode();
			// The body is read before the code is checked so the entity is consumed on every
			// response.
			String responseString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

			if (statusCode != HttpStatus.SC_OK) {
				status = false;
			} else {
				JSONObject object = new JSONObject(responseString);
				
				try {
					// A missing theme_id is logged but still reports success, because the outer
					// status stays true; the game then has no incoming theme.
					String themeId = object.getString("theme_id");
					if(themeId != null){
						GlobalSingleton.getInstance().setThemeId(themeId);
					}
				} catch (JSONException e) {
					GlobalSingleton.getInstance().setThemeId(null);
					Utilities.LogE("Error in response ", e);
				}
			}

		} catch (Exception e) {
			status = false;
			Utilities.LogE("[1.2] Error in http connection "+ e.toString(),e);
		}
		// Called on every run, retries included, so the listener can get onDone more than once.
		apiListner.onDone(status);
	}
	
	public IInitListner getListener(){
		return apiListner;
	}

}
