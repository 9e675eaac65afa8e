/*
 * Driver profile holding identity, contact, vehicle and certification data, plus nested beans for
 * the vehicle and three kinds of document. Besides plain accessors, two methods derive values:
 * getPlateNo falls back to the nested vehicle's plate, and getCertificateLevel counts approved
 * documents from the int state fields. Those state fields are kept apart from the states inside
 * the nested beans, and nothing here keeps the two in step.
 */
package com.cyvonia.kzwlg.driverclient.bean;

public class DriverInfo {

	private String recid;// 司机id
	private String name;// 姓名
	private String telephone;// 手机号
	private String email;
	private String identity;// 身份证号
	private String resident;// 常驻地
	private String residentCode;
	private String reglocation;// 车牌归属地
	private String reglocationCode;
	private String avatarFid;// 头像文件id
	/**
	 * Avatar version, kept as a long next to avatarFid.
	 */
	private long photover;// 头像版本
	private String hxpwd;// 环信密码
	private int drivingYears;// 驾龄
	private String plateNo;// 车牌号
	private String vin;// 车架号
	private String engineNo;// 发动机号
	private String carTypeCode;
	private String carTypeName;
	/**
	 * Load and length are doubles here, while VehicleLicInfoBean stores its load and dimensions as
	 * ints.
	 */
	private double load;// 载重
	private double sizeLength;// 车长
	/**
	 * These state codes are read by getCertificateLevel, where 2 and 3 count as approved.
	 */
	private int identityState;// 身份认证状态
	private int vehiclelicState;// 行驶证认证状态
	private int driverlicState;// 驾驶证认证状态
	private int certificatestate;// 认证状态（旧版）
	private boolean hasClaim;// 是否已索赔
	/**
	 * Read by getPlateNo whenever plateNo is null or empty.
	 */
	private VehicleInfo vehicle;
	private IdInfoBean idinfoBean;
	private DriverLicInfoBean driverlicinfoBean;
	private VehicleLicInfoBean vehiclelicinfoBean;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getResident() {
		return resident;
	}

	public void setResident(String resident) {
		this.resident = resident;
	}

	public void setResidentCode(String residentCode) {
		this.residentCode = residentCode;
	}

	public void setReglocation(String reglocation) {
		this.reglocation = reglocation;
	}

	public void setReglocationCode(String reglocationCode) {
		this.reglocationCode = reglocationCode;
	}

	public void setAvatarFid(String avatarFid) {
		this.avatarFid = avatarFid;
	}

	public void setPhotover(long photover) {
		this.photover = photover;
	}

	public String getHxpwd() {
		return hxpwd;
	}

	public void setHxpwd(String hxpwd) {
		this.hxpwd = hxpwd;
	}

	public int getDrivingYears() {
		return drivingYears;
	}

	public void setDrivingYears(int drivingYears) {
		this.drivingYears = drivingYears;
	}

	/** 车牌号；未单独设置时取车辆的车牌（登录只把车牌放在车辆里） */
	public String getPlateNo() {
		// An empty plateNo counts as unset: with a vehicle present, the vehicle's plate is
		// returned; with vehicle null, the stored empty or null value is returned.
		if ((plateNo == null || plateNo.length() == 0) && vehicle != null) {
			return vehicle.getPlateNo();
		}
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public void setLoad(double load) {
		this.load = load;
	}

	public void setSizeLength(double sizeLength) {
		this.sizeLength = sizeLength;
	}

	public int getIdentityState() {
		return identityState;
	}

	public void setIdentityState(int identityState) {
		this.identityState = identityState;
	}

	public int getVehiclelicState() {
		return vehiclelicState;
	}

	public void setVehiclelicState(int vehiclelicState) {
		this.vehiclelicState = vehiclelicState;
	}

	public int getDriverlicState() {
		return driverlicState;
	}

	public void setDriverlicState(int driverlicState) {
		this.driverlicState = driverlicState;
	}

	public void setCertificatestate(int certificatestate) {
		this.certificatestate = certificatestate;
	}

	public boolean isHasClaim() {
		return hasClaim;
	}

	public VehicleInfo getVehicle() {
		return vehicle;
	}

	public void setVehicle(VehicleInfo vehicle) {
		this.vehicle = vehicle;
	}

	public IdInfoBean getIdinfoBean() {
		return idinfoBean;
	}

	public void setIdinfoBean(IdInfoBean idinfoBean) {
		this.idinfoBean = idinfoBean;
	}

	public void setDriverlicinfoBean(DriverLicInfoBean driverlicinfoBean) {
		this.driverlicinfoBean = driverlicinfoBean;
	}

	public void setVehiclelicinfoBean(VehicleLicInfoBean vehiclelicinfoBean) {
		this.vehiclelicinfoBean = vehiclelicinfoBean;
	}

	/**
	 * 证件等级：身份证、行驶证中已审核通过（2 已认证，3 已过期）的证件数
	 */
	public int getCertificateLevel() {
		// Result ranges from 0 to 2, and driverlicState and certificatestate are not counted. For
		// example, identityState 3 with vehiclelicState 1 gives 1, and both at 2 gives 2.
		int level = 0;
		if (identityState == 2 || identityState == 3) {
			level++;
		}
		if (vehiclelicState == 2 || vehiclelicState == 3) {
			level++;
		}
		return level;
	}

}
