/*
 * Base model for the nodes of a flat tree of categories or circles. Each node points to its parent
 * only by id, and carries a level string and a coupon flag string. The static helpers take a whole
 * node list and answer lookups by linear scan: by id, for the parent, by level, by parent id or by
 * coupon flag. Parcel support writes a type tag from describeContents() followed by five strings,
 * and the shared CREATOR reads the tag back to rebuild a Category or a Circle, so writer and
 * reader must keep the same field order.
 */
package com.galdemex.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可以用来代表树的结构
 */
public abstract class GaldemexTree implements Parcelable {
    private String id;
    private String name;
    private String parentId;
    private String level;//一共有1-4级
    private String hasCoupon;

    /**  表示是List<Category> */
    public final static int CATEGORY = 1;
    /**  表示是List<Circle> */
    public final static int CIRCLE = 2;

    public final static String LEVEL_ONE = "1";
    public final static String LEVEL_TWO = "2";
    public final static String LEVEL_THREE = "3";
    public final static String LEVEL_FOUR = "4";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(String hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    /**
     * Case-sensitive match: "true" gives true, while "TRUE", "false" or a null field all give
     * false.
     */
    public boolean isHasCoupon() {
        return "true".equals(getHasCoupon());
    }

    /**
     * 转换成为Map<String,String>类型
     * @return
     */
    public Map<String, String> toMap() {
        // Null fields are stored as null values, which HashMap allows, so all five keys are always
        // present.
        Map<String, String> result = new HashMap<String, String>();
        result.put("id", this.getId());
        result.put("name", this.getName());
        result.put("parentId", this.getParentId());
        result.put("level", this.getLevel());
        result.put("hasCoupon", this.getHasCoupon());
        return result;
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins, and no
     * match gives null. id must not be null because equals is called on it, while a node with a
     * null id simply never matches.
     */
    public static GaldemexTree getById(String id, List<? extends GaldemexTree> list) {
        GaldemexTree result = null;
        for (GaldemexTree category : list) {
            if (id.equals(category.getId())) {
                result = category;
            }
        }
        return result;
    }

    /**
     * Looks up tree's parentId in the same list, so a parent missing from the list gives null; a
     * null parentId reaches getById, which needs a non-null id.
     */
    public static GaldemexTree getParent(GaldemexTree tree, List<? extends GaldemexTree> list) {
        String parentId = tree.getParentId();
        GaldemexTree parent = getById(parentId, list);
        return parent;
    }

    public static boolean hasParent(GaldemexTree tree, List<? extends GaldemexTree> list) {
        return getParent(tree, list) != null;
    }

    /**
     * 获得某一级别的Category列表,如果categoryList没有则返回空列表
     * @param level
     * @param categoryList
     * @return
     */
    public static List<? extends GaldemexTree> getListByLevel(String level, List<? extends GaldemexTree> categoryList) {
        // Always a new list in the original order: level "2" over nodes of levels 1, 2, 2, 3
        // yields the two level-2 nodes, and no match yields an empty list.
        List<GaldemexTree> resultList = new ArrayList<GaldemexTree>();
        for (GaldemexTree category : categoryList) {
            if (level.equals(category.getLevel())) {
                resultList.add(category);
            }
        }
        return resultList;
    }

    /**
     * Gives direct children only, not deeper descendants; parentId must not be null.
     */
    public static List<? extends GaldemexTree> getSubList(String parentId, List<? extends GaldemexTree> categoryList) {
        List<GaldemexTree> resultList = new ArrayList<GaldemexTree>();
        for (GaldemexTree category : categoryList) {
            if (parentId.equals(category.getParentId())) {
                resultList.add(category);
            }
        }
        return resultList;
    }

    public static List<GaldemexTree> getHasCouponCircle(List<? extends GaldemexTree> circleList) {
        List<GaldemexTree> hasCouponList = new ArrayList<GaldemexTree>();
        for (GaldemexTree circle : circleList) {
            if (circle.isHasCoupon()) {
                hasCouponList.add(circle);
            }
        }
        return hasCouponList;
    }

    /**
     * Reads the int tag written by writeToParcel, then the five strings in the written order id,
     * level, name, parentId, hasCoupon. Any tag other than CATEGORY or CIRCLE leaves the strings
     * unread and returns null.
     */
    public final static Parcelable.Creator<GaldemexTree> CREATOR = new Creator<GaldemexTree>() {

        @Override
        public GaldemexTree[] newArray(int size) {
            return new GaldemexTree[size];
        }

        @Override
        public GaldemexTree createFromParcel(Parcel source) {
            int description = source.readInt();
            GaldemexTree tree = null;
            switch (description) {
                case CATEGORY:
                    Category category = new Category();
                    category.setId(source.readString());
                    category.setLevel(source.readString());
                    category.setName(source.readString());
                    category.setParentId(source.readString());
                    category.setHasCoupon(source.readString());
                    tree = category;
                    break;
                case CIRCLE:
                    Circle circle = new Circle();
                    circle.setId(source.readString());
                    circle.setLevel(source.readString());
                    circle.setName(source.readString());
                    circle.setParentId(source.readString());
                    circle.setHasCoupon(source.readString());
                    tree = circle;
                    break;
                default:
                    break;
            }
            return tree;
        }

    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag comes from the subclass's describeContents(), which must return CATEGORY or
        // CIRCLE for CREATOR to rebuild the node.
        dest.writeInt(describeContents());
        dest.writeString(id);
        dest.writeString(level);
        dest.writeString(name);
        dest.writeString(parentId);
        dest.writeString(hasCoupon);
    }

}
