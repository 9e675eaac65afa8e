/*
 * One referred person with an id, name, phone number, referral time and whether they are
 * certified, through plain accessors.
 */
package com.cyvonia.kzwlg.driverclient.bean;

public class RecommendDetailBean {

	private String id;
	private String name;// 被推荐人
	private String telephone;
	/**
	 * Referral time as a raw long. This class does not implement Serializable, so Java
	 * serialization of it fails.
	 */
	private long date;// 推荐时间
	private boolean certificated;// 是否已认证

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isCertificated() {
		return certificated;
	}

	public void setCertificated(boolean certificated) {
		this.certificated = certificated;
	}

}
