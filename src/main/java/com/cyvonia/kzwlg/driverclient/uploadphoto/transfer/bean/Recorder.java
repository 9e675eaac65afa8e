/*
 * Serializable record of a chunked upload's state: an upload id, a current block, an offset, a
 * last-modified time, a block size, a maximum length, and a list of parts, each pairing a part
 * number with an ETag. It is a plain holder with no checks; setters accept any value, including a
 * null list.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上传任务记录类(服务于断点续传)
 * 
 */
public class Recorder implements Serializable {
	/**
	 * Changing this id makes previously serialized records fail to deserialize.
	 */
	private static final long serialVersionUID = -1761790879678765545L;
	private String uploadId;
	private int currentBlock;
	private long offset;
	private long lastModify;
	private int blockSize;
	private long maxLength;

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	private ArrayList<UploadPart> uploadParts;

	public Recorder() {
		// Starts with an empty part list, so a fresh record can take parts right away.
		setUploadParts(new ArrayList<Recorder.UploadPart>());
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public int getCurrentBlock() {
		return currentBlock;
	}

	public void setCurrentBlock(int currentBlock) {
		this.currentBlock = currentBlock;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public ArrayList<UploadPart> getUploadParts() {
		return uploadParts;
	}

	public void setUploadParts(ArrayList<UploadPart> uploadParts) {
		this.uploadParts = uploadParts;
	}

	/**
	 * Static nested, so it serializes alone without a reference to an enclosing Recorder.
	 */
	public static class UploadPart implements Serializable {
		private static final long serialVersionUID = -4327817354032990900L;
		private int partNum;
		private String etag;

		public UploadPart(int partNum, String etag) {
			this.setPartNum(partNum);
			this.setEtag(etag);
		}

		public int getPartNum() {
			return partNum;
		}

		public void setPartNum(int partNum) {
			this.partNum = partNum;
		}

		public String getEtag() {
			return etag;
		}

		public void setEtag(String etag) {
			this.etag = etag;
		}
	}

}
