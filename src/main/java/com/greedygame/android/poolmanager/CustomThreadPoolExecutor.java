package com.greedygame.android.poolmanager;

import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.GGTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This is the basic executor which is extended by {@link ForegroundExecutor} and
 * {@link BackgroundExecutor}. This extends the {@link PausableThreadPoolExecutor}
 * which means that this ThreadPoolExecutor can be paused and resumed. <br>
 * 
 * @see BackgroundExecutor 
 * @see ForegroundExecutor
 * 
 */
public abstract class CustomThreadPoolExecutor extends PausableThreadPoolExecutor {
	public int type;
	public String TAG_NAME = this.getClass().getSimpleName();

	public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
	}

	@Override
	protected abstract void afterExecute(Runnable r, Throwable t);

	/**
	 * Resubmits the same task while getRetryCount() <= retryMax, so retryMax 10 allows 11 retries
	 * after the first run; a negative retryMax never retries.
	 */
	protected void retryLogic(GGTask task, int retryMax) {
		if (task.getRetryCount() <= retryMax) {
			// ThreadPool Failure Handling Code
			Utilities.LogI("[6.8] RETRY-TASK " + task.toString()
					+ " failed.Retrying with Retry count : "
					+ task.getRetryCount());
			// The count must rise before execute(), or afterExecute would see the old value and
			// the retries would never end.
			task.incrementRetryCount();
			// Execute the same task for retrying
			this.execute(task);
		} else {
			Utilities.LogI("[6.9] DISCARDED-TASK " + task.toString()
					+ " was dicarded. Retry count : " + task.getRetryCount());
		}
	}

}
