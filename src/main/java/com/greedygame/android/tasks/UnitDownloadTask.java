/*
 * Downloads one unit's file from the native delivery API to the unit's local path on a foreground
 * pool thread, keeping the HTTP status the download returns so the foreground executor can judge
 * the run. When the network handler reports completion, the inner listener advances the owning
 * DownloadTask's unit counter under a class-wide lock.
 */
package com.greedygame.android.tasks;

import com.greedygame.android.exceptions.FileCorruptException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;

import java.io.IOException;

public class UnitDownloadTask extends GGTask {
	private DownloadTask.UDInterface unitDInterface = null;
	private String unitId = null;
	private boolean isDownloadByPath;
	private String url = null;

	public UnitDownloadTask(String unit, String inComingTheme,
			boolean isDownloadByPath, DownloadTask.UDInterface unitDInterface) {
		super(GreedyAPI.nativeDelivery(inComingTheme, unit, isDownloadByPath));
		this.isDownloadByPath = isDownloadByPath;
		this.unitId = unit;
		this.unitDInterface = unitDInterface;
	}

	public interface UnitDownloadListenerInterface {
		void onDone(boolean b);
	}

	@Override
	public void run() {
		try {
			Utilities.LogI("[3.2] DownloadTask with unit = "+unitId +" and theme ="+inComingTheme);
			
			try {
				NetworkHandler netHandler = new NetworkHandler();
				DownloadListener _dListener = new DownloadListener();
				// The local path is keyed by unit id alone, with no file extension added.
				String out = GlobalSingleton.getInstance().getUnitLocalPath(unitId);
				this.url = getAPI().url;
				// statusCode changes only when download returns normally; a thrown error keeps the
				// earlier value (0 on a first run), so the executor retries it.
				statusCode = netHandler.download(this.getAPI().url,
												 out,
												 _dListener);
				
			} catch (FileCorruptException e) {
				// Only logged here; any retry comes from the executor's status check.
				Utilities.LogE("[3.3] Mismatch in file length. Retrying..", e);
				
				
			} catch (IOException e) {
				Utilities.LogE("[3.4] IOException while downloading.",e);
	
			} 
			
		} catch (Exception e) {
			
			Utilities.LogE("[3.5] Exception DownloadTask",e);
		}

	}

	public class DownloadListener implements NetworkHandler.FileDownloadInterface
	{
		@Override
		public void progress(float f) {	}
		@Override
		public void onDone() 
		{
			// Units finish on several pool threads, so their task's count and its check are
			// made one at a time; else simultaneous finishes could lose a count.
			synchronized (DownloadTask.class) {
				// Always reports true, whatever status the download returned.
				unitDInterface.onDone(true);
			}
			Utilities.LogI(String.format("[10.4THREADPOOL] Unit Downloaded = %s",unitId));
		}
	}

}
