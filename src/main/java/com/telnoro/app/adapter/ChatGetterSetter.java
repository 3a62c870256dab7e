package com.telnoro.app.adapter;

/**
 * Value object for one chat message. The date is kept but not shown.
 */
public class ChatGetterSetter {
	String senderId;
	String senderName;
	String message;
	String date;

	public ChatGetterSetter(String senderId, String senderName,
			String message, String date) {
		this.senderId = senderId;
		this.senderName = senderName;
		this.message = message;
		this.date = date;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getMessage() {
		return message;
	}
}
