/*
 * A serializable channel record with an id, parent id, level, name and coupon flag. It can be
 * built from string-keyed maps one at a time or as a list, and its helpers look up a channel's
 * level by id from either Channel objects or raw maps.
 */
package com.galdemex.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道
 */
public class Channel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String parentId;
	private String level;
	private boolean hasCoupon;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public boolean isHasCoupon() {
		return hasCoupon;
	}
	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public static Channel fromMap(Map<String,Object> channelMap){
		Channel channel = new Channel();
		// Every value is cast to String, so a value of another type throws ClassCastException.
		// Boolean.valueOf gives true only for "true" in any letter case, and gives false for a
		// missing key.
		channel.setHasCoupon(Boolean.valueOf((String)channelMap.get("hasCoupon")));
		channel.setId((String)channelMap.get("id"));
		channel.setLevel((String)channelMap.get("level"));
		channel.setName((String)channelMap.get("name"));
		channel.setParentId((String)channelMap.get("parentId"));
		return channel;
	}
	public static List<Channel> fromMapList(ArrayList<Map<String, Object>> channelMapList) {
		List<Channel> channelList = new ArrayList<Channel>();
		for(Map<String,Object> channelMap : channelMapList){
			channelList.add(fromMap(channelMap));
		}
		return channelList;
	}
	
	public static String getLevelById(String id,List<Channel> channelList){
		String level = null;
		for(Channel channel : channelList){
			// The loop does not stop at a match, so with duplicate ids the last match's level
			// wins. When nothing matches it returns null, and a null id throws
			// NullPointerException.
			if(id.equals(channel.getId())){
				level = channel.getLevel();
			}
		}
		return level;
	}
	public static String getLevelById(String id, ArrayList<Map<String, Object>> channelMapList) {
		// Converts the whole map list before searching, so every entry is turned into a Channel
		// even when the first one matches.
		return getLevelById(id,Channel.fromMapList(channelMapList));
	}
}
