/*
 * Serializable announcement with an id, title, summary, full content, publish time and type code,
 * through plain accessors.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {

	/**
	 * Fixed serial id; changing it breaks the reading of announcements serialized earlier.
	 */
	private static final long serialVersionUID = 7134624345759179505L;

	private String recid;
	private String title;// 标题
	private String description;// 摘要
	private String content;// 内容
	/**
	 * Raw long time value; no formatting is done in this class.
	 */
	private long createtime;// 发布时间
	/**
	 * Integer type code; this class does not define what its values mean.
	 */
	private int type;// 公告类型

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
