/*
 * Declares storage for search history records: add one, list them all, or delete them all.
 */
package com.galdemex.service.adapter;

import com.galdemex.logic.model.SearchedInfo;

import java.util.List;

public interface ISearchedInfoDbAdapter {
	
	/**
	 * 增加记录
	 * @param searchedInfo
	 */
	public void addSearchedInfo(SearchedInfo searchedInfo);
	
	/**
	 * 查询所有记录
	 * @return
	 */
	public List<SearchedInfo> findAllInfo();
	
	/**
	 * 删除记录
	 */
	public void deleteAllInfo();
}
