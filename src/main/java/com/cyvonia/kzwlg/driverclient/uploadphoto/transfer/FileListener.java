package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

/***
 * 方法说明:上传下载监听器回调
 */

public interface FileListener {

	/**
	 * 在任务执行过程中被多次触发
	 * 
	 * @param bytesWritten
	 *            自任务开始累加已经传输的数据量
	 * @param totalSize
	 *            总共的数据量
	 */
	public void onProgress(int bytesWritten, int totalSize);

	/**
	 * 任务执行成功的时候的回调
	 * 
	 * @param fileName
	 *            文件名
	 * @param fPath
	 *            本地文件路径
	 */
	public void onSuccess(String fileName, String fPath);

	/**
	 * 任务执行失败的回调
	 * 
	 * @param e
	 *            异常
	 * @param statusString
	 *            服务器的响应
	 * @param path
	 *            文件可能存的路径
	 */
	public void onFailure(Exception e, String statusString, String path);

}
