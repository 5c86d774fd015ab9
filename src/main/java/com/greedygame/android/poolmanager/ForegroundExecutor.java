package com.greedygame.android.poolmanager;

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
			UnitDownloadTask reportTask = ((UnitDownloadTask) r);
			// 200 and 204 both count as success; 0 from a thrown download counts as failure and is
			// retried.
			if (reportTask.getStatusCode() != HttpStatus.SC_OK) {
				// If status code does not return 200 or 204, retry it.
				if (reportTask.getStatusCode() != HttpStatus.SC_NO_CONTENT)
					retryLogic(reportTask, 10);
				else
					Utilities
							.LogI("[6.4.3] EventReport-UnitDownload "
									+ reportTask.toString() + " with "
									+ reportTask.getStatusCode());
			} else {
				Utilities.LogI("[6.4.3] EventReport-UnitDownload "
						+ reportTask.toString() + " with "
						+ reportTask.getStatusCode());
			}
		} else if (r instanceof AdRequestTask) {
			AdRequestTask reportTask = ((AdRequestTask) r);
			if (reportTask.getStatusCode() != HttpStatus.SC_OK) {
				// If status code does not return 200 or 204, retry it
				if (reportTask.getStatusCode() != HttpStatus.SC_NO_CONTENT)
					retryLogic(reportTask, 0);
				else
					Utilities.LogI("[6.4.4] EventReport-FetchAdHead "
							+ reportTask.toString() + " with "
							+ reportTask.getStatusCode());
			} else
				Utilities.LogI("[6.4.4] EventReport-FetchAdHead "
						+ reportTask.toString() + " with "
						+ reportTask.getStatusCode());
		}
	}
}
