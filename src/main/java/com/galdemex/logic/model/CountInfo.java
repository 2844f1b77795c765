/*
 * A serializable holder of four per-user int counts, with plain accessors and a toString that
 * prints all four.
 */
package com.galdemex.logic.model;

import java.io.Serializable;

/**
 * 用户定时查询的后台某用户的订单,关注,优惠券等等数
 */
public class CountInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable across builds while the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Counts start at 0 until a setter runs, so a count that was never set reads as zero.
	 */
	private int shop_follow_count; // 关注的店铺

	private int coupon_care_count; // 优惠券关注

	private int shop_feed_count; // 商家消息

	private int system_notice_count; // 系統消息

	public int getShop_follow_count() {
		return shop_follow_count;
	}

	public void setShop_follow_count(int shop_follow_count) {
		this.shop_follow_count = shop_follow_count;
	}

	public int getCoupon_care_count() {
		return coupon_care_count;
	}

	public void setCoupon_care_count(int coupon_care_count) {
		this.coupon_care_count = coupon_care_count;
	}

	public int getShop_feed_count() {
		return shop_feed_count;
	}

	public void setShop_feed_count(int shop_feed_count) {
		this.shop_feed_count = shop_feed_count;
	}

	public int getSystem_notice_count() {
		return system_notice_count;
	}

	public void setSystem_notice_count(int system_notice_count) {
		this.system_notice_count = system_notice_count;
	}

	@Override
	public String toString() {
		return "CountInfo [shop_follow_count=" + shop_follow_count
				+ ", coupon_care_count=" + coupon_care_count
				+ ", shop_feed_count=" + shop_feed_count
				+ ", system_notice_count=" + system_notice_count + "]";
	}

}
