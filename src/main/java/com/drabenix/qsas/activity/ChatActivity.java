/*
 * Shows one conversation with the chat user named in the userId extra and lets the user send text
 * to that user. The message list comes from the chat library's conversation and is re-read by
 * refresh after each send, on each resume, and whenever the new-message broadcast arrives; the
 * receiver is registered only between onResume and onPause. MessageAdapter reads the messages
 * field directly, so refresh must replace the field before notifying. Tapping a message that has a
 * body opens ShowNormalFileActivity with that body.
 */
package com.drabenix.qsas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenix.app.util.TimeHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.example.nongbangbang1.R;

import java.util.Date;
import java.util.List;

/**
 * 与一个聊天用户的会话：extras userId（对方聊天名）、userName（标题）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private EditText mEditTextContent;
	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private MessageAdapter adapter = new MessageAdapter();

	/** 显示期间，新消息到达即刷新 */
	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat1);
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("userName"));
		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		messages = conversation.getAllMessages();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 返回后会话列表刷新
		setResult(RESULT_OK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.drabenix.qsas.newmsg");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// This registration must stay paired with unregisterReceiver in onPause, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(newMsgReceiver, filter);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMsgReceiver);
	}

	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the last message so the newest one stays in view.
		listView.setSelection(messages.size() - 1);
	}

	/** 点击文件消息：下载并打开 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a body are ignored. position indexes messages directly, since the list has
		// no header rows.
		FileMessageBody body = messages.get(position).getBody();
		if (body != null) {
			startActivity(new Intent(this, ShowNormalFileActivity.class).putExtra("msgbody", body));
		}
	}

	@Override
	public void onClick(View v) {
		String content = mEditTextContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			return;// 空消息不发送
		}
		// The field is cleared and the list refreshed right after the message is handed to the
		// manager, without waiting for delivery.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
		mEditTextContent.setText("");
		refresh();
	}

	private class MessageAdapter extends BaseAdapter {

		/** 各类型的行：发出的文字、收到的文字、文件 */
		private final int[] rows = { R.layout.row_sent_message, R.layout.row_received_message, R.layout.row_received_file };

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return rows.length;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = messages.get(position);
			// A message with a body uses row type 2. Otherwise the direction's ordinal indexes
			// rows, so the direction enum's order must match the first two layouts.
			return message.getBody() != null ? 2 : message.direct.ordinal();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			int type = getItemViewType(position);
			if (convertView == null) {
				// ListView recycles views per view type, so a reused row always has the layout of
				// this position's type, and the ids looked up below exist in it.
				convertView = getLayoutInflater().inflate(rows[type], parent, false);
			}
			((TextView) convertView.findViewById(type == 2 ? R.id.tv_file_name : R.id.tv_chatcontent))
					.setText(message.getText());
			((TextView) convertView.findViewById(R.id.timestamp)).setText(TimeHelper.getDate(3,
					new Date(message.getMsgTime())));
			return convertView;
		}
	}
}
