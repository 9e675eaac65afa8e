/*
 * Summary of one violation query: a status code, total points, total fine, a record count and the
 * list of IllegalQueryHistory entries that QueryResultAdapter can display.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery.bean;

import java.util.ArrayList;

public class IllegalQueryResult {

	private int status;// 查询状态
	private int total_score;// 总扣分
	private int total_money;// 总罚款
	/**
	 * Set separately from historys, so nothing here keeps it equal to the list's size.
	 */
	private int count;// 违章条数
	private ArrayList<IllegalQueryHistory> historys;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTotal_score() {
		return total_score;
	}

	public void setTotal_score(int total_score) {
		this.total_score = total_score;
	}

	public int getTotal_money() {
		return total_money;
	}

	public void setTotal_money(int total_money) {
		this.total_money = total_money;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<IllegalQueryHistory> getHistorys() {
		return historys;
	}

	public void setHistorys(ArrayList<IllegalQueryHistory> historys) {
		this.historys = historys;
	}

}
