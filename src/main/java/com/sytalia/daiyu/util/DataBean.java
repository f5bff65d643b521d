package com.sytalia.daiyu.util;

/** 轮播图的一项。只读图片地址；其余参数（""、活动 ID、标题）由调用方另用 listAll 取。 */
public class DataBean {
	private final String imageUrl;

	public DataBean(String imageUrl, String unused, String id, String title) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
