/*
 * Resets a password by phone number. The user first asks for a verification code, which posts
 * action "getVerCode" with type 2. They then submit the code and phone, which posts action
 * "findPwd". Each request builds a fresh mRequestData that getParams reads when Volley sends it.
 * On return code "2" the user's id and phone are saved as login data and AccountActivity opens.
 * The server's returnMsg is shown as a toast for every parsed reply.
 */
package com.drabenix.app.login;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWDActivity extends BaseActivity implements View.OnClickListener {
	private View mBack;
	private EditText mPhone;
	private EditText mCode;
	private View mCodeMsg;
	private View mUpdate;
	private JSONObject mRequestData;
	private RequestQueue requestQueue;
	
	@Override
	public void loadView() {
		setContentView(R.layout.findpwd_activity);
	}

	@Override
	public void findViewsById() {
		mBack=findViewById(R.id.find_pwd_back);
		mPhone=(EditText) findViewById(R.id.find_pwd_phone);
		mCode=(EditText) findViewById(R.id.find_pwd_code);
		mCodeMsg=findViewById(R.id.find_pwd_code_msg);
		mUpdate=findViewById(R.id.find_pwd_find);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mCodeMsg.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_back:
			this.finish();
			break;
		case R.id.find_pwd_code_msg:
			String v_phone = mPhone.getText().toString();
			if(CommHelper.checkNull(v_phone)){
				CommHelper.showToastShort(this, "请输入手机号码！");
			}else if(!v_phone.matches("1[3548]\\d{9}")){
				CommHelper.showToastShort(this, "请输入正确的手机号码！");
			}else{
				onRequestCodeData(2,v_phone);
			}
			break;
		case R.id.find_pwd_find:
			String phone = mPhone.getText().toString();
			if(CommHelper.checkNull(phone)){
				CommHelper.showToastShort(this, "请输入手机号码！");
			}else if(!phone.matches("1[3548]\\d{9}")){
				CommHelper.showToastShort(this, "请输入正确的手机号码！");
			}else{
				// The code isn't checked here. An empty field is sent as an empty string, and the
				// server's returnMsg reports the result.
				String code = mCode.getText().toString();
				onRequestFindPWD(code,phone);
			}
			break;
		default:
			break;
		}
	}
	// 找回密码
	private void onRequestFindPWD(String vercode,String userName) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "findPwd");
			mRequestData.put("vercode", vercode);
			mRequestData.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.d("请求成功", response);
						try {
							JSONObject resp = new JSONObject(response);
							// The message is shown before the return code is checked. If the reply
							// has no returnMsg, getString throws and none of the success handling
							// below runs.
							String returnMsg = resp
									.getString("returnMsg");
							CommHelper.showToastShort(FindPWDActivity.this, returnMsg);
							String returnCode = resp.getString("returnCode");
							if ("2".equals(returnCode)) { // 成功
								// getString returns a string for both a nested object and a JSON
								// text value, so either form of "data" parses here.
								JSONObject user = new JSONObject(resp.getString("data"));
								String id = user.getString("id");
								String phone = user.getString("userName");
								// Only the id and phone number are saved; the remaining four
								// arguments are passed as empty strings.
								CommHelper.saveLoginData(FindPWDActivity.this, id, phone,"","","","");
								IntentHelper.startIntent2Activity(FindPWDActivity.this, AccountActivity.class);
								Log.d("请求成功", user.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						// An error with no message closes the dialog without telling the user
						// anything.
						if (null != error && null != error.getMessage()) {
							Log.e("Error.Response", error.getMessage());
							CommHelper.showToastShort(FindPWDActivity.this,
									"网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", mRequestData.toString());
				return params;
			}
		};
		// 加入请求队列
		requestQueue.add(postRequest);
	}

	// 获取验证码
		private void onRequestCodeData(int type,String userName) {
			mRequestData = new JSONObject();
			try {
				// type is stored as a number, not a string, in the JSON body.
				mRequestData.put("type",  type);
				mRequestData.put("action", "getVerCode");
				mRequestData.put("userName",userName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("请求参数", mRequestData.toString());
			mNetDialog = DialogHelper.createNetConectingDialog(this, false);
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.1/Interface/apppost", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissNetDialog();
							Log.d("请求成功", response);
							try {
								JSONObject resp = new JSONObject(response);
								String returnMsg = resp
										.getString("returnMsg");
								// Only the server's message is shown, and no state changes, so the
								// code button can be pressed again at once.
								CommHelper.showToastShort(FindPWDActivity.this, returnMsg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissNetDialog();
							if (null != error && null != error.getMessage()) {
								Log.e("Error.Response", error.getMessage());
								CommHelper.showToastShort(FindPWDActivity.this,
										"网络异常，请稍后重试！");
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", mRequestData.toString());
					return params;
				}
			};
			// 加入请求队列
			requestQueue.add(postRequest);
		}
}
