/*
 * Runs the questions-and-answers screens against the API and the in-memory chat manager. Members
 * ask in a district through addMessage, chat messages are sent or received through EMChatManager,
 * and the tests check the thread list, the chat screen, notifications, call logging and file
 * downloads. The chat manager is one shared instance, and as the tests log accounts in and out of
 * the app, its chat user follows. So one device can show both sides of the same conversation.
 * open() is the usual way in; openThread() then taps the first thread and builds the chat from the
 * intent it starts, and rows() renders that chat as text.
 */
package com.drabenix.qsas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.app.login.FindPWDActivity;
import com.drabenix.app.util.TimeHelper;
import com.drabenix.main.MainActivity;
import com.drabenix.qsas.activity.ChatActivity;
import com.drabenix.qsas.activity.QuAndAnsAcitivity;
import com.drabenix.qsas.activity.ShowNormalFileActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.example.nongbangbang1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class QsasTest extends JobTest {

	/**
	 * EXPERT is the chat name that the plus button opens a chat with, and EXPERT_NICK is the name
	 * the list and the chat header show for it.
	 */
	private static final String EXPERT = "nongbb10002", EXPERT_NICK = "高新区农技专家";
	/**
	 * One manager instance serves every test, and the conversations it holds stay in memory, kept
	 * apart for each chat user.
	 */
	private final EMChatManager chat = EMChatManager.getInstance();

	/**
	 * Posts a question for the member in a district; the tests then find that district's expert as
	 * a row of the thread list.
	 */
	private void ask(JSONObject user, String district) throws Exception {
		api(new JSONObject().put("action", "addMessage").put("userid", user.getString("id")).put("address", district));
	}

	/** The questions screen with its first list loaded. */
	private QuAndAnsAcitivity open() throws Exception {
		QuAndAnsAcitivity a = Robolectric.buildActivity(QuAndAnsAcitivity.class).setup().get();
		// setup returns while the first list is still loading behind a dialog; once the latest
		// dialog is hidden, the list rows are in place.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static String text(ListView lv, int row, int id) {
		// Builds a new row view from the adapter instead of reading a child view, so rows outside
		// the visible area can be checked too.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** Taps the first thread of the questions screen and opens the chat it starts. */
	private ChatActivity openThread(QuAndAnsAcitivity a) throws Exception {
		((ListView) a.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// The thread tap starts the chat for a result, possibly later, so the test waits for it;
		// the chat activity is then built from that same intent, since nothing else launches it.
		until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(ChatActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
	}

	private void send(ChatActivity c, String text) {
		((TextView) c.findViewById(R.id.et_sendmessage)).setText(text);
		c.findViewById(R.id.btn_send).performClick();
	}

	/** The chat's rows, each after ">" when sent or "<" when received. */
	private static String rows(ChatActivity c) {
		ListView lv = c.findViewById(R.id.list);
		String s = "";
		for (int i = 0; i < lv.getCount(); i++) {
			// View type 0 is a sent message with the ">" prefix, and any other type is received
			// with "<"; two sent rows and one received give ">a >b <c" once the leading space is
			// trimmed.
			s += (lv.getAdapter().getItemViewType(i) == 0 ? " >" : " <") + text(lv, i, R.id.tv_chatcontent);
		}
		return s.trim();
	}

	private String lastTime(String user) {
		// Formats the time of the last message the way the list's time column shows it, so a row's
		// time can be compared as text.
		return TimeHelper.getDate(3, new Date(chat.getConversation(user).getLastMessage().getMsgTime()));
	}

	@Test
	public void memberSeesThreadsByLastChatAndDeletesOne() throws Exception {
		JSONObject me = login("13700000001", "123456");
		ask(me, "高新区");
		ask(me, "经开区");// 服务端最新的在前
		// Gives the expert thread a last message, so its row has a time to compare.
		chat.sendMessage(EMMessage.createTxtSendMessage("请问", EXPERT));
		QuAndAnsAcitivity a = open();
		ListView lv = a.findViewById(R.id.listView1);
		assertEquals(2, lv.getCount());
		assertEquals(EXPERT_NICK, text(lv, 0, R.id.tv_name));
		assertEquals(lastTime(EXPERT), text(lv, 0, R.id.tv_uptime));
		// Long-pressing row 0 while it is the expert thread opens the delete menu for that thread.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		Thread.sleep(2000);// 列表至多 2 秒刷新一次
		// A reply from another chat name moves that thread above the expert's while the menu is
		// still open.
		chat.receiveMessage(RuntimeEnvironment.getApplication(), "nongbb10003", "经开区回复");// 删除前它排到了最前
		until(() -> "经开区农技专家".equals(text(lv, 0, R.id.tv_name)));
		// The menu's first item deletes the thread long-pressed earlier, not whatever is at row 0
		// now: the one left afterwards is the other district's expert.
		menu.clickOnItem(0);
		untilToast("消息会话已删除");
		assertEquals(1, lv.getCount());
		assertEquals("经开区农技专家", text(lv, 0, R.id.tv_name));
	}

	@Test
	public void plusAsksExpertAndChatReturnRefreshes() throws Exception {
		// A new member who has asked nothing, so the list starts empty and the plus button is the
		// only way in.
		member("13500000081");
		QuAndAnsAcitivity a = open();
		ListView lv = a.findViewById(R.id.listView1);
		assertEquals(0, lv.getCount());
		a.findViewById(R.id.iv_add).performClick();
		until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChatActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(EXPERT, started.intent.getStringExtra("userId"));
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, started.intent).setup().get();
		assertEquals(EXPERT_NICK, ((TextView) c.findViewById(R.id.name)).getText().toString());
		ListView msgs = c.findViewById(R.id.list);
		c.findViewById(R.id.btn_send).performClick();
		assertEquals(0, msgs.getCount());// 空消息不发送
		((TextView) c.findViewById(R.id.et_sendmessage)).setText("叶子发黄");
		c.findViewById(R.id.btn_send).performClick();
		assertEquals(1, msgs.getCount());
		assertEquals("叶子发黄", text(msgs, 0, R.id.tv_chatcontent));
		// Sending a message clears the input field.
		assertEquals("", ((TextView) c.findViewById(R.id.et_sendmessage)).getText().toString());
		c.finish();
		// Hands the chat's result back to the questions screen, which makes it reload the list.
		shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), null);
		// The list now shows the expert thread that the plus button opened.
		until(() -> lv.getCount() == 1);
		assertEquals(lastTime(EXPERT), text(lv, 0, R.id.tv_uptime));
	}

	@Test
	public void expertHasNoPlusAndSeesAskerThread() throws Exception {
		JSONObject asker = member("13500000082");
		ask(asker, "高新区");
		login("13900000001", "123456");
		// The expert writes to the chat name from the asker's member record, which gives the
		// asker's thread a last message.
		chat.sendMessage(EMMessage.createTxtSendMessage("您好", asker.getString("easemobname")));
		QuAndAnsAcitivity a = open();
		ListView lv = a.findViewById(R.id.listView1);
		assertEquals(View.GONE, a.findViewById(R.id.iv_add).getVisibility());
		// In the expert's list, the asker's row is named by the member's phone number, not by a
		// nickname.
		assertEquals("13500000082", text(lv, 0, R.id.tv_name));
		assertEquals(lastTime(asker.getString("easemobname")), text(lv, 0, R.id.tv_uptime));
	}

	@Test
	public void memberLoggedInBySmsCodeAsks() throws Exception {
		// Registers with a password, then logs in with an SMS code on the find-password screen
		// instead.
		ask(register("13500000084", "abc123"), "高新区");
		FindPWDActivity find = Robolectric.buildActivity(FindPWDActivity.class).setup().get();
		String code = smsCode(find, R.id.find_pwd_phone, "13500000084", R.id.find_pwd_code_msg);
		((EditText) find.findViewById(R.id.find_pwd_code)).setText(code);
		find.findViewById(R.id.find_pwd_find).performClick();
		untilToast("验证成功");
		QuAndAnsAcitivity a = open();
		// After the code login the plus button is shown, and the expert thread for the district is
		// listed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_add).getVisibility());
		assertEquals(EXPERT_NICK, text(a.findViewById(R.id.listView1), 0, R.id.tv_name));
	}

	@Test
	public void incomingMessageNotifiesAndRefreshesOpenList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ask(login("13700000001", "123456"), "高新区");
		QuAndAnsAcitivity a = open();
		ListView lv = a.findViewById(R.id.listView1);
		assertEquals(1, lv.getCount());
		Thread.sleep(2000);// 列表至多 2 秒刷新一次
		// A message from the expert while the list is open updates that row's time without
		// reopening the screen.
		chat.receiveMessage(app, EXPERT, "请拍张照片");
		until(() -> lastTime(EXPERT).equals(text(lv, 0, R.id.tv_uptime)));
		chat.receiveMessage(app, "nongbb10003", "经开区回复");// 点开通知前第二位发来
		// Runs the broadcast and notification work posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two arrivals leave one active notification, the later one in place of the first; tapping
		// it opens the chat with the second sender, which holds only that received text.
		assertEquals(1, nm.getActiveNotifications().length);
		Intent it = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		assertEquals("<经开区回复", rows(c));
	}

	@Test
	public void memberAndExpertExchangeOnOnePhoneAndArrivalsShowAtOnce() throws Exception {
		ask(login("13700000001", "123456"), "高新区");
		ChatActivity c = openThread(open());
		// The member sends two texts; each send also files the text in the expert's conversations
		// as received from the member.
		send(c, "叶子发黄");
		send(c, "有虫眼");
		c.finish();
		// Exiting through the main screen also logs the chat user out before the expert logs in on
		// the same device.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.my_exit).performClick();
		login("13900000001", "123456");
		c = openThread(open());
		// On the expert's side, both of the member's texts are received rows.
		assertEquals("<叶子发黄 <有虫眼", rows(c));
		send(c, "喷吡虫啉");
		c.finish();
		// Logs the member back in without an exit; the chat side switches to the member's
		// conversations.
		login("13700000001", "123456");
		c = openThread(open());
		assertEquals(">叶子发黄 >有虫眼 <喷吡虫啉", rows(c));
		chat.receiveMessage(RuntimeEnvironment.getApplication(), EXPERT, "三天一次");
		shadowOf(Looper.getMainLooper()).idle();
		// A message that arrives while the chat is open shows up once the main looper idles, with
		// no reopen.
		assertEquals(">叶子发黄 >有虫眼 <喷吡虫啉 <三天一次", rows(c));
	}

	@Test
	public void incomingCallLoggedOnlyWhileLoggedIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		chat.receiveCall(app, EXPERT, "voice");
		shadowOf(Looper.getMainLooper()).idle();
		// With nobody logged in, a call broadcast leaves nothing under the CallReceiver tag.
		assertTrue(ShadowLog.getLogsForTag("CallReceiver").isEmpty());
		member("13500000083");
		chat.receiveCall(app, EXPERT, "video");
		shadowOf(Looper.getMainLooper()).idle();
		// Once logged in, the video call writes one entry.
		assertEquals(1, ShadowLog.getLogsForTag("CallReceiver").size());
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.my_exit).performClick();
		chat.receiveCall(app, EXPERT, "voice");
		shadowOf(Looper.getMainLooper()).idle();
		// After the exit the count stays at one: the third call is ignored.
		assertEquals(1, ShadowLog.getLogsForTag("CallReceiver").size());
	}

	/** The file row's tap, and the download it starts. */
	private ShowNormalFileActivity download(ChatActivity c, int row, String name) {
		ListView lv = c.findViewById(R.id.list);
		assertEquals(name, text(lv, row, R.id.tv_file_name));
		lv.performItemClick(null, row, 0);
		// The row tap starts the file screen with startActivity; the file screen is built from
		// that intent, since nothing else launches it.
		return Robolectric.buildActivity(ShowNormalFileActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
	}

	@Test
	public void fileRowDownloadsAndOpensTheFileOrDeletesItOnFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ask(login("13700000001", "123456"), "高新区");
		ChatActivity c = openThread(open());
		// A received file is saved in the app's files directory under the last segment of its URL,
		// so these two become 1.png and 9.png.
		chat.receiveFile(app, EXPERT, "http://203.0.113.1/pic/sort/1.png");
		chat.receiveFile(app, EXPERT, "http://203.0.113.1/upload/9.png");
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(app.getFilesDir(), "1.png"), partial = new File(app.getFilesDir(), "9.png");
		ShowNormalFileActivity ok = download(c, 0, "1.png");
		// On success the file screen finishes itself and starts a viewer on the saved file.
		until(ok::isFinishing);
		Intent view = shadowOf(ok).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertTrue(file.length() > 0);
		// Progress can reach 100 only when the download reports a content length, because progress
		// is a percentage of it.
		assertEquals(100, ((ProgressBar) ok.findViewById(R.id.progressBar)).getProgress());
		// An empty file already at the failing download's path shows that a failed download
		// removes what is on disk.
		new FileOutputStream(partial).close();
		ShowNormalFileActivity bad = download(c, 1, "9.png");
		// The toast carries the status code and message that the download reports when the answer
		// is not 200.
		untilToast("下载文件失败：404 Not Found");
		assertFalse(partial.exists());
		assertTrue(bad.isFinishing());
	}
}
