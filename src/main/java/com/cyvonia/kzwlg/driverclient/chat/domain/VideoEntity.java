/*
 * Holds one video's id, duration, size, title and file path.
 */
package com.cyvonia.kzwlg.driverclient.chat.domain;

/**
 * 视频实体类
 */
public class VideoEntity {
	public int ID,duration,size;
	public String title,filePath;
	

}
