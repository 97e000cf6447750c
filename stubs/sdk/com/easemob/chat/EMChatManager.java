/*
 * Stand-in for the EaseMob chat SDK (not served by any registry): the logged-in chat user, every
 * user's conversations kept in memory over logout and login (keyed by the other user's chat name),
 * sending, which also files the message as received with its recipient, the entry points of the
 * service for a message, a file or a call arriving from the other side, and file download over HTTP.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** Each chat user's conversations, by that user's name. */
	private final Map<String, Hashtable<String, EMConversation>> users = new HashMap<String, Hashtable<String, EMConversation>>();

	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Logs the chat user in; the conversations shown are that user's from now on. */
	public synchronized void login(String userName) {
		currentUser = userName;
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** The logged-in chat user, null when nobody is. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> all = users.get(user);
		if (all == null) {
			all = new Hashtable<String, EMConversation>();
			users.put(user, all);
		}
		return all;
	}

	/** The logged-in user's conversation with that user, made when there is none yet. */
	public synchronized EMConversation getConversation(String userName) {
		return conversation(currentUser, userName);
	}

	private EMConversation conversation(String user, String with) {
		Hashtable<String, EMConversation> all = conversationsOf(user);
		EMConversation c = all.get(with);
		if (c == null) {
			c = new EMConversation();
			all.put(with, c);
		}
		return c;
	}

	/** Files the message with its recipient in the sender's conversations, and as received in the recipient's. */
	private synchronized void deliver(String from, EMMessage message) {
		conversation(from, message.getUserName()).addMessage(message);
		conversation(message.getUserName(), from).addMessage(message.receivedFrom(from));
	}

	public void sendMessage(EMMessage message) {
		deliver(currentUser, message);
	}

	/** The service's entry point: a text message from the other side reaches the app on that context. */
	public void receiveMessage(Context context, String from, String text) {
		receive(context, from, new EMMessage(EMMessage.Direct.SEND, currentUser, text, null));
	}

	/** The service's entry point: a file from the other side, to be downloaded into the app's own storage. */
	public void receiveFile(Context context, String from, String remoteUrl) {
		String name = remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
		receive(context, from, new EMMessage(EMMessage.Direct.SEND, currentUser, name,
				new FileMessageBody(remoteUrl, new File(context.getFilesDir(), name).getPath(), null)));
	}

	private void receive(Context context, String from, EMMessage message) {
		deliver(from, message);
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
