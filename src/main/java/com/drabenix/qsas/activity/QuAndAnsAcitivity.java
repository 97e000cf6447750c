/*
 * Lists the signed-in user's question-and-answer conversations and opens or deletes them through
 * POST requests to one server endpoint. Every request builds a JSON object with an "action" key,
 * sends it as the form field "data", and acts only when the reply's returnCode is "2". The list
 * response is turned into row maps. Each row takes its time from the last message of the matching
 * chat conversation, then rows are sorted newest first and the adapter is notified. Tapping a row,
 * or adding a new question, fetches the conversation partner and starts ChatActivity. When the
 * chat returns OK, or a new-message broadcast arrives while the screen is resumed, the list is
 * fetched again.
 */
package com.drabenix.qsas.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.qsas.QASAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.example.nongbangbang1.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuAndAnsAcitivity extends com.drabenix.app.widget.BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView mListView;

	private TextView mTitle;

	private ImageView mAddButton;

	private QASAdapter mAdapter;

	/**
	 * Parsed from the stored login type: 1 means an ordinary member, which is also the default
	 * when the type is missing, and 2 hides the add button.
	 */
	private int UserType;

	/**
	 * Shared by every request builder and replaced on each call; each builder copies it into a
	 * final string before queuing, so a later request does not change the body of one already
	 * queued.
	 */
	private JSONObject mRequestData;

	private RequestQueue requestQueue;

	/**
	 * Formats a message time in milliseconds as month-day and hour:minute, for example "03-14
	 * 09:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());

	private HasNewMsgReceiver mReceiver = new HasNewMsgReceiver();

	/**
	 * The adapter's backing list; it is changed in place and must be followed by
	 * notifyDataSetChanged so the ListView redraws.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	public void loadView() {
		setContentView(R.layout.activity_qsas);
	}

	@Override
	public void findViewsById() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mAddButton = (ImageView) findViewById(R.id.iv_add);
		mListView = (ListView)findViewById(R.id.listView1);
	}

	@Override
	public void setListeners() {

		mTitle.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void init() {

		PreferenceUtils.init(this);
		// The adapter has to wrap the list before any response fills it, since responses only
		// mutate this same list object.
		mAdapter = new QASAdapter(getLayoutInflater(), list);
		mListView.setAdapter(mAdapter);

		String userType = GlobalDataHelper.getInstance().get("login_userType ");
		if (CommHelper.checkNull(userType)) {
			userType = "1";// 如果用户类型为空则默认为普通会员
		}

		UserType = Integer.parseInt(userType);
		requestQueue = APP.getInstance().getRequestQueue();
		if (UserType == 2) {
			mAddButton.setVisibility(View.GONE);
		}

		// parseJson2List reads allConversations, so it has to be assigned before the list response
		// is parsed.
		RequsetList(GlobalDataHelper.getInstance().get("login_id"));
		allConversations = EMChatManager.getInstance().getAllConversations();
	}

	/**
	 * Asks the server to create a new question from sender to receiver; on success the returned
	 * messageid goes straight into RequsetMessageInfo, so one tap on add ends with the chat screen
	 * opening.
	 */
	private void RequsetAddMessage(String sender, String receiver) {

		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "addMessage");

			// Null or empty ids are left out of the JSON instead of being sent as empty values.
			if (!CommHelper.checkNull(sender)) {

				mRequestData.put("userid", sender);
			}

			if (!CommHelper.checkNull(receiver)) {

				mRequestData.put("address", receiver);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();

		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10/Interface/apppost",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.e("sss", response);
						try {
							JSONObject resp = new JSONObject(response);
							String returnCode = resp.getString("returnCode");

							if ("2".equals(returnCode)) {
								String messageid = resp
										.getJSONObject("data").getString(
												"messageid");
								RequsetMessageInfo(messageid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommHelper
									.showToastLong(QuAndAnsAcitivity.this, "网络异常，请稍后重试！");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						// A toast is shown only when the error has a message; an error without one
						// just dismisses the dialog.
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper
									.showToastLong(QuAndAnsAcitivity.this, "网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.iv_add:
			// The stored district is sent as the new question's address, with a fixed fallback
			// district when none is saved.
			String District = PreferenceUtils.getString("District", "高新区");
			RequsetAddMessage(GlobalDataHelper.getInstance().get("login_id"),
					District);
			break;
		}

	}

	/**
	 * Rebuilds the list from the server array: the list is cleared first, so each response
	 * replaces the rows instead of appending to them. A row whose JSON is missing a required key
	 * is skipped, and the other rows are still added.
	 */
	private void parseJson2List(JSONArray array) {
		list.clear();
		if (array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject jsonObject = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("MessageId", jsonObject.getString("id"));
					map.put("UserId", jsonObject.getString("userID"));
					map.put("Name", jsonObject.getString("nickname"));
					map.put("addtime", jsonObject.getString("addtime"));
					String timeString = null;
					long timeLong = 0;
					Set<String> keySet = allConversations.keySet();
					for (String string : keySet) {
						Log.e("sss", string);
					}
					int chat_id;
					// Members look up their chat by the contact's id and other user types by the
					// asker's id, because each side chats with the other party.
					if ("1".equals(GlobalDataHelper.getInstance().get(
							"login_userType "))) {
						chat_id = jsonObject.optInt("contactID");// 用户视角这里以contactId为id，尚无专家时为0
					} else {
						chat_id = Integer.parseInt(jsonObject
								.getString("userID"));// 专家视角这里以userID为id
					}
					Log.e("sss", "id = " + chat_id);
					// The conversation key adds 10000 to the id; for example contactID 25 becomes
					// "nongbb10025", and a row with no expert yet (0) becomes "nongbb10000".
					if (keySet.contains("nongbb" + (chat_id + 10000))) {

						EMMessage lastMessage = allConversations.get(
								"nongbb" + (chat_id + 10000)).getLastMessage();
						if (lastMessage != null) {
							timeLong = lastMessage.getMsgTime();
							timeString = mDateFormat.format(timeLong);
						}
					}

					// With no conversation or no last message, the server's addtime is kept and
					// time stays "0".
					if (timeString != null)
						map.put("addtime", timeString);
					// Stored as text only so sortDataArray can order the rows.
					map.put("time", timeLong + "");
					list.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从服务端获取数据
	 */

	private void RequsetList(String sender) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getMessageList");
			if (!CommHelper.checkNull(sender)) {
				mRequestData.put("userid", sender);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();

		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10/Interface/apppost",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.e("sss", response);
						try {
							JSONObject resp = new JSONObject(response);
							String returnCode = resp.getString("returnCode");

							if ("2".equals(returnCode)) {
								JSONArray array = resp.getJSONArray("data");
								parseJson2List(array);
								// Sorting happens after parsing and before notifying, so the
								// ListView never draws the unsorted order.
								sortDataArray();
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper
									.showToastLong(QuAndAnsAcitivity.this, "网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);

	}

	/**
	 * 请求会话信息，成功后打开聊天界面
	 */
	private void RequsetMessageInfo(String messageid) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getMessageInfo");
			if (!CommHelper.checkNull(GlobalDataHelper.getInstance()
					.get("login_id"))) {
				mRequestData.put("userid", GlobalDataHelper.getInstance()
						.get("login_id"));
			}
			if (!CommHelper.checkNull(messageid)) {
				mRequestData.put("messageid", messageid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();

		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10/Interface/apppost",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.e("sss", response);
						try {
							JSONObject resp = new JSONObject(response);
							String returnCode = resp.getString("returnCode");

							if ("2".equals(returnCode)) {
								JSONObject json = resp.getJSONObject("data");
								String username;
								String nikename;

								// Members read the "contact" object and other user types read
								// "user", matching the chat_id choice in parseJson2List.
								if ("1".equals(GlobalDataHelper.getInstance()
										.get("login_userType "))) {
									// 普通用户登录
									nikename = json.getJSONObject("contact")
											.getString("nickname");
									username = json.getJSONObject("contact")
											.getString("username");
								} else {
									username = json.getJSONObject("user")
											.getString("username");
									nikename = json.getJSONObject("user")
											.getString("nickname");
								}

								Intent intent = new Intent(
										QuAndAnsAcitivity.this,
										ChatActivity.class);
								intent.putExtra("userId", username);
								intent.putExtra("userName", nikename);

								// Uses the same request code 100000 that onActivityResult checks
								// before it refreshes the list.
								startActivityForResult(intent, 100000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper
									.showToastLong(QuAndAnsAcitivity.this, "网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes list directly, which holds because the adapter shows this same
		// list.
		RequsetMessageInfo(list.get(position).get("MessageId"));

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// 长按时记下会话，刷新重排后删的仍是这一条
		final String messageid = list.get(position).get("MessageId");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] strArray = { "删除" };
		builder.setItems(strArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequsetDeleteMessage(messageid);
			}
		}).create().show();

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**
	 * Deletes a conversation on the server and, on success, removes its row locally instead of
	 * fetching the list again.
	 */
	private void RequsetDeleteMessage(final String messageid) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "messageDel");
			if (!CommHelper.checkNull(GlobalDataHelper.getInstance()
					.get("login_id"))) {
				mRequestData.put("userid", GlobalDataHelper.getInstance()
						.get("login_id"));
			}
			if (!CommHelper.checkNull(messageid)) {
				mRequestData.put("messageid", messageid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();

		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10/Interface/apppost",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.e("sss", response);
						try {
							JSONObject resp = new JSONObject(response);
							String returnCode = resp.getString("returnCode");

							if ("2".equals(returnCode)) {

								Toast.makeText(QuAndAnsAcitivity.this, "消息会话已删除",
										Toast.LENGTH_SHORT).show();

								// Only the first row with a matching id is removed, and the loop
								// stops there.
								for (int i = 0; i < list.size(); i++) {
									if (messageid.equals(list.get(i).get("MessageId"))) {
										list.remove(i);
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper
									.showToastLong(QuAndAnsAcitivity.this, "网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * Orders rows by comparing the "time" strings in reverse, so a row timed "1700000000000" comes
	 * before one timed "0", and rows without a chat message end up last.
	 */
	private void sortDataArray() {
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> o1, Map<String, String> o2) {
				return (o2.get("time")).compareTo(o1.get("time"));
			}
		});
	}

	/**
	 * Chat conversations keyed by the "nongbb" name built in parseJson2List, used only to find
	 * each row's last message time.
	 */
	private Hashtable<String, EMConversation> allConversations;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * 更新列表
		 */
		if (requestCode == 100000 && resultCode == RESULT_OK) {
			UpdateList(GlobalDataHelper.getInstance().get("login_id"));
		}
	}

	// 只要此界面停留就注册广播
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.drabenix.qsas.newmsg");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Paired with the unregister in onPause; unregistering a receiver that was never
		// registered throws, so the two must stay in matching lifecycle callbacks.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Same request as RequsetList but without the progress dialog, so refreshes triggered by chat
	 * results and broadcasts stay silent.
	 */
	private void UpdateList(String sender) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getMessageList");
			if (!CommHelper.checkNull(sender)) {
				mRequestData.put("userid", sender);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10/Interface/apppost",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("sss", response);
						try {
							JSONObject resp = new JSONObject(response);
							String returnCode = resp.getString("returnCode");

							if ("2".equals(returnCode)) {
								JSONArray array = resp.getJSONArray("data");
								parseJson2List(array);
								sortDataArray();
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper
									.showToastLong(QuAndAnsAcitivity.this, "网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);

	}

	/**
	 * Time of the last refresh, starting when the activity is created, so a broadcast within 2
	 * seconds of creation is ignored.
	 */
	private long time = new Date().getTime();

	// 新消息广播：两次刷新之间至少间隔2秒
	private class HasNewMsgReceiver extends BroadcastReceiver {

		/**
		 * For example, with the last refresh at 10000 ms, a broadcast at 11500 is dropped and one
		 * at 12300 refreshes and moves the mark to 12300.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			long nowTime = new Date().getTime();
			if (nowTime - time >= 2000) {
				UpdateList(GlobalDataHelper.getInstance().get("login_id"));
				time = nowTime;
			}
		}

	}

}
