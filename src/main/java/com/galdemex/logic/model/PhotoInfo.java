/*
 * Pairs the path of a small image with the path of its full-size source; both are plain strings
 * set and read through accessors, with no link kept between them.
 */
package com.galdemex.logic.model;

/**
 * 图片: photoPath 为缩略图, photoPath_source 为原图
 */
public class PhotoInfo {

	private String photoPath;
	private String photoPath_source;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath_source() {
		return photoPath_source;
	}

	public void setPhotoPath_source(String photoPath_source) {
		this.photoPath_source = photoPath_source;
	}
}
