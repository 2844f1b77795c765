/*
 * Plain data holder for one coupon's details: identity, brand and shop names, subtitle, two photo
 * paths, several text fields, a validity period and the shops it applies to, with no logic of its
 * own.
 */
package com.galdemex.logic.model;

import java.util.List;

/**
 * 优惠券
 */
public class DiscountCoupon {

	private String id;
	private String name;
	private String brandId;
	private String brandName;
	private String shopName;
	private String subTitle;
	private String photoPath;
	/**
	 * Kept apart from photoPath; the underscore name and its accessors stay as they are.
	 */
	private String photoPath_source;
	private String content;
	private String resume;
	private String couponResume;
	/**
	 * The period is a free-form string; nothing here parses it as a date.
	 */
	private String period;
	/**
	 * hasStore is a primitive boolean, so it reads false until set, while every other field reads
	 * null.
	 */
	private boolean hasStore;
	/**
	 * The list given to setShopList is stored as is, so later changes the caller makes to it show
	 * through getShopList.
	 */
	private List<String> shopList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getCouponResume() {
		return couponResume;
	}

	public void setCouponResume(String couponResume) {
		this.couponResume = couponResume;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * The getter is named isHasStore, as the bean convention derives it from a boolean field
	 * called hasStore.
	 */
	public boolean isHasStore() {
		return hasStore;
	}

	public void setHasStore(boolean hasStore) {
		this.hasStore = hasStore;
	}

	public List<String> getShopList() {
		return shopList;
	}

	public void setShopList(List<String> shopList) {
		this.shopList = shopList;
	}
}
