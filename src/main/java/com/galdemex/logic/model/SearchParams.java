/*
 * Mutable holder of search filters passed as strings; every field is public and starts as null
 * until a caller sets it.
 */
package com.galdemex.logic.model;

/**
 * 搜索参数
 */
public class SearchParams {
	public String searchInfo;
	public String brandId;
	public String category;
	public String categoryLevel;
	public String area;
	public String areaType;
	public String shopId;
	
	public String lat;
	public String lng;
	public String distance;
	public String orderBy ;
	public String sort ;

	public String cityId;
}
