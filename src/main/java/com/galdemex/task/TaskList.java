package com.galdemex.task;

import java.util.List;

/**
 * 接口返回的列表: state 加上 data 数组
 */
public class TaskList<T> extends TaskState {

	/**
	 * The data list stays null until setData is called.
	 */
	private List<T> data;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
