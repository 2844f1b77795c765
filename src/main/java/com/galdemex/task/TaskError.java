/*
 * Pairs an error message with the URL of the request that produced it; both are plain strings that
 * stay null until set.
 */
package com.galdemex.task;

/**
 * 接口返回 state 为 "false" 时的错误信息(key "error"), 以及出错请求的url
 */
public class TaskError {

	private String error;
	private String taskUrl;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getTaskUrl() {
		return taskUrl;
	}

	public void setTaskUrl(String taskUrl) {
		this.taskUrl = taskUrl;
	}
}
