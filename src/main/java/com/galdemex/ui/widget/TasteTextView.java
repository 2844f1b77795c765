/*
 * Picks the label for a shop's taste, room, effect or product line from the category name, reading
 * all four strings from resources and logging which one it chose.
 */
package com.galdemex.ui.widget;

import android.content.Context;

import com.galdemex.R;
import com.galdemex.util.log.ELog;

/**
 * 口味/装修/功效所在类
 */
public class TasteTextView {
    public final static String getText(String categoryName, Context context) {
        String txtTaste = context.getResources().getString(R.string.SHOP_INFO_TASTE);
        String txtRoom = context.getResources().getString(R.string.SHOP_INFO_ROOM);
        String txtEffect = context.getResources().getString(R.string.SHOP_INFO_EFFECT);
        String txtProduct = context.getResources().getString(R.string.SHOP_INFO_PRODUCT);
        String rtnStr = "";
        // Matching is exact, so a null or unlisted category falls through to the product label.
        // 时尚丽人 and 车友天地 share the effect label.
        if ("餐饮美食".equals(categoryName)) {
            rtnStr = txtTaste;
            ELog.d("大类是:" + categoryName + ",返回是:" + rtnStr);
        } else if ("旅游酒店".equals(categoryName)) {
            rtnStr = txtRoom;
            ELog.d("大类是:" + categoryName + ",返回是:" + rtnStr);
        } else if ("时尚丽人".equals(categoryName) || "车友天地".equals(categoryName)) {
            rtnStr = txtEffect;
            ELog.d("大类是:时尚丽人,返回是:" + rtnStr);
        } else  {
            rtnStr = txtProduct; 
            ELog.d("其他大类返回是:" + rtnStr);
        }
        return rtnStr;
    }
}
