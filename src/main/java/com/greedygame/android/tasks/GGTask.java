package com.greedygame.android.tasks;

import android.content.Context;

import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.network.GreedyAPI;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpRequest;

/**
 * This class forms the parent class for all Task Implemented in GreedyGame Android.
 * This class implements the Runnable Interface. <br>
 * 
 *
 */
public abstract class GGTask implements Runnable {

	public static int PENDING = 0;
	public static int RUNNING = 1;
	public static int CANCELLED = 2;
	public static int FINISHED = 3;
	public static int NOTINITIALIZED = -1;

	/** * Refers to the api which is used to download or upload the data. */
	private GreedyAPI.API api = null;
	private HttpRequest req;

	/**
	 * Refers to the status of the class which can be PENDING, RUNNING, CANCELLED or FINISHED. 
	 * @see getStatus()
	 */
	public int status;
	Context context = null;
	String inComingTheme = null;

	/**
	 * Refers to whether the current class is cancelled or not. The default value is false.
	 * @see cancel()
	 */
	boolean isCancelled = false;

	/**Refers to the Status Code of the HTTP connection, after a HTTP related work has been performed.*/
	protected int statusCode = 0;
	protected int retryCount = 0;

	public GGTask(GreedyAPI.API api){

		// The status is set to PENDING straight after; NOTINITIALIZED is never seen once
		// construction finishes.
		this.status = NOTINITIALIZED;
		this.api = api;
		this.status = PENDING;
		this.isCancelled = false;
		this.inComingTheme = GlobalSingleton.getInstance().getIncomingTheme();

	}

	/**
	 * Returns false only when the task has already FINISHED; a RUNNING task is marked cancelled
	 * but keeps running.
	 */
	public boolean cancel(){
		boolean res = false;
		if(status != FINISHED){
			status = CANCELLED;
			isCancelled = true;
			res = true;
		}

		return res;
	}

	/**
	 * refers to the status of the current class. Returns one of the values of GGTask.PENDING, GGTask.RUNNING, GGTask.CANCELLED or GGTask.FINISHED.
	 * @return status of the current class
	 */
	public int getStatus(){
		return this.status;
	}

	/**
	 * Returns the status code of the current class.
	 * @return HTTP status code of the current class
	 */
	public int getStatusCode(){
		return this.statusCode;
	}

	/**
	 * Returns the retry count of the current class.
	 * @return number of retries done so far
	 */
	public int getRetryCount(){return this.retryCount;}

	/**
	 * Copy constructor: it keeps the retry count and cancel state but not statusCode, which starts
	 * at 0 again.
	 */
	public GGTask(GGTask gg) {
		this.status = NOTINITIALIZED;
		this.api = gg.api;
		this.status = gg.getStatus();
		this.isCancelled = gg.isCancelled;
		this.inComingTheme = gg.inComingTheme;
		this.retryCount = gg.getRetryCount();
	}

	public void incrementRetryCount() {
		retryCount++;
	}

	public GreedyAPI.API getAPI(){
		return this.api;
	}


	/**
	 * Returns null when there is no api or the URL is malformed.
	 */
	public URL getURL(){
		URL url = null;
		if(this.api != null){
			try {
				url = new URL(this.api.url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Utilities.LogI(e.getMessage());
			}
		}
		return url;
	}

	public interface onUnitTaskDone {
		void onDone(BannerContent bannerContent);
	}

}
