/*
 * Tracks which sub-tab is chosen under the nearby tab and under the search tab. The TabInfo enum
 * pairs a display label with the Activity class shown for it. Each instance keeps one TabInfo per
 * slot in a map keyed by NEARBY_KEY and SEARCH_KEY. Both slots start on the coupon entries, and
 * clear puts them back there.
 */
package com.galdemex.logic.model;

import com.galdemex.ui.HotCouponsActivity;
import com.galdemex.ui.MoreActivity;
import com.galdemex.ui.NewMyPage;
import com.galdemex.ui.PeripheryCouponActivity;
import com.galdemex.ui.PeripheryShopActivity;
import com.galdemex.ui.SearchMainActivity;
import com.galdemex.ui.SearchMainCouponActivity;

import java.util.HashMap;
import java.util.Map;

public class TabBarInfo {
    public static final String TAB_MY = "我的资料";
    public static final String TAB_SEARCH = "搜索";
    public static final String TAB_PERIPHERY = "附近";
    public static final String TAB_MORE = "更多";
    public static final String TAB_TOP = "热门";
    /**
     * The search labels start with a space, so they are distinct strings from the nearby labels of
     * the same wording.
     */
    public static final String TAB_SEARCH_COUPON = " 优惠劵";
    public static final String TAB_SEARCH_SHOP = " 商户";
    public static final String TAB_PERIPHERY_COUPON = "优惠劵";
    public static final String TAB_PERIPHERY_SHOP = "商户";
    public static final String TAB_TOP_SHOP = "热门商户";
    public static final String TAB_TOP_COUPON = "热门优惠劵";
    public static final String NEARBY_KEY = "NEARBY_KEY";
    public static final String SEARCH_KEY = "SEARCH_KEY";

    public enum TabInfo {

        SEARCH_SHOP(TAB_SEARCH_SHOP, SearchMainActivity.class),
        SEARCH_COUPONS(TAB_SEARCH_COUPON, SearchMainCouponActivity.class),
        NEARBY_SHOP(TAB_PERIPHERY_SHOP, PeripheryShopActivity.class),
        NEARBY_COUPONS(TAB_PERIPHERY_COUPON, PeripheryCouponActivity.class),
        MY_PAGE(TAB_MY, NewMyPage.class),
        MORE_PAGE(TAB_MORE, MoreActivity.class),
        HOT_COUPONS(TAB_TOP_COUPON, HotCouponsActivity.class);

        private final String name;
        private final Class<?> content;

        private TabInfo(String name, Class<?> content) {
            this.name = name;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public Class<?> getContent() {
            return content;
        }

    }

    /**
     * Only the two slot keys are ever written, so the map always holds exactly the nearby and
     * search slots.
     */
    private final Map<String, TabInfo> infoMap = new HashMap<String, TabInfo>();

    public TabBarInfo() {
        infoMap.put(NEARBY_KEY, TabInfo.NEARBY_COUPONS);
        infoMap.put(SEARCH_KEY, TabInfo.SEARCH_COUPONS);
    }

    public void clear() {
        infoMap.put(NEARBY_KEY, TabInfo.NEARBY_COUPONS);
        infoMap.put(SEARCH_KEY, TabInfo.SEARCH_COUPONS);
    }

    /**
     * Any TabInfo is accepted, including a search entry or null, and the getter returns whatever
     * was stored.
     */
    public void setNearbySelected(TabInfo info) {
        infoMap.put(NEARBY_KEY, info);
    }

    public TabInfo getNearbySelected() {
        return infoMap.get(NEARBY_KEY);
    }

    public void setSearchSelected(TabInfo info) {
        infoMap.put(SEARCH_KEY, info);
    }

    public TabInfo getSearchSelected() {
        return infoMap.get(SEARCH_KEY);
    }

}
