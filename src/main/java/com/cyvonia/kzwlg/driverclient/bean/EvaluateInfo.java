/*
 * Serializable evaluation entry with the evaluator's name, credit and attitude scores, remark text
 * and time, through plain accessors.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class EvaluateInfo implements Serializable {

	/**
	 * Fixed serial id; changing it stops instances serialized earlier from being read.
	 */
	private static final long serialVersionUID = 139370191228235147L;

	private String name;// 评价人
	private double credit;// 信用
	private double attitude;// 态度
	private String remark;// 评价内容
	/**
	 * Kept as a raw long; no conversion is done in this class.
	 */
	private long time;// 评价时间

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
