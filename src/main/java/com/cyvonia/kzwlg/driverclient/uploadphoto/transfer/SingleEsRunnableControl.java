package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传任务控制：任务按线程id登记，start后在单线程池中依次上传，完成或取消后由任务自己移除
 */
public class SingleEsRunnableControl {

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private final HashMap<String, FileUpload> mTasks = new HashMap<String, FileUpload>();

	/**
	 * 登记上传任务，以其线程id为键，同一id的旧任务被替换
	 */
	public synchronized void addTask(FileUpload task) {
		mTasks.put(task.getThreadId(), task);
	}

	/**
	 * 开始执行该id的任务，没有登记的id不做处理
	 */
	public synchronized void start(String threadId) {
		FileUpload task = mTasks.get(threadId);
		if (task != null) {
			mExecutor.execute(task);
		}
	}

	/**
	 * 移除任务登记
	 */
	public synchronized void removeTask(String threadId) {
		mTasks.remove(threadId);
	}
}
