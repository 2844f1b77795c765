/*
 * Plain holder for one row of locally viewed coupons, one field per stored value, with no logic of
 * its own.
 */
package com.galdemex.logic.model;

import java.util.Date;

/**
 * 最近浏览的优惠券(本地数据, 表 viewedcoupon)
 */
public class ListCouponInfo {

	/**
	 * The int id is kept apart from the string couponid; nothing here links the two.
	 */
	private int id;
	private String couponid;
	private String name;
	private String couponresume;
	/**
	 * distance, downloadnum and hot are strings, so sorting or summing them by number needs
	 * parsing first.
	 */
	private String distance;
	private String downloadnum;
	private String hot;
	private String period;
	private String photoPath;
	private String shopaddress;
	private String shopname;
	/**
	 * The time is a java.util.Date, the only value besides id that is not a string; the setter
	 * stores the reference it is given, not a copy.
	 */
	private Date time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCouponid() {
		return couponid;
	}

	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCouponresume() {
		return couponresume;
	}

	public void setCouponresume(String couponresume) {
		this.couponresume = couponresume;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDownloadnum() {
		return downloadnum;
	}

	public void setDownloadnum(String downloadnum) {
		this.downloadnum = downloadnum;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
