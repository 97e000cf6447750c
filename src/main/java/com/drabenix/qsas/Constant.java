/*
 * Shared string keys: pseudo-usernames for the new-friends, group and chat-room list items, an
 * account-removed flag, and message attribute names marking voice or video calls.
 */
package com.drabenix.qsas;

public class Constant {

	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	//群聊
	public static final String GROUP_USERNAME = "item_groups";
	//聊天室
    public static final String CHAT_ROOM = "item_chatroom";
	public static final String ACCOUNT_REMOVED = "account_removed";
	//语音通话
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    //视频通话
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
}
