/*
 * Represents a chat contact, building on the EMContact account name with profile data such as
 * phone, plate number, verification states, company and staff contact fields. The object can be
 * passed between Android components as a Parcelable: writeToParcel flattens the fields and CREATOR
 * rebuilds a User by reading them back in the same sequence. Identity rests only on the username,
 * which equals and hashCode both use, so collections treat two Users with the same username as one
 * entry.
 */
package com.cyvonia.kzwlg.driverclient.chat.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.chat.EMContact;

/**
 * 聊天实体类
 */

public class User extends EMContact {
	/**
	 * the avatar of the user
	 */
	private String avatar;
	private String header;
	/**
	 * Not written to or read from the Parcel, so a User rebuilt by CREATOR always starts with a
	 * count of 0 whatever the sender held.
	 */
	private int unreadMsgCount;
	//注册帐号的电话号码
	private String telephone;
	//姓名
	private String name;
	//用户类型
	private int type;
	//版本号
	private long version;
	//车牌号
	private String plateno;
	//身份认证状态
	private int identitystate;
	//驾驶证认证状态
	private int driverlicstate;
	//行驶证认证状态
	private int vehiclelicstate;
	//企业名称
	private String corporation;
	private int entype;
	//地址
	private String address;
	private int certificatestate;
	//头像
	private String avatarUrl;

	//企业联系人姓名
	private String staffName;
	//企业联系人id
	private String staffId;
	//企业联系人电话
	private String staffTel;
	//企业联系人环信密码
	private String staffHxpwd;

	//企业FID
	private String fid;
	//收件人
	private long recver;


	/**
	 * Parcel stores values by position with no field names, so the order of writes here must match
	 * the order of reads in createFromParcel exactly. Adding, removing or reordering a field in
	 * only one of the two shifts every later value and corrupts the rebuilt object.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// username and nick live in EMContact; username is written here but nick is not, so a
		// rebuilt copy keeps only what the no-argument constructor leaves in nick.
		dest.writeString(username);
		dest.writeString(header);
		dest.writeString(avatar);
		dest.writeString(telephone);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeLong(version);
		dest.writeString(plateno);
		dest.writeInt(identitystate);
		dest.writeInt(driverlicstate);
		dest.writeInt(vehiclelicstate);
		dest.writeString(corporation);
		dest.writeInt(entype);
		dest.writeString(address);
		dest.writeInt(certificatestate);
		dest.writeString(avatarUrl);
		dest.writeString(fid);
		dest.writeLong(recver);

		// The staff fields come last, after recver, and are read back last in createFromParcel
		// too.
		dest.writeString(staffName);
		dest.writeString(staffId);
		dest.writeString(staffTel);
		dest.writeString(staffHxpwd);
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * Android requires this static CREATOR field to turn a Parcel back into a User, and to make
	 * typed arrays via newArray.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}

		@Override
		public User createFromParcel(Parcel source) {
			// Starts from the empty constructor and assigns fields directly, reading one value per
			// field in the sequence writeToParcel used.
			User result = new User();
			result.username = source.readString();
			result.header = source.readString();
			result.avatar = source.readString();
			result.telephone = source.readString();
			result.name = source.readString();
			result.type = source.readInt();
			result.version = source.readLong();
			result.plateno = source.readString();
			result.identitystate = source.readInt();
			result.driverlicstate = source.readInt();
			result.vehiclelicstate = source.readInt();
			result.corporation = source.readString();
			result.entype = source.readInt();
			result.address = source.readString();
			result.certificatestate = source.readInt();
			result.avatarUrl = source.readString();
			result.fid = source.readString();
			result.recver = source.readLong();
			result.staffName = source.readString();
			result.staffId = source.readString();
			result.staffTel = source.readString();
			result.staffHxpwd = source.readString();

			return result;
		}
	};

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStaffTel() {
		return staffTel;
	}

	public void setStaffTel(String staffTel) {
		this.staffTel = staffTel;
	}

	public String getStaffHxpwd() {
		return staffHxpwd;
	}

	public void setStaffHxpwd(String staffHxpwd) {
		this.staffHxpwd = staffHxpwd;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public long getRecver() {
		return recver;
	}

	public void setRecver(long recver) {
		this.recver = recver;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPlateno() {
		return plateno;
	}
	public void setPlateno(String plateno) {
		this.plateno = plateno;
	}
	public int getIdentitystate() {
		return identitystate;
	}
	public void setIdentitystate(int identitystate) {
		this.identitystate = identitystate;
	}
	public int getDriverlicstate() {
		return driverlicstate;
	}
	public void setDriverlicstate(int driverlicstate) {
		this.driverlicstate = driverlicstate;
	}
	public int getVehiclelicstate() {
		return vehiclelicstate;
	}
	public void setVehiclelicstate(int vehiclelicstate) {
		this.vehiclelicstate = vehiclelicstate;
	}
	public String getCorporation() {
		return corporation;
	}
	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}
	public int getEntype() {
		return entype;
	}
	public void setEntype(int entype) {
		this.entype = entype;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getCertificatestate() {
		return certificatestate;
	}
	public void setCertificatestate(int certificatestate) {
		this.certificatestate = certificatestate;
	}

	public User() {
	}

	/**
	 * Sets only the account name, which is all equals and hashCode need, so this is enough to
	 * build a lookup key.
	 */
	public User(String username){
		this.username = username;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int hashCode(){

		// Based only on the username, to stay consistent with equals. The username must be
		// non-null before the object is hashed or put in a hash-based collection.
		return 17 * getUsername().hashCode();

	}

	@Override
	public boolean equals(Object o){
		 
		if(o == null){
			return false;
		}

		// Compares only usernames, so two Users named "a" with different phones or plates count as
		// equal. Any subclass instance also passes the instanceof check.
		if(o instanceof User){
			return getUsername().equals(((User)o).getUsername());
		}

		return false;
	}

	@Override
	public String toString(){

		// Shows the nickname when one is set, otherwise falls back to the account name, so a User
		// with nick null and username "a" prints as "a".
		return nick == null ? username : nick;

	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
