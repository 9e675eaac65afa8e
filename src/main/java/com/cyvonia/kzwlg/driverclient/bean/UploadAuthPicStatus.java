/*
 * Tracks progress for two independent photo upload batches, identity photos and the Cr set. Each
 * batch has a status code, a count of files already uploaded, the total to upload and a list of
 * failed files. Nothing here updates one field from another, so callers keep them consistent; for
 * example, with a total of 3 and 2 done, the failed list would hold the remaining file. The class
 * is not Serializable.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.util.ArrayList;

public class UploadAuthPicStatus {
	/**
	 * Both status fields start at 0, and no other status constants are declared in this class.
	 */
	private int uploadIdPicStatus = 0;// 上传身份照片状态
	/**
	 * Both success counts default to 0 and are not bounded against their totals.
	 */
	private int uploadIdPicCount;// 已经上传成功的身份照片文件数量
	private int needUploadIdTotalCount;// 总共需要上传的身份照片文件数量
	/**
	 * Both failure lists start as null rather than empty, so reading them before a setter runs
	 * yields null.
	 */
	private ArrayList<FileBean> failUploadIdFiles = null;// 上传失败的身份照片

	private int uploadCrPicStatus = 0;// 上传资质照片状态
	private int uploadCrPicCount;// 已经上传成功的资质文件数量
	private int needUploadCrTotalCount;// 总共需要上传的资质文件数量
	private ArrayList<FileBean> failUploadCrFiles = null;// 上传失败的资质照片

	public int getUploadIdPicStatus() {
		return uploadIdPicStatus;
	}

	public void setUploadIdPicStatus(int uploadIdPicStatus) {
		this.uploadIdPicStatus = uploadIdPicStatus;
	}

	public int getUploadIdPicCount() {
		return uploadIdPicCount;
	}

	public void setUploadIdPicCount(int uploadIdPicCount) {
		this.uploadIdPicCount = uploadIdPicCount;
	}

	public int getNeedUploadIdTotalCount() {
		return needUploadIdTotalCount;
	}

	public void setNeedUploadIdTotalCount(int needUploadIdTotalCount) {
		this.needUploadIdTotalCount = needUploadIdTotalCount;
	}

	public ArrayList<FileBean> getFailUploadIdFiles() {
		return failUploadIdFiles;
	}

	public void setFailUploadIdFiles(ArrayList<FileBean> failUploadIdFiles) {
		this.failUploadIdFiles = failUploadIdFiles;
	}

	public int getUploadCrPicStatus() {
		return uploadCrPicStatus;
	}

	public void setUploadCrPicStatus(int uploadCrPicStatus) {
		this.uploadCrPicStatus = uploadCrPicStatus;
	}

	public int getUploadCrPicCount() {
		return uploadCrPicCount;
	}

	public void setUploadCrPicCount(int uploadCrPicCount) {
		this.uploadCrPicCount = uploadCrPicCount;
	}

	public int getNeedUploadCrTotalCount() {
		return needUploadCrTotalCount;
	}

	public void setNeedUploadCrTotalCount(int needUploadCrTotalCount) {
		this.needUploadCrTotalCount = needUploadCrTotalCount;
	}

	public ArrayList<FileBean> getFailUploadCrFiles() {
		return failUploadCrFiles;
	}

	public void setFailUploadCrFiles(ArrayList<FileBean> failUploadCrFiles) {
		this.failUploadCrFiles = failUploadCrFiles;
	}

}
