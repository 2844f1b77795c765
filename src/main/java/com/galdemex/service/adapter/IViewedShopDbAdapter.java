/*
 * Declares storage for viewed shop records: add one and get it back, list them, delete one by shop
 * id, or delete all.
 */
package com.galdemex.service.adapter;

import com.galdemex.logic.model.ListShopInfo;

import java.util.List;

public interface IViewedShopDbAdapter {
	
	/**
	 * 增加商家信息
	 * @param shopInfo
	 */
	public ListShopInfo addShopInfo(ListShopInfo shopInfo);
	
	/**
	 * 查找所有浏览过的商家
	 * @return
	 */
	public List<ListShopInfo> findViewedShopInfo();
	
	/**
	 * 删除一项浏览记录
	 */
	public void deleteShopInfoByShopId(String shopId);
	
	/**
	 * 删除所有记录
	 */
	public void deleteShopAll();
}
