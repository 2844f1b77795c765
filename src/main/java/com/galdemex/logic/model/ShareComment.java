/*
 * Carries one comment as plain fields, all text except the two photo lists, with accessors that
 * store and return values as given.
 */
package com.galdemex.logic.model;

import java.util.List;

/**
 * 商户点评: commentPhotoPath 为缩略图, photo_big 为对应的大图
 */
public class ShareComment {

	private String commentId;
	private String userPhotoPath;
	private String name;
	private String time;
	private String content;
	private String level;
	private String cost;
	/**
	 * The two lists are meant to line up by position, a thumbnail at index i with its large image
	 * at index i of photo_big; the setters take each list as given and do not compare their sizes.
	 */
	private List<String> commentPhotoPath;
	private List<String> photo_big;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserPhotoPath() {
		return userPhotoPath;
	}

	public void setUserPhotoPath(String userPhotoPath) {
		this.userPhotoPath = userPhotoPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public List<String> getCommentPhotoPath() {
		return commentPhotoPath;
	}

	public void setCommentPhotoPath(List<String> commentPhotoPath) {
		// The list itself is stored, not a copy, so later changes the caller makes to it show
		// through the getter.
		this.commentPhotoPath = commentPhotoPath;
	}

	public List<String> getPhoto_big() {
		return photo_big;
	}

	public void setPhoto_big(List<String> photo_big) {
		this.photo_big = photo_big;
	}
}
