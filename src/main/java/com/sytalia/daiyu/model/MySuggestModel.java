/*
 * Serializable bean for one suggestion entry. It holds record, user, suggestion and image IDs as
 * ints, and image, creation time, contact, content, type, order code and remarks as strings. Each
 * getter and setter reads or writes one field with no checks. Ints start at 0 and strings at null
 * until set.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;

public class MySuggestModel implements Serializable {

	private int ID;
	private int UserID;
	private int SuggestID;
	/**
	 * An int image ID, separate from the Img string below; each has its own accessors.
	 */
	private int imageID;
	private String Img;
	/**
	 * Creation time is a String here, not a Date as in Order, so any ordering by time needs
	 * parsing.
	 */
	private String CreateTime;
	private String Contact;
	private String Content;
	private String Type;
	/**
	 * Order code stored as text; nothing here links it to an Order object.
	 */
	private String OrderCode;
	private String Remarks;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getSuggestID() {
		return SuggestID;
	}

	public void setSuggestID(int suggestID) {
		SuggestID = suggestID;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getOrderCode() {
		return OrderCode;
	}

	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

}
