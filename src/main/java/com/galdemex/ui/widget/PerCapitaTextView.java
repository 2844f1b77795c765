/*
 * Returns the per-capita label for the 餐饮美食 category and the cost label for any other category
 * (null included), logging which one it chose.
 */
package com.galdemex.ui.widget;

import android.content.Context;

import com.galdemex.R;
import com.galdemex.util.log.ELog;

/**
 * 人均消费/均一内容所在类
 */
public final class PerCapitaTextView {
    public final static String getText(String categoryName, Context context) {
        // Both strings are read on every call, whichever one is returned.
        String txtCost = context.getResources().getString(R.string.SHOP_INFO_COST);
        String txtPerCapita = context.getResources().getString(R.string.SHOP_INFO_PER_CAPITA);
        String rtnStr = "";
        if ("餐饮美食".equals(categoryName)) {
            rtnStr = txtPerCapita;
            ELog.d("大类是:" + categoryName + ",返回是:" + rtnStr);
        } else  {
            rtnStr = txtCost;
            ELog.d("其他大类返回是:" + rtnStr);
        }
        return rtnStr;
    }
}
