/*
 * Plain data holder for an order review saved on the device: the user, the order id, the review
 * text, level and attitude as strings, plus an integer row id and isDel marker. It only stores
 * values.
 */
package com.sytalia.daiyu.model;

/**
 * 本地保存的订单评价
 */
public class OrderPjModel {

	private int id;
	private String userId;
	private String orderId;
	private String content;
	private String level;
	private String attitude;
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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAttitude() {
		return attitude;
	}

	public void setAttitude(String attitude) {
		this.attitude = attitude;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
}
