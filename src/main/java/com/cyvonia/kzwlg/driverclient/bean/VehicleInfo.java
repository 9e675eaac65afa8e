/*
 * Serializable record of one vehicle and its review outcome. It holds the plate, type text and
 * type code, length and load, owner, three photo files, a review state, a rejection note and a
 * flag allowing the vehicle to be added again. Every member is a plain field with a getter and
 * setter, with no validation or derived values.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = -2561241634002331916L;
	/**
	 * This is an int review state with no constants in this class, and it defaults to 0 when never
	 * set.
	 */
	private int vehicleState;
	private String plateNo;
	private String carType;
	/**
	 * carlength and load are doubles whose units the class does not fix; both read 0.0 until set.
	 */
	private double carlength;
	private double load;
	/**
	 * The type code is stored apart from carType, and the setters never keep the two in step.
	 */
	private String carTypeCode;
	private FileBean frontpic;// 正面照
	private FileBean backpic;// 反面照
	private String carOwner;
	/**
	 * This defaults to false, so re-adding is refused unless it is set explicitly.
	 */
	private boolean canReadd;
	private String instruction;// 不通过理由
	/**
	 * avatarpic, like frontpic and backpic, stays null until set, so callers must null-check it.
	 */
	private FileBean avatarpic;

	public FileBean getAvatarpic() {
		return avatarpic;
	}

	public void setAvatarpic(FileBean avatarpic) {
		this.avatarpic = avatarpic;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public boolean isCanReadd() {
		return canReadd;
	}

	public void setCanReadd(boolean canReadd) {
		this.canReadd = canReadd;
	}

	public int getVehicleState() {
		return vehicleState;
	}

	public void setVehicleState(int vehicleState) {
		this.vehicleState = vehicleState;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public double getCarlength() {
		return carlength;
	}

	public void setCarlength(double carlength) {
		this.carlength = carlength;
	}

	public double getLoad() {
		return load;
	}

	public void setLoad(double load) {
		this.load = load;
	}

	public String getCarTypeCode() {
		return carTypeCode;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public FileBean getFrontpic() {
		return frontpic;
	}

	public void setFrontpic(FileBean frontpic) {
		this.frontpic = frontpic;
	}

	public FileBean getBackpic() {
		return backpic;
	}

	public void setBackpic(FileBean backpic) {
		this.backpic = backpic;
	}

	public String getCarOwner() {
		return carOwner;
	}

	public void setCarOwner(String carOwner) {
		this.carOwner = carOwner;
	}

}
