/*
 * Serializable profile of one enterprise as seen from the driver side. It holds its id, name and
 * contact details, coordinates, a monthly goods count, certification flags, credit and attitude
 * scores, relationship flags with the driver and an attached staff record. Every member is a plain
 * field with a getter and setter, and nothing is computed or validated.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class EnterpriseInfo implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 5280712777434447907L;
	private String recid;
	private String name;
	private String telephone;
	private String location;
	private String address;
	/**
	 * lng and lat are primitive doubles defaulting to 0.0, so an unset position cannot be told
	 * apart from a real point at zero longitude and latitude.
	 */
	private double lng;
	private double lat;
	private String flows;
	private String contactway;
	/**
	 * This is a plain int count that defaults to 0; nothing here bounds it or ties it to any
	 * period.
	 */
	private int goodsOfMonth;
	private String contact;
	private String garden;
	private String avatarFid;
	/**
	 * This is a long counter stored alongside avatarFid, and the class never updates it itself.
	 */
	private long photoVersion;
	/**
	 * The three document flags and isCertificated are independent booleans, so setting one does
	 * not change the others.
	 */
	private boolean hascorporation;
	private boolean hasbizlic;
	private boolean hasorgcode;
	/**
	 * The getter is named isCertificated and the setter setCertificated, following the JavaBean
	 * boolean naming rule for a field whose name already starts with "is".
	 */
	private boolean isCertificated;
	/**
	 * credit and attitude are unbounded doubles defaulting to 0.0, so any scale is up to the code
	 * that fills them.
	 */
	private double credit;// 企业信用度
	private double attitude;// 企业态度
	private boolean hasClaim = false;// 企业是否已索赔
	/**
	 * This single flag carries both meanings given in its comment, so readers cannot tell which
	 * one applies from this bean alone.
	 */
	private boolean cooperated = false;// 企业是否和司机合作过或司机是否在货源备选拉黑状态
	/**
	 * This stays null when no staff record was supplied, so callers must null-check it.
	 */
	private Staff staff;// 客服信息

	public String getAvatarFid() {
		return avatarFid;
	}

	public void setAvatarFid(String avatarFid) {
		this.avatarFid = avatarFid;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	/**
	 * This field is declared among the methods but is an ordinary instance field, serialized with
	 * the rest and defaulting to false.
	 */
	private boolean hasCollected;

	public boolean isHasCollected() {
		return hasCollected;
	}

	public void setHasCollected(boolean hasCollected) {
		this.hasCollected = hasCollected;
	}

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getFlows() {
		return flows;
	}

	public void setFlows(String flows) {
		this.flows = flows;
	}

	public String getContactway() {
		return contactway;
	}

	public void setContactway(String contactway) {
		this.contactway = contactway;
	}

	public int getGoodsOfMonth() {
		return goodsOfMonth;
	}

	public void setGoodsOfMonth(int goodsOfMonth) {
		this.goodsOfMonth = goodsOfMonth;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getGarden() {
		return garden;
	}

	public void setGarden(String garden) {
		this.garden = garden;
	}

	public long getPhotoVersion() {
		return photoVersion;
	}

	public void setPhotoVersion(long photoVersion) {
		this.photoVersion = photoVersion;
	}

	public boolean isHascorporation() {
		return hascorporation;
	}

	public void setHascorporation(boolean hascorporation) {
		this.hascorporation = hascorporation;
	}

	public boolean isHasbizlic() {
		return hasbizlic;
	}

	public void setHasbizlic(boolean hasbizlic) {
		this.hasbizlic = hasbizlic;
	}

	public boolean isHasorgcode() {
		return hasorgcode;
	}

	public void setHasorgcode(boolean hasorgcode) {
		this.hasorgcode = hasorgcode;
	}

	public boolean isCertificated() {
		return isCertificated;
	}

	public void setCertificated(boolean isCertificated) {
		this.isCertificated = isCertificated;
	}

	public double getCredit() {
		return credit;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public double getAttitude() {
		return attitude;
	}

	public void setAttitude(double attitude) {
		this.attitude = attitude;
	}

	public boolean isHasClaim() {
		return hasClaim;
	}

	public void setHasClaim(boolean hasClaim) {
		this.hasClaim = hasClaim;
	}

	public boolean isCooperated() {
		return cooperated;
	}

	public void setCooperated(boolean cooperated) {
		this.cooperated = cooperated;
	}

}
