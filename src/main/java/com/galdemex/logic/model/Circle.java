/*
 * A circle node in the GaldemexTree hierarchy that can find its city. A level-four circle takes
 * its city id from its parent's parent id, and any other circle uses its own parent id.
 */
package com.galdemex.logic.model;

import java.util.List;

/**
 * 商圈
 */
public class Circle extends GaldemexTree {

	public Circle(String name) {
		this.setName(name);
	}

	public Circle() {

	}

	public static CityInfo getCityByCircleId(Circle circle, List<Circle> circleList) {
		String cityId = circle.getParentId();
		if (LEVEL_FOUR.equals(circle.getLevel())) {
			GaldemexTree parent = getParent(circle, circleList);
			cityId = parent.getParentId();
		}
		CityInfo city = CityInfo.getCityById(cityId);
		return city;
	}

 
	@Override
	public int describeContents() {
		return CIRCLE;
	}

}
