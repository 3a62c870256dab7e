package com.telnoro.app.adapter;

/**
 * Value object for one activity, message or user-search row. postId and time are "" where a row
 * has none.
 */
public class ActivityMsgGetSet {
	String userId;
	String postId;
	String userName;
	String message;
	String time;
	String image;

	public ActivityMsgGetSet(String userId, String postId, String userName,
			String message, String time, String image) {
		this.userId = userId;
		this.postId = postId;
		this.userName = userName;
		this.message = message;
		this.time = time;
		this.image = image;
	}

	public String getUserId() {
		return userId;
	}

	public String getPostId() {
		return postId;
	}

	public String getUserName() {
		return userName;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public String getImage() {
		return image;
	}
}
