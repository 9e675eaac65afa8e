/*
 * Serializable record of a driver's licence details and its review outcome. It holds the holder's
 * name, licence number and driving class, three date values, front and back photo files, a review
 * state, a rejection note and a reauthentication flag. Every member is a plain field with a getter
 * and setter, with no validation or derived values.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.Serializable;

public class DriverLicInfoBean implements Serializable {
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = -6930819822977353300L;
	/**
	 * This is an int review state with no constants in this class, and it defaults to 0 when never
	 * set.
	 */
	private int driverlicstate;
	private String name;// 姓名
	private String num;// 驾照号码
	private String drivingtype;// 准驾类型
	/**
	 * The three dates are held as raw long values, and the class fixes no unit or time zone for
	 * them. An unset date reads as 0.
	 */
	private long firstissueddate;// 第一次领证日期
	private long validfromdate;// 有效期开始日期
	private long expirationdate;// 有效期失效日期
	/**
	 * Both photo fields stay null until set, so callers must null-check them before use.
	 */
	private FileBean frontpic;// 正面照片
	private FileBean backpic;// 反面照片
	private String instruction;// 不通过理由
	/**
	 * This defaults to false, so reauthentication is refused unless it is set explicitly.
	 */
	private boolean canReauth = false;// 是否能重新认证

	public boolean isCanReauth() {
		return canReauth;
	}

	public void setCanReauth(boolean canReauth) {
		this.canReauth = canReauth;
	}

	public int getDriverlicstate() {
		return driverlicstate;
	}

	public void setDriverlicstate(int driverlicstate) {
		this.driverlicstate = driverlicstate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDrivingtype() {
		return drivingtype;
	}

	public void setDrivingtype(String drivingtype) {
		this.drivingtype = drivingtype;
	}

	public long getFirstissueddate() {
		return firstissueddate;
	}

	public void setFirstissueddate(long firstissueddate) {
		this.firstissueddate = firstissueddate;
	}

	public long getValidfromdate() {
		return validfromdate;
	}

	public void setValidfromdate(long validfromdate) {
		this.validfromdate = validfromdate;
	}

	public long getExpirationdate() {
		return expirationdate;
	}

	public void setExpirationdate(long expirationdate) {
		this.expirationdate = expirationdate;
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

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
}
