/*
 * Plain holder for one shop update: which shop it is from, when it was posted, its text and the
 * photos attached.
 */
package com.galdemex.logic.model;

import java.util.List;

/**
 * 商户动态
 */
public class Feeds {

	private String shopId;
	private String shopName;
	/**
	 * The time stays a string as received, unlike the Date fields of the local viewed-item
	 * records.
	 */
	private String time;
	private String content;
	/**
	 * A list of PhotoInfo entries, null until set.
	 */
	private List<PhotoInfo> photo;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<PhotoInfo> getPhoto() {
		return photo;
	}

	public void setPhoto(List<PhotoInfo> photo) {
		this.photo = photo;
	}
}
