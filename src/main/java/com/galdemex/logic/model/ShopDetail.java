/*
 * Carries one shop's details as strings and flags, plus its category chain and shopping area, and
 * is Serializable so it can travel in an Intent extra. getCategroyName reads one level of the
 * category list, and startShopLocationActivity packs the shop's position and summary into a
 * one-element list of maps for the map screen. The nested Category and Circle types are
 * Serializable too, because Java serialization of the outer object fails on any field whose type
 * is not.
 */
package com.galdemex.logic.model;

import android.app.Activity;
import android.content.Intent;

import com.galdemex.ui.BDMapActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户详情, 也是商户列表(分店, 周边)中的一项. 作为 EXTRA_SHOP_DETAIL 在界面间传递.
 * category 依次为一级, 二级, 三级分类.
 */
public class ShopDetail implements Serializable {

	/**
	 * Fixed version id for serialization; changing it makes objects serialized under the old value
	 * fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String cid;
	private String brandId;
	private String name;
	/**
	 * Position kept as text; startShopLocationActivity passes lat and lng on unparsed.
	 */
	private String lat;
	private String lng;
	private String picNum;
	private String photo;
	private String photoPath;
	private String level;
	private String cost;
	private String taste;
	private String condition;
	private String service;
	private String tags;
	private String address;
	private String tel;
	private String description;
	private String distance;
	private String busLines;
	private String startTime;
	private String atmosphere;
	private String tese;
	/**
	 * The has* flags default to false until set, so a shop filled without them reads as having
	 * none of these features.
	 */
	private boolean hasCare;
	private boolean hasBranch;
	private boolean hasMoreInfo;
	private boolean hasFavoriteMenu;
	private boolean hasCoupon;
	private boolean hasComment;
	private boolean hasFeed;
	private boolean hasPark;
	/**
	 * getCategroyName indexes this list directly, so it must be set, even if empty, before that
	 * call.
	 */
	private List<Category> category;
	private Circle circle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPicNum() {
		return picNum;
	}

	public void setPicNum(String picNum) {
		this.picNum = picNum;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBusLines() {
		return busLines;
	}

	public void setBusLines(String busLines) {
		this.busLines = busLines;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAtmosphere() {
		return atmosphere;
	}

	public void setAtmosphere(String atmosphere) {
		this.atmosphere = atmosphere;
	}

	public String getTese() {
		return tese;
	}

	public void setTese(String tese) {
		this.tese = tese;
	}

	public boolean isHasCare() {
		return hasCare;
	}

	public void setHasCare(boolean hasCare) {
		this.hasCare = hasCare;
	}

	public boolean isHasBranch() {
		return hasBranch;
	}

	public void setHasBranch(boolean hasBranch) {
		this.hasBranch = hasBranch;
	}

	public boolean isHasMoreInfo() {
		return hasMoreInfo;
	}

	public void setHasMoreInfo(boolean hasMoreInfo) {
		this.hasMoreInfo = hasMoreInfo;
	}

	public boolean isHasFavoriteMenu() {
		return hasFavoriteMenu;
	}

	public void setHasFavoriteMenu(boolean hasFavoriteMenu) {
		this.hasFavoriteMenu = hasFavoriteMenu;
	}

	public boolean isHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public boolean isHasComment() {
		return hasComment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	public boolean isHasFeed() {
		return hasFeed;
	}

	public void setHasFeed(boolean hasFeed) {
		this.hasFeed = hasFeed;
	}

	public boolean isHasPark() {
		return hasPark;
	}

	public void setHasPark(boolean hasPark) {
		this.hasPark = hasPark;
	}

	public List<Category> getCategory() {
		return category;
	}

	public void setCategory(List<Category> category) {
		this.category = category;
	}

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	/**
	 * 第index级分类的名称, 没有该级分类时返回null
	 */
	public String getCategroyName(int index) {
		// Bounds check before get: with two categories, index 1 passes (1 < 2) and reaches get,
		// while index 2 gives 2 <= 2 and returns null instead of throwing.
		if (category.size() <= index) {
			return null;
		}
		// Returns that level's name, which is null if that Category's name was never set.
		return category.get(index).getName();
	}

	/**
	 * 在地图上显示商户的位置
	 */
	public static void startShopLocationActivity(ShopDetail sd, Activity activity) {
		// The receiving screen finds these values only under these exact keys, so renaming one
		// here means renaming it where they are read.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lat", sd.getLat());
		map.put("lng", sd.getLng());
		map.put("name", sd.getName());
		map.put("level", sd.getLevel());
		map.put("cost", sd.getCost());
		map.put("address", sd.getAddress());
		// An ArrayList of HashMaps, both Serializable, so putExtra can carry it; the single map
		// sends this one shop in the list form the extra "list" takes.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(map);
		// Starts the map screen from the given activity; sd must be non-null, and any null field
		// goes into the map as a null value.
		Intent intent = new Intent(activity, BDMapActivity.class);
		intent.putExtra("list", list);
		activity.startActivity(intent);
	}

	/**
	 * One level of the category chain; Serializable because ShopDetail holds a list of these.
	 */
	public static class Category implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 商户所在的商圈
	 */
	public static class Circle implements Serializable {

		/**
		 * Needed for ShopDetail's serialization to succeed, since circle is one of its fields.
		 */
		private static final long serialVersionUID = 1L;

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
