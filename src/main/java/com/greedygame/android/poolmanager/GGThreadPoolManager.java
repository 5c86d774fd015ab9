package com.greedygame.android.poolmanager;

import com.greedygame.android.helper.Utilities;
import com.greedygame.android.tasks.AdRequestTask;
import com.greedygame.android.tasks.GGTask;
import com.greedygame.android.tasks.InitTask;
import com.greedygame.android.tasks.ReportEventTask;
import com.greedygame.android.tasks.UnitDownloadTask;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <font color="FF0000">Manages Thread pools.</font><br>
 * This class handles foreground and background pools.<br>
 */
public class GGThreadPoolManager {

	/**
	 * Core and max sizes are equal, so the pool never grows past the core threads and
	 * KEEP_ALIVE_TIME has no effect on them.
	 */
	private final int CORE_POOL_SIZE = Runtime.getRuntime()
			.availableProcessors();

	/** Keep the max pool size to same as core pool size. */
	private final int MAX_POOL_SIZE = Runtime.getRuntime()
			.availableProcessors();

	private final int KEEP_ALIVE_TIME = 20;

	/** This is the time unit set to SECONDS by default. */
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	private BackgroundExecutor backgroundExecutor;

	/** This is the background queue for init task and report task. */
	private final LinkedBlockingQueue<Runnable> backgroundQueue;

	private ForegroundExecutor foregroundExecutor;

	/** This is the foreground queue for unit download task and fetch ad tasks. */
	private final LinkedBlockingQueue<Runnable> foregroundQueue;

	private static GGThreadPoolManager poolMan;

	private String TAG_NAME = this.getClass().getSimpleName();

	private Collection<ReportEventTask> pendingRunnables = null;

	private LinkedBlockingQueue<Runnable> backgroundQueueNetworkDown;

	private LinkedBlockingQueue<Runnable> foregroundQueueNetworkDown;

	/**
	 * This is a private singleton constructor and it starts 2 Threadpool
	 * executors.
	 */
	private GGThreadPoolManager() {
		backgroundQueue = new LinkedBlockingQueue<Runnable>();
		foregroundQueue = new LinkedBlockingQueue<Runnable>();
		startExecutor();
		Utilities.LogI("[9.0] GGThreadPoolStarted with " + CORE_POOL_SIZE
				+ " core threads");
	}

	/**
	 * Lazy singleton without synchronisation; two threads calling this first at the same time
	 * could each build a pool manager.
	 */
	public static GGThreadPoolManager getInstance() {
		if (poolMan == null) {
			poolMan = new GGThreadPoolManager();
		}
		return poolMan;
	}

	/**
	 * This method suspends the Tasks in the background and foreground Queues,
	 * by pausing the respective Executors.
	 * 
	 * @category region.pause
	 */
	public void pause() {

		// Pausing leaves queued tasks in place; tasks added while paused go straight into the
		// queues until resume().
		backgroundExecutor.pause();
		foregroundExecutor.pause();
		Utilities.LogI("[9.0.0] Pausing Background Pool Queue size: "
				+ backgroundQueue.size() + "Pausing."
				+ "Foreground Pool Queue size: " + foregroundQueue.size());
	}

	/**
	 * This method resumes the Tasks in the background and foreground Queues, by
	 * resuming the respective Executors.
	 * 
	 * @category region.resume
	 */
	public void resume() {

		Utilities.LogI("[9.0.0] Resuming." + "Background Pool Queue size: "
				+ backgroundQueue.size() + "Resuming."
				+ "Foreground Pool Queue size: " + foregroundQueue.size());
		backgroundExecutor.resume();
		foregroundExecutor.resume();
	}

	/**
	 * This method starts 2 types of executors. One for executing reports and
	 * campaigns and other for downloading creatives.
	 * 
	 * @category region.startExecutor
	 */
	private void startExecutor() {
		// Background Executor.
		backgroundExecutor = new BackgroundExecutor(CORE_POOL_SIZE,
				MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				backgroundQueue);
		RejectedExecutionHandler bREH = new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
				// The handlers read the static poolMan, which is set only after the constructor
				// returns, so a rejection during construction would hit a null reference.
				if (poolMan.isBackgroundPoolRunning()) {
					// With an unbounded LinkedBlockingQueue, rejection arises mainly at shutdown;
					// the task is put back in the queue rather than dropped.
					backgroundQueue.add(r);
					Utilities.LogI("Background Rejected");
				} else {
					Utilities.LogI("Background Pool Not Running");
				}
			}

		};
		backgroundExecutor.setRejectedExecutionHandler(bREH);

		// Core threads are started at once so queued tasks run without waiting for the first
		// execute().
		backgroundExecutor.prestartAllCoreThreads();

		// Foreground Executor.
		foregroundExecutor = new ForegroundExecutor(CORE_POOL_SIZE,
				MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				foregroundQueue);
		RejectedExecutionHandler fREH = new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
				if (poolMan.isForegroundPoolRunning()) {
					foregroundQueue.add(r);
				}
			}
		};
		foregroundExecutor.setRejectedExecutionHandler(fREH);
		foregroundExecutor.prestartAllCoreThreads();

	}

	public boolean isBackgroundPoolRunning() {
		return backgroundExecutor.isRunning();
	}

	public boolean isForegroundPoolRunning() {
		return foregroundExecutor.isRunning();
	}

	/**
	 * This method is used to add a task to the Foreground executor.
	 * 
	 * @param task
	 * @category region.addForegroundTask
	 */
	public void addForegroundTask(GGTask task) {
		if (task != null
				&& (task instanceof AdRequestTask || task instanceof UnitDownloadTask)) {
			// While paused, an AdRequestTask is dropped without notice; only a UnitDownloadTask is
			// queued for later.
			if (!foregroundExecutor.isPaused()) {
				foregroundExecutor.execute(task);
			} else {
				if (task instanceof UnitDownloadTask) {
					foregroundQueue.add(task);
				}
			}
		}
	}

	/**
	 * This method is used to add a task to the Background executor.
	 * 
	 * @param task
	 * @category region.addBackgroundTask
	 */
	public void addBackgroundTask(GGTask task) {
		// Any other task type, and null, is ignored.
		if ((task instanceof InitTask || task instanceof ReportEventTask)) {
			if (backgroundExecutor.isPaused()) {
				backgroundQueue.add(task);
				Utilities.LogI("[9.5.0]Pool Queue size: boolean  "
						+ backgroundQueue.size() + "Foreground Pool Queue size: "
						+ foregroundQueue.size());
			} else
				backgroundExecutor.execute(task);

		}
	}
}
