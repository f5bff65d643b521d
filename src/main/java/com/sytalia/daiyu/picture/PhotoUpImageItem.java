/*
 * Holds the file path of one picked album image; it is Serializable so it can travel in an Intent
 * or Bundle.
 */
package com.sytalia.daiyu.picture;

import java.io.Serializable;

/**
 * 相册里选中的一张图片。
 */
public class PhotoUpImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
