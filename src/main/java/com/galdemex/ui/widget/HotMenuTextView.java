/*
 * Returns the hot-menu label from resources for the 餐饮美食 category and the recommended-service
 * label for any other, logging which one it chose.
 */
package com.galdemex.ui.widget;

import android.content.Context;

import com.galdemex.R;
import com.galdemex.util.log.ELog;

/**
 * 热点/推荐菜，特所需要的文字所在类
 */
public class HotMenuTextView {
    public final static String getText(String categoryName, Context context) {
        String txtHotMenu = context.getResources().getString(R.string.TOP_BAR_HOT_MENU);
        String txtRecommendService = context.getResources().getString(R.string.TOP_BAR_RECOMMEND_SERVICE);
        String rtnStr = "";
        // A null category falls to the else branch, because the constant's equals returns false
        // for null.
        if ("餐饮美食".equals(categoryName)) {
            rtnStr = txtHotMenu;
            ELog.d("大类是:" + categoryName + ",返回是:" + rtnStr);
        } else  {
            rtnStr = txtRecommendService;
            ELog.d("其他大类返回是:" + rtnStr);
        }
        return rtnStr;
    }
}
