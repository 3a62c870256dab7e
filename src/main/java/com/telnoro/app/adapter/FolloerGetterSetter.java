/*
 * Carries one user shown in a follower or following list: id, name, image and a follow flag held
 * as a string.
 */
package com.telnoro.app.adapter;

public class FolloerGetterSetter {
	String userId = "";
	String userName = "";
	String isFollow = "";
	String image = "";

	public FolloerGetterSetter(String userId, String userName,
			String isFollow, String image) {
		this.userId = userId;
		this.userName = userName;
		this.isFollow = isFollow;
		this.image = image;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The only mutable field; FollowerFollowingAdapter stores "1" or "0" here as the follow state
	 * is toggled.
	 */
	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public String getUserName() {
		return userName;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public String getImage() {
		return image;
	}

}
