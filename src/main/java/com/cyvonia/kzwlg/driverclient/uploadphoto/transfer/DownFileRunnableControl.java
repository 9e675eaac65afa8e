package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载任务控制：任务按线程id登记，start后在线程池中下载，下载结束后移除登记
 */
public class DownFileRunnableControl {

	private static final int THREAD_COUNT = 3;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);

	private final HashMap<String, DownFileRunnable> mTasks = new HashMap<String, DownFileRunnable>();

	/**
	 * 登记下载任务，以其线程id为键，同一id的旧任务被替换
	 */
	public synchronized void addTask(DownFileRunnable task) {
		mTasks.put(task.getThreadID(), task);
	}

	/**
	 * 开始执行该id的任务，没有登记的id不做处理
	 */
	public synchronized void start(final String threadId) {
		final DownFileRunnable task = mTasks.get(threadId);
		if (task == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					removeTask(threadId, task);
				}
			}
		});
	}

	private synchronized void removeTask(String threadId, DownFileRunnable task) {
		// 同一id已换成新任务时保留新任务
		if (mTasks.get(threadId) == task) {
			mTasks.remove(threadId);
		}
	}
}
