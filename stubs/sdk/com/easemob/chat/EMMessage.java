/*
 * Stand-in for the EaseMob chat SDK (not served by any registry): one text or file message, sent
 * to or received from the user of its conversation, with its time.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Direct { SEND, RECEIVE }

	public final Direct direct;

	private final String userName;
	private final String text;
	private final FileMessageBody body;
	private final long msgTime;

	private EMMessage(Direct direct, String userName, String text, FileMessageBody body, long msgTime) {
		this.direct = direct;
		this.userName = userName;
		this.text = text;
		this.body = body;
		this.msgTime = msgTime;
	}

	EMMessage(Direct direct, String userName, String text, FileMessageBody body) {
		this(direct, userName, text, body, System.currentTimeMillis());
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(Direct.SEND, to, text, null);
	}

	/** The recipient's copy of this sent message. */
	EMMessage receivedFrom(String from) {
		return new EMMessage(Direct.RECEIVE, from, text, body, msgTime);
	}

	/** The other side of the conversation. */
	public String getUserName() {
		return userName;
	}

	/** The text, or the file's name for a file message. */
	public String getText() {
		return text;
	}

	/** The file of a file message, null for a text. */
	public FileMessageBody getBody() {
		return body;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
