/*
 * Plain data holder for the logged-in user: numeric id, token and tokenName, qq and weixin, phone,
 * name, sex, province, city, creation time, head image, and two money amounts. It has only getters
 * and setters, so any checks fall to the code that fills it.
 */
package com.sytalia.daiyu.model;

/**
 * 登录用户（SP.saveUser 保存）
 */
public class User {

	private int id;
	private String token;
	private String qq;
	private String weixin;
	private String tokenName;
	private String phone;
	private String username;
	private String sex;
	private String province;
	private String city;
	/**
	 * Kept as the raw string, with no date parsing here.
	 */
	private String createtime;
	/**
	 * Stored as doubles, so sums can carry binary rounding, for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double totalmoney;
	private double frozenmoney;
	private String headimg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getTokenName() {
		return tokenName;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public double getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(double totalmoney) {
		this.totalmoney = totalmoney;
	}

	public double getFrozenmoney() {
		return frozenmoney;
	}

	public void setFrozenmoney(double frozenmoney) {
		this.frozenmoney = frozenmoney;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
}
