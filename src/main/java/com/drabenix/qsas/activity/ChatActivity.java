package com.drabenix.qsas.activity;

/**
 * 与一个聊天用户的会话
 */
public class ChatActivity extends BaseActivity {
}
