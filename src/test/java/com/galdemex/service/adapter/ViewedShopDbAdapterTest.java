/*
 * Checks the viewed-shop store from DbAdapterFactory: the newest view comes first, there is one
 * row per shop id, untimed rows stay out of the list, and rows can be deleted by id or all at
 * once.
 */
package com.galdemex.service.adapter;

import com.galdemex.logic.model.ListShopInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewedShopDbAdapterTest {
	private static ListShopInfo shop(String id, String name, long time) {
		ListShopInfo shop = new ListShopInfo();
		shop.setShopid(id);
		shop.setName(name);
		// A time of 0 stands for no time and gives a null date.
		shop.setTime(time == 0 ? null : new Date(time));
		return shop;
	}

	@Test
	public void viewingAgainMovesAShopToTheTopAndUntimedRowsStayOut() {
		IViewedShopDbAdapter viewed = DbAdapterFactory.getViewedShopDbAdapter();
		viewed.addShopInfo(shop("1001", "小肥羊", 1000));
		viewed.addShopInfo(shop("1002", "点都德", 2000));
		viewed.addShopInfo(shop("1003", "无时间", 0));
		// Viewing 1001 again at time 3000 replaces its row, so 1001 comes first and the list still
		// holds two shops.
		viewed.addShopInfo(shop("1001", "小肥羊", 3000));
		List<ListShopInfo> list = viewed.findViewedShopInfo();
		assertEquals(2, list.size());
		assertEquals("1001", list.get(0).getShopid());
		assertEquals("1002", list.get(1).getShopid());

		viewed.deleteShopInfoByShopId("1001");
		assertEquals("1002", viewed.findViewedShopInfo().get(0).getShopid());
		viewed.deleteShopAll();
		assertEquals(0, viewed.findViewedShopInfo().size());
	}

	@Test
	public void twoShopsWithTheSameNameAreBothKept() {
		IViewedShopDbAdapter viewed = DbAdapterFactory.getViewedShopDbAdapter();
		viewed.addShopInfo(shop("1001", "小肥羊", 1000));
		// The shops share a name but have different ids, so both rows stay, newest first.
		viewed.addShopInfo(shop("1002", "小肥羊", 2000));
		List<ListShopInfo> list = viewed.findViewedShopInfo();
		assertEquals(2, list.size());
		assertEquals("1002", list.get(0).getShopid());
		assertEquals("1001", list.get(1).getShopid());
	}
}
