/*
 * Plain data holder for one row of the message conversation list. It holds an integer id, the
 * other user's id and head image, a title id and name, the latest content, the creation time, a
 * flag, a read count and an isDel marker, with only getters and setters.
 */
package com.sytalia.daiyu.model;

/**
 * 消息会话列表的一条
 */
public class NotificationModel {

	private int id;
	private String userId;
	private String headImg;
	private String titleId;
	private String content;
	private String createTime;
	private String flag;
	private String titleName;
	/**
	 * Kept as a string, so it must be parsed into a number before any count arithmetic.
	 */
	private String readCount;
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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
}
