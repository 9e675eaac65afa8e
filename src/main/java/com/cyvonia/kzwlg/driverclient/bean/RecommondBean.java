/*
 * Serializable set of eight int counters forming four period pairs (day, month, year and total).
 * In each pair one value is the overall sum and the other the certificated part. All counters
 * default to 0, and the class neither computes them nor checks that a certificated count stays at
 * or below its matching sum, so a pair of 5 and 7 is stored as given.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class RecommondBean implements Serializable {

	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = -7733606797186739901L;

	private int daysum;
	private int daycertificated;
	private int monthsum;
	private int monthcertificated;
	private int yearsum;
	private int yearcertificated;
	private int totalsum;
	private int totalcertificated;

	public int getDaysum() {
		return daysum;
	}

	public void setDaysum(int daysum) {
		this.daysum = daysum;
	}

	public int getDaycertificated() {
		return daycertificated;
	}

	public void setDaycertificated(int daycertificated) {
		this.daycertificated = daycertificated;
	}

	public int getMonthsum() {
		return monthsum;
	}

	public void setMonthsum(int monthsum) {
		this.monthsum = monthsum;
	}

	public int getMonthcertificated() {
		return monthcertificated;
	}

	public void setMonthcertificated(int monthcertificated) {
		this.monthcertificated = monthcertificated;
	}

	public int getYearsum() {
		return yearsum;
	}

	public void setYearsum(int yearsum) {
		this.yearsum = yearsum;
	}

	public int getYearcertificated() {
		return yearcertificated;
	}

	public void setYearcertificated(int yearcertificated) {
		this.yearcertificated = yearcertificated;
	}

	public int getTotalsum() {
		return totalsum;
	}

	public void setTotalsum(int totalsum) {
		this.totalsum = totalsum;
	}

	public int getTotalcertificated() {
		return totalcertificated;
	}

	public void setTotalcertificated(int totalcertificated) {
		this.totalcertificated = totalcertificated;
	}

}
