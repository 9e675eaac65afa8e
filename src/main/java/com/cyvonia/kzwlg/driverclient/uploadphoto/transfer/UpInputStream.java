package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.MyInputStream;

import java.io.InputStream;

/**
 * 上传用的计数输入流：读取时回调上传进度，可取消(实现见MyInputStream)
 */
public class UpInputStream extends MyInputStream {

	public UpInputStream(InputStream in, FileListener fileListener, int totalSize) {
		super(in, fileListener, totalSize);
	}
}
