package com.galdemex.ui.spinner;

import com.galdemex.logic.model.CityInfo;
import com.galdemex.logic.model.GaldemexTree;

/**
 * One row in a tree spinner: id and display name, optional root marker, the displayed level and
 * the level in the source tree.
 */
public class SpinnerInfo {
	private String id;
	private String name;
	private SpinnerType type;
	private SpinnerLevel level;
	/**
	 * Kept as a string and passed on unchanged from the tree or city it was built from.
	 */
	private String treeLevel; // 区域或频道所在的层级

	/**
	 * 初始化SpinnerInfo类信息.
	 */
	public SpinnerInfo() {
	}

	/**
	 * 通过XiangleTree初始化信息.
	 * 
	 * @param tree
	 */
	public SpinnerInfo(GaldemexTree tree) {
		// This constructor leaves type and level null, so such an entry is never treated as root
		// or as either displayed level.
		this.id = tree.getId();
		this.name = tree.getName();
		this.treeLevel = tree.getLevel();
	}

	/**
	 * 通过城市类初始化信息.
	 * 
	 * @param cityInfo
	 * @param type
	 */
	public SpinnerInfo(CityInfo cityInfo, SpinnerType type) {
		this.id = cityInfo.getId();
		this.name = cityInfo.getName();
		this.treeLevel = cityInfo.getLevel();
		this.type = type;
	}

	/**
	 * 通过XiangleTree 和层次初始化.
	 * 
	 * @param tree
	 * @param level
	 */
	public SpinnerInfo(GaldemexTree tree, SpinnerLevel level) {
		// Used for the parent entry in the second view, which keeps the tree's name without
		// indentation.
		this(tree);
		this.level = level;
	}

	public SpinnerInfo(String id, String name) {
		this(id, name, null, null, null);
	}

	public SpinnerInfo(String id, String name, SpinnerLevel level) {
		this(id, name, null, level, null);
	}

	/**
	 * 通过ID、名称、层次和所在层级初始化.
	 * 
	 * @param id
	 * @param name
	 * @param level
	 * @param treeLevel
	 */
	public SpinnerInfo(String id, String name, SpinnerLevel level, String treeLevel) {
		this(id, name, null, level, treeLevel);
	}

	public SpinnerInfo(String id, String name, SpinnerType type) {
		this(id, name, type, null, null);
	}

	public SpinnerInfo(String id, String name, SpinnerType type, SpinnerLevel level) {
		this(id, name, type, level, null);
	}
	
	/**
	 * 初始化SpinnerInfo信息.
	 * 
	 * @param id
	 * @param name
	 * @param type
	 * @param level
	 * @param treeLevel
	 */
	public SpinnerInfo(String id, String name, SpinnerType type, SpinnerLevel level, String treeLevel) {
		// Every other field constructor ends here; any argument not given is null.
		this.id = id;
		this.name = name;
		this.type = type;
		this.level = level;
		this.treeLevel = treeLevel;
	}

	/**
	 * 获取ID标识
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置ID标识
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取频道或区域名称.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置频道或区域名称.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取SpinnerType类型，用于标识是否是根目录.
	 * 
	 * @return
	 */
	public SpinnerType getType() {
		return type;
	}

	/**
	 * 设置SpinnerType类型.
	 * 
	 * @param type
	 */
	public void setType(SpinnerType type) {
		this.type = type;
	}

	/**
	 * 获取SpinnerLevel类型，用于标识模拟二层树结构.
	 * 
	 * @return
	 */
	public SpinnerLevel getLevel() {
		return level;
	}

	/**
	 * 设置SpinnerLevel类型.
	 * 
	 * @param level
	 */
	public void setLevel(SpinnerLevel level) {
		this.level = level;
	}

	/**
	 * 获取频道或区域所在层次.
	 * 
	 * @return
	 */
	public String getTreeLevel() {
		return treeLevel;
	}

	/**
	 * 设置频道或地区所在层次.
	 * 
	 * @param treeLevel
	 */
	public void setTreeLevel(String treeLevel) {
		this.treeLevel = treeLevel;
	}

	/**
	 * 子节点级别.
	 * 
	 */
	public enum SpinnerLevel {
		/**
		 * Marks which of the two views an entry belongs to; the same node may appear in both.
		 */
		LEVEL_ONE, LEVEL_TWO;
	}

	/**
	 * 目前作用：标识该信息是顶级类型.
	 * 
	 */
	public enum SpinnerType {
		/**
		 * Only the root entry carries a type; every other entry leaves it null.
		 */
		ROOT;
	}

}
