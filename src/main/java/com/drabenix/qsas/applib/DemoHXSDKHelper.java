/*
 * Reports chat login state: the user counts as logged in whenever the chat manager has a current
 * user.
 */
package com.drabenix.qsas.applib;

import com.easemob.chat.EMChatManager;

/**
 * 聊天服务的登录状态
 */
public class DemoHXSDKHelper {

	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
