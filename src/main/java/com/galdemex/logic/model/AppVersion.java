/*
 * Plain holder for the version-check response, with one nested holder for the supported client
 * range and no logic of its own.
 */
package com.galdemex.logic.model;

/**
 * 版本信息接口的返回(整个响应体): city 为城市列表的最新版本, system 为客户端支持的最小/最大版本,
 * update_package 为新版本安装包的下载地址
 */
public class AppVersion {

	private String city;
	private SystemVersion system;
	/**
	 * The underscore name matches the key named in the class comment, and its accessors keep it.
	 */
	private String update_package;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public SystemVersion getSystem() {
		return system;
	}

	public void setSystem(SystemVersion system) {
		this.system = system;
	}

	public String getUpdate_package() {
		return update_package;
	}

	public void setUpdate_package(String update_package) {
		this.update_package = update_package;
	}

	/**
	 * Both bounds are kept as strings as received; nothing here parses or compares them.
	 */
	public static class SystemVersion {
		private String min;
		private String max;

		public String getMin() {
			return min;
		}

		public void setMin(String min) {
			this.min = min;
		}

		public String getMax() {
			return max;
		}

		public void setMax(String max) {
			this.max = max;
		}
	}
}
