/*
 * Holds one stored account row, namely id, name, password and two flags, with accessors that keep
 * values exactly as given.
 */
package com.galdemex.logic.model;

/**
 * 本地保存的账号(本地数据, 表 user)
 */
public class User {

	private int id;
	private String name;
	private String password;
	private boolean isDefault;
	/**
	 * Both flags default to false on a new object until their setters are called.
	 */
	private boolean hasLogined;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isHasLogined() {
		return hasLogined;
	}

	public void setHasLogined(boolean hasLogined) {
		this.hasLogined = hasLogined;
	}
}
