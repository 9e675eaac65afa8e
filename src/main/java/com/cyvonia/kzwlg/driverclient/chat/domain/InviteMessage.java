/*
 * Holds one friend-request message as InviteMessgeDao saves it and reads it back: the row id, the
 * sender's username, the attached text and a status. It is Serializable with a fixed
 * serialVersionUID, so instances can be passed in serialized form.
 */
package com.cyvonia.kzwlg.driverclient.chat.domain;

import java.io.Serializable;

/**
 * 好友申请消息
 */
public class InviteMessage implements Serializable {

	private static final long serialVersionUID = -3160893744561398417L;

	/**
	 * Stays 0 until InviteMessgeDao.saveMessage sets it from the inserted row, or getMessagesList
	 * fills it from a stored row.
	 */
	private int id;// 数据库中的记录id
	private String from;// 对方用户名
	private String reason;// 附加消息
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * 消息状态，按 ordinal 存入数据库
	 */
	public enum InviteMesageStatus {
		BEINVITEED,// 被邀请
		BEAPPLYED,// 被申请
		BEAGREED,// 被同意
		AGREED,// 已同意
		REFUSED// 已拒绝
	}

}
