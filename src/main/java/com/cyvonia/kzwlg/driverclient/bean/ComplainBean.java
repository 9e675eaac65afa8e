/*
 * Serializable record of one complaint, holding an id, a state code, reason and result text, three
 * separate monetary amounts, attached files and an appeal flag.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ComplainBean implements Serializable {
	/**
	 * These constants give the values expected in state, from -1 to 4. The class never checks
	 * state against them.
	 */
	public static final int STATE_OUTOFDATE = -1;
	public static final int STATE_UNCOMPLAIN = 0;
	public static final int STATE_HASCOMPLAIN = 1;
	public static final int STATE_OTHERCOMPLAIN = 2;
	public static final int STATE_HASAPPEAL = 3;
	public static final int STATE_HASDEAL = 4;
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 580766634657789411L;
	private String id;
	/**
	 * The default of 0 equals STATE_UNCOMPLAIN, so a bean whose state was never set reads as not
	 * yet complained.
	 */
	private int state;
	private String reason;
	private String result;
	private double amount;// 索赔金额
	private double dealAmout;// 朕宝审核后金额
	private double otherAmount;// 放货给其他人的索赔金额
	/**
	 * This stays null until set, and the setter keeps the caller's list itself, so later changes
	 * to that list show through here.
	 */
	private ArrayList<FileBean> fileBeans;
	/**
	 * This flag is kept apart from STATE_HASAPPEAL, and neither setter updates the other.
	 */
	private boolean isAppeal = false;// 是否已申诉

	public boolean isAppeal() {
		return isAppeal;
	}

	public void setAppeal(boolean isAppeal) {
		this.isAppeal = isAppeal;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public ArrayList<FileBean> getFileBeans() {
		return fileBeans;
	}

	public double getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(double otherAmount) {
		this.otherAmount = otherAmount;
	}

	public void setFileBeans(ArrayList<FileBean> fileBeans) {
		this.fileBeans = fileBeans;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getReason() {
		return reason;
	}

	public double getDealAmout() {
		return dealAmout;
	}

	public void setDealAmout(double dealAmout) {
		this.dealAmout = dealAmout;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
