package com.greedygame.android.poolmanager;

import com.greedygame.android.helper.GGConstants;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.InitTask;
import com.greedygame.android.tasks.ReportEventTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;

/**
 * This class extends the {@link CustomThreadPoolExecutor} for the purpose of executing background tasks such as
 * report task and the initialisation task.
 * 
 * @see CustomThreadPoolExecutor
 * @see ForegroundExecutor
 */
public class BackgroundExecutor extends CustomThreadPoolExecutor {

	public BackgroundExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// If tasks are Report Tasks, retry only if it fails with a response code other than 200.
		// this is because we always return a statusCode according to the http Status Code received.
		if (r instanceof ReportEventTask) {
			ReportEventTask reportTask = ((ReportEventTask) r);
			// Any code other than 200 counts as failure, including the initial 0 left by a run
			// that threw before a response arrived.
			if (reportTask.getStatusCode() != HttpStatus.SC_OK) {
				// The same task object is resubmitted, so a ReportEventTask is tried at most 12
				// times: retryLogic runs while the count is 0 through 10.
				retryLogic(reportTask, GGConstants.EVENTTASK_RETRY_MAX);
			} else
				Utilities
						.LogI("[6.4.2] EventReport " + reportTask.toString()
								+ " with " + reportTask.getStatusCode());
		} else if (r instanceof InitTask) {
			InitTask initTask = ((InitTask) r);
			if (initTask.getStatusCode() != HttpStatus.SC_OK) {
				// With a limit of 0 an InitTask gets a single retry: it is resubmitted only while
				// its retry count is still 0.
				retryLogic(initTask, GGConstants.INITTASK_RETRY_MAX);
			} else
				Utilities
						.LogI("[6.4.1] EventReport-Init " + initTask.toString()
								+ " with " + initTask.getStatusCode());
		}

	}

}
