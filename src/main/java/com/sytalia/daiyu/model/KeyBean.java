/*
 * Pairs a content string with a hidden-content string and an optional change-text string. It
 * offers a two-argument constructor and a three-argument constructor, plus getters and setters for
 * all three values.
 */
package com.sytalia.daiyu.model;

/**
 * 系统消息内容的实体类！
 * 
 */
public class KeyBean {
	/**
	 * Public fields, so callers can read or change them directly as well as through the accessors.
	 */
	public String content;
	public String hide_content;
	/**
	 * Starts as an empty string, so the two-argument constructor leaves it non-null.
	 */
	private String changeTextStr = "";

	public KeyBean(String content, String hide_content) {
		this.content = content;
		this.hide_content = hide_content;
	}

	public KeyBean(String content, String hide_content, String changeTextStr) {
		this.content = content;
		this.hide_content = hide_content;
		this.changeTextStr = changeTextStr;
	}

	public String getChangeTextStr() {
		return changeTextStr;
	}

	public void setChangeTextStr(String changeTextStr) {
		this.changeTextStr = changeTextStr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHide_content() {
		return hide_content;
	}

	public void setHide_content(String hide_content) {
		this.hide_content = hide_content;
	}

}
