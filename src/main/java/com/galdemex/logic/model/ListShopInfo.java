/*
 * Holds one locally stored viewed shop and converts it into the object the shop list uses, copying
 * it field by field; the local id, distance and time are not carried over.
 */
package com.galdemex.logic.model;

import com.galdemex.util.FastJsonUtil;

import java.util.Date;

/**
 * 最近浏览的商户(本地数据, 表 viewedshop). category 为 ShopDetail.Category 列表的 json 串,
 * hasCoupon 为 "true"/"false".
 */
public class ListShopInfo {

	private int id;
	private String shopid;
	private String name;
	private String address;
	private String photoPath;
	/**
	 * Holds JSON text, not a list; it is parsed only during conversion.
	 */
	private String category;
	private String distance;
	private String cost;
	/**
	 * hasCoupon stays a string and is passed on as a string, which suits the target's name.
	 */
	private String hasCoupon;
	private String level;
	private String tags;
	private Date time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * 转换成商户列表使用的对象: shopid 放入 cid, category 的 json 串解析成分类列表
	 */
	public ShopHasCouponNotBoolean toShopHasCouponNotBoolean() {
		ShopHasCouponNotBoolean shop = new ShopHasCouponNotBoolean();
		shop.setCid(shopid);
		shop.setName(name);
		shop.setAddress(address);
		shop.setPhotoPath(photoPath);
		// Category is the only field converted; the other values are passed through as the same
		// references.
		shop.setCategory(FastJsonUtil.parseArray(category, ShopHasCouponNotBoolean.Category.class));
		shop.setCost(cost);
		shop.setHasCoupon(hasCoupon);
		shop.setLevel(level);
		shop.setTags(tags);
		// Fields not set above keep the values a new ShopHasCouponNotBoolean starts with.
		return shop;
	}
}
