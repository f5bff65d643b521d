/*
 * Holds one carousel item's image address and caption. Only the address can be read back; the
 * caption has a setter but no getter.
 */
package com.sytalia.daiyu.viewpager;

/** 轮播广告的一项：图片地址和说明。 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
