/*
 * Password-change screen: it shows the logged-in phone number from the memory cache, checks the
 * two entered passwords and posts an updatePwd request on the shared Volley queue. BaseActivity
 * calls loadView, findViewsById, setListeners and init in that order, so the views exist before
 * init fills in the phone. The result comes back through mSuccessListener or mErrorListener, and
 * both first close the progress dialog opened before sending.
 */
package com.drabenix.app.login;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	// 后退
	private View mBack;
	// 手机号码
	private TextView mPhone;
	// 新密码
	private EditText mPwd;
	// 确认新密码
	private EditText mPwd1;
	// 修改
	private View mUpdate;

	// 请求队列
	private RequestQueue requestQueue;
	// 请求参数
	private JSONObject mRequestData;

	@Override
	public void loadView() {
		setContentView(R.layout.account_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.account_back);
		mPhone = (TextView) findViewById(R.id.account_phone);
		mPwd = (EditText) findViewById(R.id.account_pwd);
		mPwd1 = (EditText) findViewById(R.id.account_pwd1);
		mUpdate = findViewById(R.id.account_update);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
	}

	@Override
	public void init() {
		mPhone.setText(GlobalDataHelper.getInstance().get("login_phone"));
		requestQueue = APP.getInstance().getRequestQueue();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.account_back:
			finish();
			break;
		case R.id.account_update:
			String pwd = mPwd.getText().toString();
			if (CommHelper.checkNull(pwd)) {
				CommHelper.showToastShort(this, "请输入新密码！");
				return;
			}
			String pwd1 = mPwd1.getText().toString();
			if (CommHelper.checkNull(pwd1)) {
				CommHelper.showToastShort(this, "请再次输入新密码！");
				return;
			}
			// Checks run in order and stop at the first failure: both fields non-blank, then the
			// first must be 6 to 18 word characters (letters, digits, underscore), then both must
			// be equal; e.g. "abc12" fails at 5 characters, "abc_123" passes; only pwd is
			// pattern-checked, but the equality check makes pwd1 match it too.
			if (!(pwd.matches("\\w{6,18}"))) {
				CommHelper.showToastShort(this, "请输入正确的密码！");
				return;
			}
			if (!pwd.equals(pwd1)) {
				CommHelper.showToastShort(this, "两次输入的密码不一致！");
				return;
			}
			// The user id is the memory-cache value written at login by CommHelper.saveLoginData.
			onRequestUpdatePwd(GlobalDataHelper.getInstance().get("login_id"), pwd);
			break;
		}
	}

	/**
	 * 请求修改密码
	 */
	private void onRequestUpdatePwd(String userid, String userPass) {
		// Kept in a field rather than a local because the anonymous request reads it later in
		// getParams, when Volley builds the body; each call replaces it.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "updatePwd");
			mRequestData.put("userid", userid);
			mRequestData.put("userPass", userPass);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stored in the base-class field so dismissNetDialog, called from the callbacks and from
		// onDestroy, can close it.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost",
				mSuccessListener, mErrorListener) {
			// Volley sends this map form-encoded, so the whole JSON object travels as one field
			// named data.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", mRequestData.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * POST请求，请求成功后的回调函数
	 */
	Response.Listener<String> mSuccessListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			dismissNetDialog();
			Log.d("请求成功", response);
			try {
				// The message is read before the code, so a reply without returnMsg throws here
				// and shows nothing; a body that is not JSON is likewise only printed and leaves
				// the screen open; the screen closes only when returnCode is "2".
				JSONObject resp = new JSONObject(response);
				CommHelper.showToastShort(AccountActivity.this, resp.getString("returnMsg"));
				if ("2".equals(resp.getString("returnCode"))) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * POST请求，请求失败后的回调函数
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissNetDialog();
			// The toast appears only when the error carries a message; an error without one just
			// closes the dialog.
			if (error != null && error.getMessage() != null) {
				Log.e("Error.Response", error.getMessage());
				CommHelper.showToastShort(AccountActivity.this, "网络异常，请稍后重试！");
			}
		}
	};
}
