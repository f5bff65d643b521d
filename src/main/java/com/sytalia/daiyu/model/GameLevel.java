/*
 * Serializable bean describing one game level entry: its ID, game and area IDs, level and area
 * names, a price and a pay amount, a type, the ju index, a price ID and a game number. Each
 * accessor only reads or writes its field. Ints default to 0, while the boxed Double and String
 * fields default to null.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;

public class GameLevel implements Serializable {

	private int ID;
	private int GameID;
	private String LevelName;
	/**
	 * Price and payMoney are boxed Doubles, so both start as null, and unboxing one before its
	 * setter runs throws NullPointerException.
	 */
	private Double Price;
	private Double payMoney;// 支付金额
	private int Type;
	private int ju;// 下标ju
	private int AreaID;
	/**
	 * An int price ID kept apart from the record ID above.
	 */
	private int priceID;
	private String AreaName;
	/**
	 * A String here, while Order stores GameNumber as an int, so passing it between the two needs
	 * conversion.
	 */
	private String GameNumber;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getGameID() {
		return GameID;
	}

	public void setGameID(int gameID) {
		GameID = gameID;
	}

	public String getLevelName() {
		return LevelName;
	}

	public void setLevelName(String levelName) {
		LevelName = levelName;
	}

	public Double getPrice() {
		return Price;
	}

	public void setPrice(Double price) {
		Price = price;
	}

	public Double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	public int getPriceID() {
		return priceID;
	}

	public void setPriceID(int priceID) {
		this.priceID = priceID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getJu() {
		return ju;
	}

	public void setJu(int ju) {
		this.ju = ju;
	}

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getGameNumber() {
		return GameNumber;
	}

	public void setGameNumber(String gameNumber) {
		GameNumber = gameNumber;
	}
}
