/*
 * Only holds values; nothing here validates or loads the photo path.
 */
package com.galdemex.logic.model;

/**
 * 热门优惠券(首页封面流), 服务器 data 数组中的一项: id, photoPath
 */
public class HotDiscount {

	private String id;
	private String photoPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
