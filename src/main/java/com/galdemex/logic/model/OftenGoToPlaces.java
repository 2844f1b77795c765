/*
 * Holds one saved place as plain fields with getters and setters, and does no checking or
 * conversion of its own.
 */
package com.galdemex.logic.model;

/**
 * 常去地点(本地数据, 表 oftengotoplaces); 经纬度与 BaiduLocation 一样存为字符串
 */
public class OftenGoToPlaces {

	private int id;
	private String name;
	private String content;
	/**
	 * Kept as text, so any parsing to a number happens in the caller; both coordinates are null
	 * until their setters are called.
	 */
	private String latitude;
	private String longitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
