/*
 * Holds one comment's values as strings that are set once by the constructor and read back through
 * getters. With no setters, an instance does not change after it is built.
 */
package com.telnoro.app.adapter;

public class CommentsGetSet {
	/**
	 * These empty-string defaults are always overwritten by the constructor, so a null argument
	 * leaves its field null.
	 */
	String commentId = "";
	String userName = "";
	String commentTitle = "";
	String date = "";
	String image = "";
	String userId = "";
	String flyerId = "";

	public CommentsGetSet(String commentId, String userName,
			String commentTitle, String date, String image, String userId,
			String flyerId) {
		this.commentId = commentId;
		this.userName = userName;
		this.commentTitle = commentTitle;
		this.date = date;
		this.image = image;
		this.userId = userId;
		this.flyerId = flyerId;
	}

	public String getFlyerId() {
		return flyerId;
	}

	public String getUserName() {
		return userName;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}

	public String getUserId() {
		return userId;
	}

}
