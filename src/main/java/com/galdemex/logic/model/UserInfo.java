/*
 * Holds the user's profile as text fields with plain accessors and no parsing or checks. Counts
 * such as fansNum, followNum and weiboNum stay strings, so any arithmetic on them needs parsing
 * first, and any field never set stays null.
 */
package com.galdemex.logic.model;

/**
 * 登录用户的资料, 登录接口 data 中的对象
 */
public class UserInfo {

	/**
	 * User id kept as a string, so compare it with equals, not ==.
	 */
	private String uid;
	private String name;
	private String phone;
	private String sex;
	private String birthday;
	private String favorite;
	private String address;
	private String building;
	private String profession;
	private String introduction;
	private String photoPath;
	/**
	 * Counts arrive as text; Integer.parseInt throws NumberFormatException on null or non-numeric
	 * values, so check them before converting.
	 */
	private String fansNum;
	private String followNum;
	private String weiboNum;
	/**
	 * Access token held alongside the profile; null until setAccess_token is called.
	 */
	private String access_token;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getFollowNum() {
		return followNum;
	}

	public void setFollowNum(String followNum) {
		this.followNum = followNum;
	}

	public String getWeiboNum() {
		return weiboNum;
	}

	public void setWeiboNum(String weiboNum) {
		this.weiboNum = weiboNum;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
