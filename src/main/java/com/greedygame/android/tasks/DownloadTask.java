package com.greedygame.android.tasks;

import android.annotation.SuppressLint;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.poolmanager.GGThreadPoolManager;

@SuppressLint("NewApi") 
/**
 * This class is used to download the campaign units. Call the execute
 * method to correctly start fetching the units. <br>
 * You need to pass a DownloadListenerInterface, so that you can get
 * the onProgress and onDone calls.<br>
 * <br>
 * <b>Sample Code</b><br>
 * <code><pre>
 * String[] units = {"sample-boot-static", "sample-boot-static","sample-boot-static"};
 * downloadByIDTask = new DownloadTask(units, FETCH_TYPE.DOWNLOAD_BY_ID,
 * 										new DownloadTask.DownloadListenerInterface(){
 * 	public void onProgress(float f) { ... }
 * 	public void onDone(boolean b) { ... }
 * }
 * 		);
 * downloadByIDTask.execute();
 * </pre></code>
 * @see GreedyGameAgent
 */

public class DownloadTask {
	private String[] units = null;
	private boolean isDownloadByPath = true;
	private String inComingTheme = null;
	/**
	 * Each task counts its own units, so a second DownloadTask created before the first finishes
	 * leaves the first's progress as it is.
	 */
	int unitCount = 0;
	int unitDownloadCount = 0;
	private DownloadListenerInterface ggListner = null;
	
	public interface DownloadListenerInterface{
		public void onProgress(float f);
		public void onDone(boolean b);
	}

	public DownloadTask(String[] _units, GreedyGameAgent.FETCH_TYPE _fetchType, DownloadListenerInterface _ggListner){
		
		this.units = _units;
		this.ggListner = _ggListner;
		inComingTheme = GlobalSingleton.getInstance().getIncomingTheme();
		// A null units array throws here; an empty array leaves unitCount at 0 and execute()
		// submits nothing, so onDone is never called.
		unitCount = units.length;
		unitDownloadCount = 0;
		
		if(_fetchType == GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_ID)
			this.isDownloadByPath = false;
		else if(_fetchType == GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_PATH)
			this.isDownloadByPath = true;
	}
	
	public void execute(){
		//Start downloading all the units.
		GGThreadPoolManager poolMan = GGThreadPoolManager.getInstance();
		for(int i=0; i< units.length; i++){
			UDInterface unitDInterface = new UDInterface();
			UnitDownloadTask udt =  new UnitDownloadTask(units[i], inComingTheme, isDownloadByPath,unitDInterface);
			poolMan.addForegroundTask(udt);
		}
	}
	
	
	class UDInterface implements UnitDownloadTask.UnitDownloadListenerInterface {
		@Override
		public void onDone(boolean d) {
			
			// Raises this task's counter, one unit at a time as each unit's DownloadListener calls
			// this under a lock, and fires onDone once it reaches unitCount; e.g. 3 units report
			// 33.3, 66.7, then done.
			unitDownloadCount++;
			if (unitCount == unitDownloadCount){
					ggListner.onDone(d);
					Utilities.LogI("unitCount ="+unitCount+"downloaded = "+unitDownloadCount);
					
			}else{
				// Progress is a percentage: 1 of 4 units gives 25.0.
				ggListner.onProgress(unitDownloadCount*100.0f/unitCount);
				Utilities.LogI("unitCount ="+unitCount+"downloaded = "+unitDownloadCount);
			}
		}
	}

}
