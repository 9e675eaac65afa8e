/*
 * Stands in for the platform AsyncTask, but every instance runs at most once on one shared
 * background thread. execute runs onPreExecute on the caller and wraps doInBackground in a
 * FutureTask queued on the executor. The Callable's finally and the FutureTask's done hook both
 * call postResult, and an atomic flag lets only the first of them post to the main looper. The
 * posted runnable checks the cancelled flag when it runs, so a cancel that arrives before then
 * turns even a finished result into onCancelled.
 */
package com.cyvonia.kzwlg.driverclient.util.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务，与android.os.AsyncTask用法相同:
 * onPreExecute在调用execute的线程执行，doInBackground在后台线程中按提交顺序逐个执行，
 * onPostExecute(或取消后的onCancelled)回到主线程执行。
 * 每个任务只能execute一次。
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final AtomicInteger sCount = new AtomicInteger(1);

	/**
	 * A single daemon thread runs tasks strictly in submission order and never keeps the process
	 * from exiting; the counter only names the threads.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTask #" + sCount.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	});

	private final AtomicBoolean mCancelled = new AtomicBoolean(false);
	private final AtomicBoolean mResultPosted = new AtomicBoolean(false);
	/**
	 * Read and written only under synchronized(this), so two concurrent execute calls cannot both
	 * pass the check.
	 */
	private boolean mExecuted = false;
	private FutureTask<Result> mFuture;

	/** 后台执行 */
	protected abstract Result doInBackground(Params... params);

	/** 执行前调用，在调用execute的线程 */
	protected void onPreExecute() {
	}

	/** 执行完成，主线程 */
	protected void onPostExecute(Result result) {
	}

	/** 任务被取消后代替onPostExecute调用，主线程 */
	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	/**
	 * 取消任务。mayInterruptIfRunning为true时中断正在执行的后台线程
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so a task that has not started skips
		// doInBackground and the main-thread runnable takes the onCancelled path; before execute
		// there is no future, and the call returns true.
		mCancelled.set(true);
		FutureTask<Result> future;
		synchronized (this) {
			future = mFuture;
		}
		return future == null || future.cancel(mayInterruptIfRunning);
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		synchronized (this) {
			if (mExecuted) {
				throw new IllegalStateException("Cannot execute task: the task has already been executed");
			}
			mExecuted = true;
		}
		onPreExecute();
		FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				Result result = null;
				try {
					if (!isCancelled()) {
						result = doInBackground(params);
					}
				} finally {
					// The finally makes sure the main thread hears back even if doInBackground
					// throws; the exception still propagates into the FutureTask.
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				// 还没开始就被取消时也要回到主线程调用onCancelled
				postResult(null);
			}
		};
		synchronized (this) {
			// Published under the lock so cancel, which may run on another thread, sees the
			// future.
			mFuture = future;
		}
		sExecutor.execute(future);
		return this;
	}

	private void postResult(final Result result) {
		// The normal path posts from call's finally before done runs, so done's null is ignored;
		// when a task is cancelled before it starts, done is the only caller and posts.
		if (!mResultPosted.compareAndSet(false, true)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
