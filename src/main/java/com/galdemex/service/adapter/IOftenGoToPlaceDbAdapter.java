package com.galdemex.service.adapter;

import com.galdemex.logic.model.OftenGoToPlaces;

import java.util.List;

/**
 * addPlaces returns the stored row read back by name, and findPlacesByName returns null when no
 * place matches.
 */
public interface IOftenGoToPlaceDbAdapter {
	
	/**
	 * 修改常去地方
	 * @param places
	 */
	public void updatePlaces(OftenGoToPlaces places);
	
	/**
	 * 增加常去地方
	 * @param places
	 */
	public OftenGoToPlaces addPlaces(OftenGoToPlaces places);
	
	/**
	 * 删除常去地方
	 * @param id
	 */
	public void deletePlaces(int id);
	
	/**
	 * 通过名字查找地方
	 * @param name
	 * @return
	 */
	public OftenGoToPlaces findPlacesByName(String name);
	
	/**
	 * 查找所有的常去地方
	 * @return
	 */
	public List<OftenGoToPlaces> getAllPlaces();
}
