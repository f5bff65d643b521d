/*
 * Plain data holder for an order status saved on the device: the user, order id, state and a code
 * as strings, plus an integer id and isDel marker, with only getters and setters.
 */
package com.sytalia.daiyu.model;

/**
 * 本地保存的订单状态
 */
public class OrderStateModel {

	private int id;
	private String userId;
	private String orderId;
	private String orderState;
	private String code;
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

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
}
