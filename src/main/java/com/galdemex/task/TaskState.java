/*
 * Wraps the reply's state string, which isSuccess reads.
 */
package com.galdemex.task;

/**
 * 接口返回的状态: state 为 "true" 表示成功
 */
public class TaskState {

	private String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isSuccess() {
		// Constant first, so a null state yields false; "TRUE" or "1" also yield false, since only
		// exactly "true" matches.
		return "true".equals(state);
	}
}
