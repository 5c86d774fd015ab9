package com.greedygame.android.tasks;

import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This Task fetches Banner content in background.<br>
 * 
 */
public class AdRequestTask extends GGTask implements NetworkHandler.FileDownloadInterface {

	onUnitTaskDone listner = null;
	
	String unitId = null;

	public interface onUnitTaskDone {
		public void onDone(BannerContent bannerContent);
	}

	public AdRequestTask(String _unitId, onUnitTaskDone _listner) {
		super(GreedyAPI.floatDelivery(GlobalSingleton.getInstance()
				.getIncomingTheme(), _unitId));
		this.unitId = _unitId;
		this.listner = _listner;
	}

	@Override
	public void run() {
		status = GGTask.RUNNING;
		BannerContent bannerContent = null;
		try {
			Utilities.LogI("[4.2] Fetching Ad_head from = " + this.getAPI().url);
			NetworkHandler netHandler = new NetworkHandler();
			HttpResponse response = netHandler.get(this.getAPI().url);

			statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				String responseString = EntityUtils.toString(
						response.getEntity(), HTTP.UTF_8);
				Utilities.LogI("[4.3] " + responseString);
				JSONObject jsonObj = new JSONObject(responseString);
				
				String creativeUrl = jsonObj.getString("creative");
				String checksum = jsonObj.getString("checksum");
				
				// The file part starts at the last "/", and the extension is taken from its first
				// ".", so "a/b.tar.gz" gives ".tar.gz"; a URL with no "." in that part gives none.
				String file  = creativeUrl.substring(creativeUrl.lastIndexOf("/"));
				String extension = file.contains(".") ? file.substring(file.indexOf(".")) : "";
				String localpath = GlobalSingleton.getInstance().getUnitLocalPath(unitId+extension);
				jsonObj.put("localpath", localpath);

				
				// The creative is downloaded again only when the server checksum differs from the
				// one of the local file.
				String localChecksum = Utilities.getFileCheckSum(localpath);
				Utilities.LogI("localChecksum = " + localChecksum +", checksum = "+checksum);
				if (checksum == null
						|| !(checksum.equals(localChecksum))) 
					netHandler.download(creativeUrl, localpath, this);
				
				// BannerContent is built straight after starting the download, pointing at the
				// local path.
				bannerContent = new BannerContent(unitId, jsonObj);
			
			}
		} catch (Exception e) {
			bannerContent = null;
			Utilities.LogE("[4.6] Error in http connection " + e.toString(), e);
		}
		// A cancelled task never calls the listener and keeps the CANCELLED status. A first try
		// that fails is run once more by the foreground executor, so only that retry reports it.
		if (!isCancelled && (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NO_CONTENT || retryCount > 0)) {
			listner.onDone(bannerContent);
			status = GGTask.FINISHED;
		}
	}

	@Override
	public void progress(float f) {

	}

	@Override
	public void onDone() {
		
	}

}
