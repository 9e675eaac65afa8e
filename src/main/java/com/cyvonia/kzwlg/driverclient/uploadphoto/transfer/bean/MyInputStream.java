/*
 * Wraps an input stream to count the bytes read and report each chunk to a FileListener as a
 * running total against a fixed size. It can also copy every chunk into a file opened at the
 * starting offset. The count can start from a given offset. A cancel flag makes the next read
 * close the stream and throw InterruptedIOException.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class MyInputStream extends FilterInputStream {
	private FileListener ossCallback = null;
	private int byteRead = 0;
	private RandomAccessFile raf = null;
	private boolean cancel = false;
	private int totalSize = 0;

	public MyInputStream(InputStream in, FileListener ossCallback, int totalSize) {
		super(in);
		this.ossCallback = ossCallback;
		this.totalSize = totalSize;
	}

	public MyInputStream(InputStream in, FileListener ossCallback, int current,
			int totalSize) {
		super(in);
		this.ossCallback = ossCallback;
		this.totalSize = totalSize;
		this.byteRead = current;
	}

	public MyInputStream(InputStream in, FileListener ossCallback,
			int current, int totalSize, File file) {
		super(in);
		this.ossCallback = ossCallback;
		this.totalSize = totalSize;
		this.byteRead = current;

		try {
			raf = new RandomAccessFile(file, "rwd");
			// Writes then continue from the starting offset, and "rwd" makes each write reach the
			// device synchronously. Open failures are only printed, leaving raf null so no copy is
			// made.
			raf.seek(byteRead);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int read() throws IOException {
		byte[] buff = new byte[1];
		int readn = read(buff, 0, 1);
		if (readn != -1) {
			readn = buff[0] & 0xff;
		}
		return readn;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// FilterInputStream routes this to the three-argument read, so progress is still counted.
		int readn = super.read(buffer);
		return readn;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		if(cancel) {
			close();
			throw new InterruptedIOException();
		}
		int readn = super.read(buffer, byteOffset, byteCount);


		if (readn != -1) {
			// Example: a start of 100, a chunk of 50 and a total of 400 report onProgress(150,
			// 400).
			byteRead += readn;
			if (raf != null)
				raf.write(buffer, byteOffset, readn);
			ossCallback.onProgress(byteRead, totalSize);
		} else {
			if (raf != null)
				raf.close();
		}
		return readn;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return super.skip(byteCount);
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			if (raf != null)
				raf.close();
		}
	}

	public void setCancel(boolean val){
		cancel = val;
	}
}
