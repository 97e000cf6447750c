/*
 * Stand-in for the EaseMob chat SDK (not served by any registry): keeps the conversations in
 * memory.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack callback) {
		callback.onError(-1, "not available");
	}
}
