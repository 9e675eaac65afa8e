/*
 * Serializable vehicle-licence record holding the plate and its region, owner, model and type, VIN
 * and engine number, issue and scrap dates, outer dimensions, approved load and trailer number. It
 * also holds the certification state with its rejection reason and re-auth flag, plus three photos
 * as FileBean references. Members are plain accessors only.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.Serializable;

public class VehicleLicInfoBean implements Serializable {

	/**
	 * Fixed serial id; changing it breaks the reading of licences serialized earlier, and each
	 * non-null FileBean must be serializable too.
	 */
	private static final long serialVersionUID = 8781340164097092411L;

	private String plateno;// 车牌号
	private String reglocation;// 车牌归属地
	private String owner;// 所有人
	private String model;// 品牌型号
	private String vehicletype;// 车辆类型
	private String vin;// 车架号
	private String engineno;// 发动机号
	/**
	 * Dates as raw long values that stay 0 when never set.
	 */
	private long issueddate;// 发证日期
	private long scrapdate;// 强制报废日期
	/**
	 * Dimensions are ints, so any fractional part is lost before they are set; the unit is not
	 * defined here.
	 */
	private int sizelength;// 外廓尺寸 长
	private int sizewidth;// 宽
	private int sizeheight;// 高
	/**
	 * An int here, while DriverInfo.load is a double; casting that double to this int truncates,
	 * so 1.8 becomes 1.
	 */
	private int load;// 核定载质量
	private String trailerno;// 挂车号
	/**
	 * Separate from DriverInfo.vehiclelicState; this class does not update that field.
	 */
	private int vehiclelicstate;// 行驶证认证状态
	private String instruction;// 不通过理由
	/**
	 * Only stored here; the value comes from whatever sets it.
	 */
	private boolean canReauth;// 能否重新认证
	/**
	 * Photo references stay null until set.
	 */
	private FileBean frontpic;// 行驶证正本
	private FileBean backpic;// 行驶证副本
	private FileBean avatarpic;// 人车合影

	public String getPlateno() {
		return plateno;
	}

	public void setPlateno(String plateno) {
		this.plateno = plateno;
	}

	public void setReglocation(String reglocation) {
		this.reglocation = reglocation;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public long getIssueddate() {
		return issueddate;
	}

	public void setIssueddate(long issueddate) {
		this.issueddate = issueddate;
	}

	public long getScrapdate() {
		return scrapdate;
	}

	public void setScrapdate(long scrapdate) {
		this.scrapdate = scrapdate;
	}

	public int getSizelength() {
		return sizelength;
	}

	public void setSizelength(int sizelength) {
		this.sizelength = sizelength;
	}

	public int getSizewidth() {
		return sizewidth;
	}

	public void setSizewidth(int sizewidth) {
		this.sizewidth = sizewidth;
	}

	public int getSizeheight() {
		return sizeheight;
	}

	public void setSizeheight(int sizeheight) {
		this.sizeheight = sizeheight;
	}

	public int getLoad() {
		return load;
	}

	public void setLoad(int load) {
		this.load = load;
	}

	public String getTrailerno() {
		return trailerno;
	}

	public void setTrailerno(String trailerno) {
		this.trailerno = trailerno;
	}

	public int getVehiclelicstate() {
		return vehiclelicstate;
	}

	public void setVehiclelicstate(int vehiclelicstate) {
		this.vehiclelicstate = vehiclelicstate;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public boolean isCanReauth() {
		return canReauth;
	}

	public void setCanReauth(boolean canReauth) {
		this.canReauth = canReauth;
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

	public FileBean getAvatarpic() {
		return avatarpic;
	}

	public void setAvatarpic(FileBean avatarpic) {
		this.avatarpic = avatarpic;
	}

}
