/*
 * City entries of the area tree plus static lookups: getCityByName and isValid search a list the
 * caller passes by exact name, getCityById searches the list saved in QApplication.savedValue, and
 * getCityNameList keeps only the city-level entries of a server list.
 */
package com.galdemex.logic.model;

import com.galdemex.QApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市. level 为城市在地区树中的级别(省 1, 市 2, 商圈 3, 子商圈 4), 即搜索参数 areaType.
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * The level is held as a string, and getCityNameList compares it with GaldemexTree.LEVEL_TWO
	 * by equals.
	 */
	private String level;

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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * 城市名是否在城市列表中
	 */
	public static boolean isValid(String name, List<CityInfo> cityList) {
		return getCityByName(name, cityList) != null;
	}

	/**
	 * 按城市名在列表中查找城市, 没有则返回null
	 */
	public static CityInfo getCityByName(String name, List<CityInfo> cityList) {
		for (CityInfo city : cityList) {
			// Exact, case-sensitive match; with duplicate names the first in list order is
			// returned.
			if (city.getName().equals(name)) {
				return city;
			}
		}
		return null;
	}

	/**
	 * 按城市Id在已保存的城市列表中查找城市, 没有则返回null
	 */
	public static CityInfo getCityById(String id) {
		for (CityInfo city : QApplication.savedValue.getCityList()) {
			// A null id argument never matches, so the search ends with null.
			if (city.getId().equals(id)) {
				return city;
			}
		}
		return null;
	}

	/**
	 * 从服务器返回的地区列表中取出城市(级别为2)的列表
	 */
	public static List<CityInfo> getCityNameList(List<CityInfo> cityInfoList) {
		List<CityInfo> cityList = new ArrayList<CityInfo>();
		for (CityInfo city : cityInfoList) {
			// Calling equals on the constant means entries with a null level are skipped rather
			// than throwing.
			if (GaldemexTree.LEVEL_TWO.equals(city.getLevel())) {
				cityList.add(city);
			}
		}
		return cityList;
	}
}
