package com.greedygame.android.poolmanager;

import com.greedygame.android.helper.GGConstants;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.AdRequestTask;
import com.greedygame.android.tasks.UnitDownloadTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;

/**
 * This class extends the {@link CustomThreadPoolExecutor} for the purpose of
 * executing foreground tasks such as download unit and fetch ad_head.
 * 
 * @see CustomThreadPoolExecutor
 * @see BackgroundExecutor
 */
public class ForegroundExecutor extends CustomThreadPoolExecutor {

	public ForegroundExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// If tasks are UnitDownload Tasks, retry if a failure is reported.
		// Status codes 200 and 204 both count as success.
		if (r instanceof UnitDownloadTask) {
			UnitDownloadTask downloadTask = ((UnitDownloadTask) r);
			// 200 and 204 both count as success; 0 from a thrown download counts as failure and is
			// retried.
			if (downloadTask.getStatusCode() != HttpStatus.SC_OK) {
				// If status code does not return 200 or 204, retry it.
				if (downloadTask.getStatusCode() != HttpStatus.SC_NO_CONTENT)
					retryLogic(downloadTask, GGConstants.UNITDOWNLOADTASK_RETRY_MAX);
				else
					Utilities
							.LogI("[6.4.3] EventReport-UnitDownload "
									+ downloadTask.toString() + " with "
									+ downloadTask.getStatusCode());
			} else {
				Utilities.LogI("[6.4.3] EventReport-UnitDownload "
						+ downloadTask.toString() + " with "
						+ downloadTask.getStatusCode());
			}
		} else if (r instanceof AdRequestTask) {
			AdRequestTask adRequestTask = ((AdRequestTask) r);
			if (adRequestTask.getStatusCode() != HttpStatus.SC_OK) {
				// If status code does not return 200 or 204, retry it
				if (adRequestTask.getStatusCode() != HttpStatus.SC_NO_CONTENT)
					retryLogic(adRequestTask, GGConstants.FLOATUNITTASK_RETRY_MAX);
				else
					Utilities.LogI("[6.4.4] EventReport-FetchAdHead "
							+ adRequestTask.toString() + " with "
							+ adRequestTask.getStatusCode());
			} else
				Utilities.LogI("[6.4.4] EventReport-FetchAdHead "
						+ adRequestTask.toString() + " with "
						+ adRequestTask.getStatusCode());
		}
	}
}
