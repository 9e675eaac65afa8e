/*
 * Serializable identity-document record that also carries the driving licence details, the
 * certification state, the rejection reason, a re-authentication flag and the uploaded photos as
 * FileBean references. All members are plain accessors with no validation and no derived values.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.Serializable;

public class IdInfoBean implements Serializable {

	/**
	 * Fixed serial id; changing it breaks the reading of instances saved earlier. Each non-null
	 * FileBean must itself be serializable for writing to succeed.
	 */
	private static final long serialVersionUID = 83216122045294917L;

	private String name;// 姓名
	private String sex;// 性别
	/**
	 * Dates here are raw long values that stay 0 when unset; this class does no conversion.
	 */
	private long birthday;// 出生日期
	private String address;// 住址
	private String num;// 身份证号
	private String authority;// 签发机关
	private long startdate;// 有效期起
	private long expirationdate;// 有效期止
	/**
	 * From here on, the fields describe the driving licence rather than the identity card, held in
	 * the same object.
	 */
	private String drNum;// 驾驶证号
	private String drivingtype;// 准驾车型
	private long firstissueddate;// 初次领证日期
	private long drLicStartDate;// 驾驶证有效期起
	private long drLicexpirationdate;// 驾驶证有效期止
	/**
	 * Independent of DriverInfo.identityState; nothing here links the two.
	 */
	private int identitystate;// 认证状态
	private String instruction;// 不通过理由
	/**
	 * Only stored here; the value comes from whatever sets it.
	 */
	private boolean canReauth;// 能否重新认证
	/**
	 * Each photo is a FileBean reference and stays null while no photo is attached.
	 */
	private FileBean frontpic;// 身份证正面照
	private FileBean backpic;// 身份证反面照
	private FileBean avatarpic;// 头像
	private FileBean drLicFrontpic;// 驾驶证正本
	private FileBean drLicBackpic;// 驾驶证副本

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}

	public void setExpirationdate(long expirationdate) {
		this.expirationdate = expirationdate;
	}

	public String getDrNum() {
		return drNum;
	}

	public void setDrNum(String drNum) {
		this.drNum = drNum;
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

	public long getDrLicStartDate() {
		return drLicStartDate;
	}

	public void setDrLicStartDate(long drLicStartDate) {
		this.drLicStartDate = drLicStartDate;
	}

	public long getDrLicexpirationdate() {
		return drLicexpirationdate;
	}

	public void setDrLicexpirationdate(long drLicexpirationdate) {
		this.drLicexpirationdate = drLicexpirationdate;
	}

	public int getIdentitystate() {
		return identitystate;
	}

	public void setIdentitystate(int identitystate) {
		this.identitystate = identitystate;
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

	public FileBean getDrLicFrontpic() {
		return drLicFrontpic;
	}

	public void setDrLicFrontpic(FileBean drLicFrontpic) {
		this.drLicFrontpic = drLicFrontpic;
	}

	public FileBean getDrLicBackpic() {
		return drLicBackpic;
	}

	public void setDrLicBackpic(FileBean drLicBackpic) {
		this.drLicBackpic = drLicBackpic;
	}

}
