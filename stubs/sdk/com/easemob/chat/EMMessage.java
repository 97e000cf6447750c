/*
 * Stand-in for the EaseMob chat SDK (not served by any registry): one text message, sent to or
 * received from the user of its conversation, with its time.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Direct { SEND, RECEIVE }

	public final Direct direct;

	private final String userName;
	private final String text;
	private final long msgTime = System.currentTimeMillis();

	EMMessage(Direct direct, String userName, String text) {
		this.direct = direct;
		this.userName = userName;
		this.text = text;
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(Direct.SEND, to, text);
	}

	/** The other side of the conversation. */
	public String getUserName() {
		return userName;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
