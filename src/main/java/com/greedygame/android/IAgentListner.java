package com.greedygame.android;

/**
 * Callbacks may arrive on background threads, and onProgress is called with 100 for cached
 * content.
 */
public interface IAgentListner {
	/* 
	 * call back reply from initialization api call
	 * param 
	 * 	onInitSuccess
	 *  CAMPAIGN_NOT_AVAILABLE --> when there is an error or no content associated with unit on server
	 *  CAMPAIGN_CACHED --> when content is already cached on device
	 *  CAMPAIGN_FOUND --> when new content is found on server and will be downloaded
	 *  
	 */
	void onInit(GreedyGameAgent.OnINIT_EVENT onInitSuccess);
	
	/**
	 * Receives false on failure, and the active theme is then left unchanged.
	 */
	void onDownload(boolean completed);
	
	// notify download status 
	void onProgress(float progress);
}
