package com.galdemex.ui.base;

import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;

public interface ListViewUrlMaker {

	/**
	 * 得到列表请求的URL 地址
	 * 
	 * @param pageInfo
	 *            分页 信息
	 */
	public String makeUrl(SearchParams params, PageInfo pageInfo);

}
