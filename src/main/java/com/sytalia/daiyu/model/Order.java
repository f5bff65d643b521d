/*
 * Serializable bean for one order. It holds the order's ID and number, area, game and game number,
 * task text and type, publisher and recipient IDs, a money amount and pay type, and a state
 * string. It also holds times for publishing, receiving, paying, completing, cancelling, ApplyKeFu
 * and solving, along with publisher and recipient ready flags, their ready times and a complaint
 * flag. Every accessor sets or returns one field directly with no validation. As a result, which
 * state goes with which times, and in what order they change, is left to the callers.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {

	/**
	 * ID, area, game, publisher and recipient IDs are ints that default to 0 until set.
	 */
	private int ID;
	private String OrderNumber;
	private int AreaID;
	/**
	 * An int here, while GameLevel keeps GameNumber as a String, so moving values between the two
	 * needs conversion.
	 */
	private int GameNumber;
	private int GameID;
	private String Task;
	/**
	 * Type and State are free strings; the setters accept any value, including null.
	 */
	private String Type;
	private int PublisherID;
	private int RecipientID;
	/**
	 * Boxed Double, null until set, so unboxing it before setMoney throws NullPointerException; as
	 * a binary double it also can't hold most decimal amounts exactly, for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private Double Money;
	private String PayType;
	/**
	 * The Date fields are mutable, and the getters and setters pass the same reference in and out,
	 * so changing a returned Date also changes this order.
	 */
	private Date PublisherTime;
	private Date RecipientTime;
	private String State;
	private Date PayTime;
	private Date CompleteTime;
	private Date CancelTime;
	private Date ApplyKeFuTime;
	private Date SolveTime;
	/**
	 * The three boolean flags default to false and use is-prefixed getters.
	 */
	private boolean PublisherReady;
	private boolean RecipientReady;
	private boolean Complaint;
	/**
	 * Ready times are stored apart from the ready flags, so setting a flag does not set its time;
	 * callers update both.
	 */
	private Date PublisherReadyTime;
	private Date RecipientReadyTime;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public int getGameID() {
		return GameID;
	}

	public void setGameID(int gameID) {
		GameID = gameID;
	}

	public String getTask() {
		return Task;
	}

	public void setTask(String task) {
		Task = task;
	}

	public int getPublisherID() {
		return PublisherID;
	}

	public void setPublisherID(int publisherID) {
		PublisherID = publisherID;
	}

	public int getRecipientID() {
		return RecipientID;
	}

	public void setRecipientID(int recipientID) {
		RecipientID = recipientID;
	}

	public Double getMoney() {
		return Money;
	}

	public void setMoney(Double money) {
		Money = money;
	}

	public Date getPublisherTime() {
		return PublisherTime;
	}

	public void setPublisherTime(Date publisherTime) {
		PublisherTime = publisherTime;
	}

	public Date getRecipientTime() {
		return RecipientTime;
	}

	public void setRecipientTime(Date recipientTime) {
		RecipientTime = recipientTime;
	}

	public String getPayType() {
		return PayType;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public Date getPayTime() {
		return PayTime;
	}

	public void setPayTime(Date payTime) {
		PayTime = payTime;
	}

	public Date getCompleteTime() {
		return CompleteTime;
	}

	public void setCompleteTime(Date completeTime) {
		CompleteTime = completeTime;
	}

	public Date getCancelTime() {
		return CancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		CancelTime = cancelTime;
	}

	public Date getApplyKeFuTime() {
		return ApplyKeFuTime;
	}

	public void setApplyKeFuTime(Date applyKeFuTime) {
		ApplyKeFuTime = applyKeFuTime;
	}

	public Date getSolveTime() {
		return SolveTime;
	}

	public void setSolveTime(Date solveTime) {
		SolveTime = solveTime;
	}

	public boolean isPublisherReady() {
		return PublisherReady;
	}

	public void setPublisherReady(boolean publisherReady) {
		PublisherReady = publisherReady;
	}

	public boolean isComplaint() {
		return Complaint;
	}

	public void setComplaint(boolean complaint) {
		Complaint = complaint;
	}

	public int getGameNumber() {
		return GameNumber;
	}

	public void setGameNumber(int gameNumber) {
		GameNumber = gameNumber;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public boolean isRecipientReady() {
		return RecipientReady;
	}

	public void setRecipientReady(boolean recipientReady) {
		RecipientReady = recipientReady;
	}

	public Date getPublisherReadyTime() {
		return PublisherReadyTime;
	}

	public void setPublisherReadyTime(Date publisherReadyTime) {
		PublisherReadyTime = publisherReadyTime;
	}

	public Date getRecipientReadyTime() {
		return RecipientReadyTime;
	}

	public void setRecipientReadyTime(Date recipientReadyTime) {
		RecipientReadyTime = recipientReadyTime;
	}

}
