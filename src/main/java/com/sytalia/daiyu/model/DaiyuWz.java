/*
 * Serializable bean with the same fields as DaiyuYx. It holds record, user, area and game IDs as
 * ints, and keeps every other value as a String: level, QQ, name, type, pass type, state, card
 * images, bond, receive flag, and the apply, investigate, pass, refuse and not-certified times.
 * Each getter and setter reads or writes one field with no check or conversion, so any format for
 * the state or time strings is set by the code that fills the bean. Unset strings stay null.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;

public class DaiyuWz implements Serializable {

	/**
	 * Record ID; it and the three IDs after it are ints that default to 0 until set.
	 */
	private int ID;
	private int UserID;
	private int AreaID;
	private int GameID;
	/**
	 * Level ID and QQ are Strings here, while Daiyu keeps both as ints, so copying values between
	 * the two beans needs conversion.
	 */
	private String LevelID;
	private String QQ;
	private String Name;
	private String Type;
	private String PassType;
	/**
	 * State, type and pass type are free strings; no accessor limits their values.
	 */
	private String State;
	/**
	 * A second card image string, held apart from CardedImg and set through its own accessor.
	 */
	private String CardedImg2;
	private String Carded;
	private String CardedImg;
	private String Bond;
	private String LevelImg;
	/**
	 * Every time field from here on is a raw String with no parsing, so comparing or ordering
	 * times is left to the caller.
	 */
	private String ApplyTime;
	/**
	 * A flag kept as text, not a boolean, so callers have to compare its string value.
	 */
	private String IsReceive;
	private String NotCertifiedTime;
	private String InvestigateTime;
	private String SuperInvestigateTime;
	private String SuperApplyTime;
	private String SuperPassTime;
	private String PassTime;
	private String RefuseTime;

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

	public String getIsReceive() {
		return IsReceive;
	}

	public void setIsReceive(String isReceive) {
		IsReceive = isReceive;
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

	public String getInvestigateTime() {
		return InvestigateTime;
	}

	public void setInvestigateTime(String investigateTime) {
		InvestigateTime = investigateTime;
	}

	public String getSuperInvestigateTime() {
		return SuperInvestigateTime;
	}

	public void setSuperInvestigateTime(String superInvestigateTime) {
		SuperInvestigateTime = superInvestigateTime;
	}

	public String getSuperApplyTime() {
		return SuperApplyTime;
	}

	public void setSuperApplyTime(String superApplyTime) {
		SuperApplyTime = superApplyTime;
	}

	public String getPassTime() {
		return PassTime;
	}

	public void setPassTime(String passTime) {
		PassTime = passTime;
	}

	public String getApplyTime() {
		return ApplyTime;
	}

	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getPassType() {
		return PassType;
	}

	public void setPassType(String passType) {
		PassType = passType;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public String getNotCertifiedTime() {
		return NotCertifiedTime;
	}

	public void setNotCertifiedTime(String notCertifiedTime) {
		NotCertifiedTime = notCertifiedTime;
	}

	public String getBond() {
		return Bond;
	}

	public void setBond(String bond) {
		Bond = bond;
	}

	public String getCardedImg2() {
		return CardedImg2;
	}

	public void setCardedImg2(String cardedImg2) {
		CardedImg2 = cardedImg2;
	}

	public String getLevelID() {
		return LevelID;
	}

	public void setLevelID(String levelID) {
		LevelID = levelID;
	}

	public String getCarded() {
		return Carded;
	}

	public void setCarded(String carded) {
		Carded = carded;
	}

	public String getLevelImg() {
		return LevelImg;
	}

	public void setLevelImg(String levelImg) {
		LevelImg = levelImg;
	}

	public String getSuperPassTime() {
		return SuperPassTime;
	}

	public void setSuperPassTime(String superPassTime) {
		SuperPassTime = superPassTime;
	}

	public String getRefuseTime() {
		return RefuseTime;
	}

	public void setRefuseTime(String refuseTime) {
		RefuseTime = refuseTime;
	}

	public String getCardedImg() {
		return CardedImg;
	}

	public void setCardedImg(String cardedImg) {
		CardedImg = cardedImg;
	}

}
