package com.cyvonia.kzwlg.driverclient.smsobserver;

public class MessageItem {

	private int id;
	private int type;
	private String phone;
	private String body;// 短信内容
	private int protocol;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

}
