/*
 * Plain, non-serializable record of one bill entry: id, numeric type and state with their display
 * texts, a double amount and a long time value. type and state can be set but have no getters
 * here; only their description texts can be read back.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

public class BillRecord {

	private String recid;
	private int type;
	private String typeDes;
	private double amount;
	private long time;
	private int state;
	private String stateDes;

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateDes() {
		return stateDes;
	}

	public void setStateDes(String stateDes) {
		this.stateDes = stateDes;
	}

}
