package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

/**
 * 文件上传通知控制(SJYZApp持有的单例，目前没有调用者使用其任务)
 */
public class SimpleFileRunnableControl {

	public SimpleFileRunnableControl() {
	}
}
