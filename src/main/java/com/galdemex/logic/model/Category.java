/*
 * A category node in the GaldemexTree hierarchy, created with or without a name. It carries fixed
 * category name constants and can look up a category's level by id in a list.
 */
package com.galdemex.logic.model;

import java.util.List;

public class Category extends GaldemexTree  {
	public final static String CATEGORY_FOOD="餐饮美食";
	public final static String CATEGORY_CAR="车友天地";
	public final static String CATEGORY_CHILD="亲子育儿";
	public final static String CATEGORY_BEAUTY="时尚丽人";
	
	public final static String CATEGORY_SHOPPING="购物逛街";
	public final static String CATEGORY_TRAVEL="旅游酒店";
	public final static String CATEGORY_LIFE="生活服务";
	public final static String CATEGORY_PLAY="休闲娱乐";
	public final static String CATEGORY_MARRY="结婚喜庆";
	
	public Category(String name){
		this.setName(name);
	}
	public Category(){
		
	}
	
	
	/**
	 * 根据分类Id从所有类别中得到当前分类的level级别。以确定该分类的级别
	 */
	public static String getLevelById(String id,List<Category> categoryList){
		// getById comes from GaldemexTree, and the level string is read straight from its result,
		// so the returned level is the matched node's own value.
		GaldemexTree c =getById(id,categoryList);
		return c.getLevel();
	}
	@Override
	public int describeContents() {
		// Reports the inherited CATEGORY kind code, the way Circle reports CIRCLE.
		return CATEGORY;
	}
	
}
