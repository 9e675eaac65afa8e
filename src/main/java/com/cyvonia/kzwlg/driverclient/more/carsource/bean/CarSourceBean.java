/*
 * Plain record for one vehicle listing: an id, start and end cities, departure and publish times
 * held as long values, and a return-trip flag. The setters only store values and do no validation
 * or conversion, so callers must supply consistent times themselves.
 */
package com.cyvonia.kzwlg.driverclient.more.carsource.bean;

public class CarSourceBean {

	private String recid;
	private String startCity;
	private String endCity;
	private long departTime;// 出发时间
	private boolean returnTrip;// 是否回程车
	private long publishTime;

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public long getDepartTime() {
		return departTime;
	}

	public void setDepartTime(long departTime) {
		this.departTime = departTime;
	}

	public boolean isReturnTrip() {
		return returnTrip;
	}

	public void setReturnTrip(boolean returnTrip) {
		this.returnTrip = returnTrip;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

}
