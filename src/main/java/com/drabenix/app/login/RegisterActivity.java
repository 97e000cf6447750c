/*
 * Registers a new user by phone number, verification code and password, and can ask the server to
 * send that code. Two separate flows share the queue taken in init. onRequestCodeData fills
 * mRequestData and uses mSuccessListener and mErrorListener. onRequestRegister fills mRegisterData
 * and uses the mRegister listeners, so the two payloads never overwrite each other. Both flows
 * show the connecting dialog and close it in their callbacks. A registration reply with code 2
 * saves the login data, taken from the reply and the typed fields, and moves to the main screen.
 */
package com.drabenix.app.login;

import android.text.Html;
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
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	// 后退
	private View   mBack;
	// 注册
	private View   mRegister;
	// 手机号码
	private EditText mPhone;
	// 验证码
	private EditText mCode;
	// 密码
	private EditText mPwd;
	// 获取验证码
	private View mCodeMsg;
	// 用户协议
	private TextView mRegisterAgrement;
	
	// 请求队列
	private RequestQueue requestQueue;
	// 请求参数
	private JSONObject mRequestData;
	/**
	 * This is kept apart from mRequestData, so a code request and a registration request in flight
	 * at the same time each send their own body.
	 */
	private JSONObject mRegisterData;
	
	@Override
	public void loadView() {
		setContentView(R.layout.register_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.register_back);
		mRegister = findViewById(R.id.register_register);
		mPhone = (EditText) findViewById(R.id.register_phone);
		mCode = (EditText) findViewById(R.id.register_code);
		mPwd = (EditText) findViewById(R.id.register_pwd);
		mCodeMsg = findViewById(R.id.register_code_msg);
		mRegisterAgrement= (TextView)findViewById(R.id.register_agrement);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mCodeMsg.setOnClickListener(this);
		mRegisterAgrement.setOnClickListener(this);
	}

	@Override
	public void init() {
		// fromHtml renders the text underlined; tapping it opens AgrementActivity through onClick.
		mRegisterAgrement.setText(Html.fromHtml("<u>注册表示你同意尊守《农帮帮用户协议》</u>"));
		requestQueue = APP.getInstance().getRequestQueue();	
        
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_code_msg:
			// The variable is named v_phone because all switch cases share one scope, and the
			// register case declares its own phone.
			String v_phone=mPhone.getText().toString();
			if(CommHelper.checkNull(v_phone)){
				CommHelper.showToastShort(this, "请输入手机号码！");
				return;
			}
		 	// This is the same whole-string check as login: eleven digits starting 13, 14, 15 or
		 	// 18.
		 	if(!(v_phone.matches("1[3548]\\d{9}"))){
		 		CommHelper.showToastShort(this, "请输入正确的手机号码！");
				return;
			}
		 	// Only the phone is needed here, not the code or password; the 1 is sent as the
		 	// request's type field.
		 	onRequestCodeData(1,v_phone);
			break;
		case R.id.register_register:
			String phone=mPhone.getText().toString();
			if(CommHelper.checkNull(phone)){
				CommHelper.showToastShort(this, "请输入手机号码！");
				return;
			}
		 	if(!(phone.matches("1[3548]\\d{9}"))){
		 		CommHelper.showToastShort(this, "请输入正确的手机号码！");
				return;
			}
			String code=mCode.getText().toString();
			// The code is checked only for emptiness; its format is left to the server.
			if(CommHelper.checkNull(code)){
				CommHelper.showToastShort(this, "请输入验证码！");
				return;
			}
	        String pwd=mPwd.getText().toString();
			if(CommHelper.checkNull(pwd)){
				CommHelper.showToastShort(this, "请输入密码！");
				return;
			}
			if(!(pwd.matches("\\w{6,18}"))){
				CommHelper.showToastShort(this, "请输入正确的密码！");
				return;
			}
			// This is reached only after phone, code and password all pass, checked in that order;
			// the first failing field shows its toast and stops.
			onRequestRegister(phone,code,pwd);
			break;
		case R.id.register_agrement:
			IntentHelper.startIntent2Activity(this, AgrementActivity.class);
			break;
		}
	}
	/**
	 * 请求注册
	 */
	private void onRequestRegister(String userName,String vercode,String userPass) {
		mRegisterData = new JSONObject();
		try {		
			mRegisterData.put("action", "reg");
			mRegisterData.put("userName", userName);
			mRegisterData.put("vercode", vercode);
			mRegisterData.put("userPass", userPass);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest registerRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost",
				mRegisterSuccessListener, mRegisterErrorListener) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// mRegisterData is read at send time and sent as the single form field data.
				params.put("data", mRegisterData.toString());
				return params;
			}
		};
		requestQueue.add(registerRequest);
	}

	/**
	 * POST请求，请求成功后的回调函数
	 */
	Response.Listener<String> mRegisterSuccessListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			dismissNetDialog();
			Log.d("请求成功", response);
			try {
				JSONObject resp = new JSONObject(response);
				String returnMsg = resp.getString("returnMsg");
				CommHelper.showToastShort(RegisterActivity.this, returnMsg);
				if("2".equals(resp.getString("returnCode"))){
					JSONObject user = new JSONObject(resp.getString("data"));
					String id=user.getString("id");
					String userName=user.getString("userName");
					// The phone and password saved are the typed values, read from the fields when
					// the reply arrives.
					String phone=mPhone.getText().toString();
					String pwd=mPwd.getText().toString();
					String userType=user.getString("userType");
					String easemobname=user.getString("easemobname");
					String userAvatar=user.getString("userAvatar");
					Log.d("请求成功", user.toString());
					CommHelper.saveLoginData(RegisterActivity.this, id, phone, pwd, userType,easemobname,userAvatar);
					IntentHelper.backIntent2Activity(RegisterActivity.this, MainActivity.class,null);
					Log.d("请求成功", user.toString());
				}
			} catch (JSONException e) {
				// A reply that does not parse is only printed to the log; unlike login, no network
				// toast follows, though returnMsg may already have been shown.
				e.printStackTrace();
			}
		}
	};

	/**
	 * POST请求，请求失败后的回调函数
	 */
	Response.ErrorListener mRegisterErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissNetDialog();
			// The toast sits inside the null check, so a failure without a message only closes the
			// dialog.
			if (error != null && error.getMessage() != null) {
				Log.e("Error.Response", error.getMessage());
				CommHelper.showToastShort(RegisterActivity.this, "网络异常，请稍后重试！");
			}
		}
	};
	
	/**
	 * 请求验证码
	 */
	private void onRequestCodeData(int type,String userName) {
		mRequestData = new JSONObject();
		try {		
			// type is added as an int, so it goes out as a JSON number, for example "type":1.
			mRequestData.put("type", type);
			mRequestData.put("action", "getVerCode");
			mRequestData.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		Log.e("请求参数", mRequestData.toString());
		// The dialog is shown while the code request runs; both code callbacks close it.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost",
				mSuccessListener, mErrorListener) {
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
				JSONObject resp = new JSONObject(response);
				String returnMsg = resp.getString("returnMsg");
				// Only the server message is shown; this reply changes no field or other state.
				CommHelper.showToastShort(RegisterActivity.this, returnMsg);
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
			if (error != null && error.getMessage() != null) {
				Log.e("Error.Response", error.getMessage());
				CommHelper.showToastShort(RegisterActivity.this, "网络异常，请稍后重试！");
			}
		}
	};

}
