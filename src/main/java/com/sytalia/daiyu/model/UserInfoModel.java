/*
 * Plain data holder for user details cached on the device: user id, name, phone, sex, head image,
 * code, city and province, recipientCout, winProbability and applyType. It also has an integer row
 * id and an isDel marker, and only getters and setters.
 */
package com.sytalia.daiyu.model;

/**
 * 本地缓存的用户信息
 */
public class UserInfoModel {

	private int id;
	private String userId;
	private String userName;
	private String phone;
	private String sex;
	private String headImg;
	private String code;
	private String city;
	private String province;
	/**
	 * recipientCout and winProbability are strings, so they must be parsed before they are
	 * compared as numbers or used in arithmetic.
	 */
	private String recipientCout;
	private String winProbability;
	private String applyType;
	private int isDel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRecipientCout() {
		return recipientCout;
	}

	public void setRecipientCout(String recipientCout) {
		this.recipientCout = recipientCout;
	}

	public String getWinProbability() {
		return winProbability;
	}

	public void setWinProbability(String winProbability) {
		this.winProbability = winProbability;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
}
