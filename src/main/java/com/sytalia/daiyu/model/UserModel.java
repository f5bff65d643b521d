/*
 * Plain data holder for one system or order message: the user, the related order id, title,
 * content, creation time and a type string, plus an integer id and isDel marker. It only stores
 * values.
 */
package com.sytalia.daiyu.model;

/**
 * 系统消息、订单消息（表 t_user）
 */
public class UserModel {

	private int id;
	private String userId;
	private String orderId;
	private String content;
	private String title;
	private String createtime;
	/**
	 * Type is a free string; nothing here limits which values it may hold.
	 */
	private String type;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
}
