/*
 * Stand-in for the EaseMob chat SDK (not served by any registry): one chat message.
 */
package com.easemob.chat;

public class EMMessage {

	private long msgTime = System.currentTimeMillis();

	public long getMsgTime() {
		return msgTime;
	}
}
