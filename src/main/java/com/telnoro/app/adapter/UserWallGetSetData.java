/*
 * Holds one flyer record as strings plus an int position for UserWallAdapter rows. The constructor
 * sets every field, and only isFav, isFlag, favCount and userName can be changed later; the
 * adapter uses those setters to keep clicked state in the record.
 */
package com.telnoro.app.adapter;

//Getter Setter of User TelnoRo Data

public class UserWallGetSetData {

	/**
	 * The "" initialisers are always overwritten by the constructor, so a field is null only if
	 * null is passed.
	 */
	String userId = "";
	String userName = "";
	String userImage = "";
	String flyerId = "";
	String flyerImage = "";
	String flyerTitle = "";
	String flyerDesc = "";
	String flyerLoc = "";
	String flyerWebsite = "";
	String flyerDate = "";
	/**
	 * Kept as text; the adapter parses it with Integer.parseInt, so it must hold digits.
	 */
	String favCount = "";
	String comments = "";
	/**
	 * "0" means off; the adapter treats any other value as on.
	 */
	String isFav = "";
	String isFlag = "";
	int position;

	/**
	 * Takes fifteen positional arguments, fourteen of them Strings, so swapping two strings still
	 * compiles.
	 */
	public UserWallGetSetData(int position, String userId, String userName,
			String userImage, String flyerId, String flyerImage, String flyerTitle,
			String flyerDesc, String flyerLoc, String flyerWebsite,
			String flyerDate, String favCount, String comments,String isFav,String isFlag) {
		this.position = position;
		this.userId = userId;
		this.userName = userName;
		this.userImage = userImage;
		this.flyerId = flyerId;
		this.flyerImage = flyerImage;
		this.flyerTitle = flyerTitle;
		this.flyerDesc = flyerDesc;
		this.flyerLoc = flyerLoc;
		this.flyerWebsite = flyerWebsite;
		this.flyerDate = flyerDate;
		this.favCount = favCount;
		this.comments = comments;
		this.isFav = isFav;
		this.isFlag = isFlag;
	}
	
	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}
	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}
	public String getIsFav() {
		return isFav;
	}
	public String getIsFlag() {
		return isFlag;
	}
	public int getPosition() {
		return position;
	}
	public String getUserId() {
		return userId;
	}
	
	public String getComments() {
		return comments;
	}
	public String getFlyerId() {
		return flyerId;
	}
	public String getUserImage() {
		return userImage;
	}
	public String getFlyerImage() {
		return flyerImage;
	}
	public String getFlyerTitle() {
		return flyerTitle;
	}
	public String getFlyerDesc() {
		return flyerDesc;
	}
	public String getFlyerLoc() {
		return flyerLoc;
	}
	public String getFlyerWebsite() {
		return flyerWebsite;
	}
	public String getFlyerDate() {
		return flyerDate;
	}
	public String getFavCount() {
		return favCount;
	}
	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	

}
