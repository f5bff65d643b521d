/*
 * Serializable bean holding user, game, area and level IDs, a QQ number, a name, card text, card
 * and level image strings and an int type. Each field is reached only through a plain getter and
 * setter with no checks. The ints start at 0 and the strings at null until set.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;

public class Daiyu implements Serializable {

	private int UserID;
	private int GameID;
	private int AreaID;
	private int LevelID;
	/**
	 * Kept as an int, so it holds at most 2147483647; DaiyuWz and DaiyuYx keep QQ as a String
	 * instead.
	 */
	private int QQ;
	private String Name;
	private String Carded;
	private String CardedImg;
	private String LevelImg;
	/**
	 * An int here, while DaiyuWz and DaiyuYx hold Type as a String.
	 */
	private int Type;

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getGameID() {
		return GameID;
	}

	public void setGameID(int gameID) {
		GameID = gameID;
	}

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public int getLevelID() {
		return LevelID;
	}

	public void setLevelID(int levelID) {
		LevelID = levelID;
	}

	public int getQQ() {
		return QQ;
	}

	public void setQQ(int qQ) {
		QQ = qQ;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCarded() {
		return Carded;
	}

	public void setCarded(String carded) {
		Carded = carded;
	}

	public String getCardedImg() {
		return CardedImg;
	}

	public void setCardedImg(String cardedImg) {
		CardedImg = cardedImg;
	}

	public String getLevelImg() {
		return LevelImg;
	}

	public void setLevelImg(String levelImg) {
		LevelImg = levelImg;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
	
	

}
