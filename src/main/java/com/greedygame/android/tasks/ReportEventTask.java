package com.greedygame.android.tasks;

import android.content.Context;

import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;

import org.apache.http.HttpResponse;

/**
 * This class is responsible for creating the POST request to GreedyGame. 
 * 
 * You need to pass the GreedyAPI needed. To get the GreedyAPI use one of the functions included 
 * under GreedyAPI class.
 * 
 */
public class ReportEventTask extends GGTask {

	/**Refers to the timestamp of the task. This is to be used for the cases when the same task is used for reporting.*/
	private long timeStamp;
	String url = null;
	Context context=null;
	private static long tStamp = 0;
	/**Initiates the ReportEventTask with the API Object, {@link GreedyAPI.API}.*/
	public ReportEventTask(GreedyAPI.API api)
	{
		super(api);
		// The timestamp is fixed when the task is built and sent with each retry, so repeated
		// posts share one timestamp.
		timeStamp = System.currentTimeMillis();
	}

	public ReportEventTask(ReportEventTask task) {
		super(task);
		timeStamp = task.timeStamp;
	}

	@Override
	public void run() {
		try 
		{
			if(this.getAPI() != null){
				this.url =this.getAPI().url;
				//Append the timestamp of the task, for unique reporting.
				NetworkHandler netHandler = new NetworkHandler();			
				HttpResponse response = netHandler.post(this.getAPI().url, this.getAPI().value, timeStamp, retryCount);
				// On an exception statusCode stays at its previous value, 0 for a first run, which
				// the executor treats as failure.
				statusCode = response.getStatusLine().getStatusCode();
			}
		}catch (Exception e) 
		{
			Utilities.LogE("[6.3] Error in http connection "+e.toString(),e);
		}
	}

}
