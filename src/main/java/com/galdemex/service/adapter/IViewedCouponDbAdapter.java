/*
 * Declares storage for viewed coupon records: add one and get it back, list the viewed ones, or
 * delete one by coupon id.
 */
package com.galdemex.service.adapter;

import com.galdemex.logic.model.ListCouponInfo;

import java.util.List;

public interface IViewedCouponDbAdapter {
	
	/**
	 * 增加优惠券
	 * @param couponInfo
	 */
	public ListCouponInfo addCouponInfo(ListCouponInfo couponInfo);
	
	/**
	 * 查找浏览过优惠券信息
	 * @return
	 */
	public List<ListCouponInfo> findViewedCouponInfo();
	
	/**
	 * 删除一个优惠券信息
	 * @param couponId
	 */
	public void deleteCouponInfoByCouponId(String couponId);
}
