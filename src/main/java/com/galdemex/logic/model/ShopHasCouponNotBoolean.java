/*
 * Carries one shop row with every field as text, including the coupon marker, so nothing is parsed
 * when the object is filled. Neither this class nor its nested Category is Serializable, so,
 * unlike ShopDetail, it cannot be put into an Intent extra as a Serializable.
 */
package com.galdemex.logic.model;

import java.util.List;

/**
 * 商户列表中的一项. 与 ShopDetail 不同, hasCoupon 为字符串("1" 或 "true" 表示有优惠券).
 */
public class ShopHasCouponNotBoolean {

	private String id;
	private String cid;
	private String name;
	private String photoPath;
	private String tags;
	private String level;
	private String cost;
	/**
	 * Compare as a string, not a boolean: per the class note both "1" and "true" mean a coupon, so
	 * a check such as "true".equals(hasCoupon) alone would miss "1"; null means the value was
	 * never set.
	 */
	private String hasCoupon;
	private String address;
	/**
	 * Position as text, like ShopDetail's lat and lng; callers parse it when they need numbers.
	 */
	private String lat;
	private String lng;
	private List<Category> category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(String hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public List<Category> getCategory() {
		return category;
	}

	public void setCategory(List<Category> category) {
		this.category = category;
	}

	/**
	 * A name-only category and a type separate from ShopDetail.Category, so a list of one cannot
	 * be assigned where the other is expected.
	 */
	public static class Category {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
