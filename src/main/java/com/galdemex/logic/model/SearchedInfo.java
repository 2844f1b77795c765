/*
 * Carries one saved search as a numeric id and its text, with plain accessors and no checks.
 */
package com.galdemex.logic.model;

/**
 * 搜索历史(本地数据, 表 searchedinfo)
 */
public class SearchedInfo {

	private int id;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
