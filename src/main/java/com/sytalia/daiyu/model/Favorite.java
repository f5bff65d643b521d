/*
 * Plain data holder for one favorite entry: who saved it, the saved item's id and name, its head
 * image URL and the creation time. All fields are strings, with only getters and setters and no
 * checks.
 */
package com.sytalia.daiyu.model;

/**
 * 收藏（表 bus_favorite）
 */
public class Favorite {

	private String id;
	private String userId;
	private String titleId;
	private String titleName;
	private String headUrl;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
