/*
 * Stand-in for the EaseMob chat SDK (not served by any registry): the logged-in chat user, the
 * conversations kept in memory (keyed by the other user's chat name), sending, the entry points of
 * the service for a message or a call arriving from the other side, and file download over HTTP.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Logs the chat user in; the conversations in memory are that user's from now on. */
	public synchronized void login(String userName) {
		conversations.clear();
		currentUser = userName;
	}

	public synchronized void logout() {
		conversations.clear();
		currentUser = null;
	}

	/** The logged-in chat user, null when nobody is. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with that user, made when there is none yet. */
	public synchronized EMConversation getConversation(String userName) {
		EMConversation c = conversations.get(userName);
		if (c == null) {
			c = new EMConversation();
			conversations.put(userName, c);
		}
		return c;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getUserName()).addMessage(message);
	}

	/** The service's entry point: a text message from the other side reaches the app on that context. */
	public void receiveMessage(Context context, String from, String text) {
		getConversation(from).addMessage(new EMMessage(EMMessage.Direct.RECEIVE, from, text));
		context.sendBroadcast(new Intent("com.drabenix.qsas.newmsg").addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("from", from).setPackage(context.getPackageName()));
	}

	/** The service's entry point: a voice or video call from the other side rings the app. */
	public void receiveCall(Context context, String from, String type) {
		context.sendBroadcast(new Intent("com.easemob.chat.call").putExtra("from", from).putExtra("type", type)
				.setPackage(context.getPackageName()));
	}

	/** Downloads remoteUrl to localPath on a thread of its own, reporting progress in percent. */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						callback.onError(code, code + " " + conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLengthLong(), done = 0;
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localPath)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								callback.onProgress((int) (done * 100 / total), "");
							}
						}
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.toString());
				}
			}
		}.start();
	}
}
