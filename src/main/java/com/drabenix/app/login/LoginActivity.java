/*
 * Collects a phone number and password, checks them on the device, and posts them as a login
 * action; a successful reply saves the user's data and opens the main screen. Views are looked up
 * in findViewsById before setListeners makes this activity their click handler, and init takes the
 * request queue that onRequestLogin uses. onClick runs the checks and calls onRequestLogin, which
 * builds mRequestData and queues a POST. The success and error listeners both close the connecting
 * dialog.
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
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 后退
	private View   mBack;
	// 注册
	private View   mRegister;
	// 手机号码
	private EditText mPhone;
	// 密码
	private EditText mPwd;
	// 忘记密码
	private View   mForgetPwd;
	// 登录
	private View   mLogin;
	
	// 请求队列
	private RequestQueue requestQueue;
	// 请求参数
	private JSONObject mRequestData;
	@Override
	public void loadView() {
		setContentView(R.layout.login_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.login_back);
		mRegister = findViewById(R.id.login_register);
		mPhone = (EditText) findViewById(R.id.login_phone);
		mPwd = (EditText) findViewById(R.id.login_pwd);
		mForgetPwd = findViewById(R.id.login_forget_pwd);
		mLogin = findViewById(R.id.login_login);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mLogin.setOnClickListener(this);
	}

	@Override
	public void init() {
		// The queue comes from the application object, and NeedActivity and RegisterActivity take
		// it the same way, so their requests share one queue.
		requestQueue = APP.getInstance().getRequestQueue();
		
	}
	
	/**
     * 用户点击了后退按钮
     */
    @Override
    public void onBackPressed() {
        // Back does not just finish this screen; it shows the same exit prompt as the back view in
        // onClick.
        CommHelper.showShutDownApp(this);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_back:
			CommHelper.showShutDownApp(this);
			break;
		case R.id.login_register:
			IntentHelper.startIntent2Activity(this, RegisterActivity.class);
			break;
		case R.id.login_forget_pwd:
			IntentHelper.startIntent2Activity(this, FindPWDActivity.class);
			break;
		case R.id.login_login:
			String phone=mPhone.getText().toString();
			// Emptiness is tested first so the user gets its own prompt before the format check.
			if(CommHelper.checkNull(phone)){
				CommHelper.showToastShort(this, "请输入手机号码！");
				return;
			}
		 	// matches needs the whole string to fit: eleven digits, a leading 1, then 3, 5, 4 or
		 	// 8. For example 13812345678 passes, while 12812345678 and the ten-digit 1381234567
		 	// fail.
		 	if(!(phone.matches("1[3548]\\d{9}"))){
		 		CommHelper.showToastShort(this, "请输入正确的手机号码！");
				return;
			}
			String pwd=mPwd.getText().toString();
		 	if(CommHelper.checkNull(pwd)){
		 		CommHelper.showToastShort(this, "请输入密码！");
				return;
			}
		 	// The password must be 6 to 18 word characters (letters, digits, underscore); abc12
		 	// fails as too short and abc 123 fails on the space.
		 	if(!(pwd.matches("\\w{6,18}"))){
		 		CommHelper.showToastShort(this, "请输入正确的密码！");
				return;
			}
		 	// This line is reached only when all four checks pass; each failure returns after its
		 	// toast, so no request is sent.
		 	onRequestLogin(phone,pwd);
			break;
		}
	}
	/**
	 * 请求数据
	 */
	private void onRequestLogin(String userName,String userPass) {
		// A new object is made on each call. It is kept in a field because getParams reads
		// mRequestData when Volley builds the body, not when the request is created.
		mRequestData = new JSONObject();
		try {		
			mRequestData.put("action", "login");
			mRequestData.put("userName", userName);
			mRequestData.put("userPass", userPass);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		// The dialog is kept in the inherited mNetDialog so that either callback can close it with
		// dismissNetDialog.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost",
				mSuccessListener, mErrorListener) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The server gets the JSON text as one form field named data, for example
				// data={"action":"login","userName":"13812345678","userPass":"..."}.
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
			// The dialog is closed first, so it goes away whatever the reply holds.
			dismissNetDialog();

			Log.d("请求成功", response);

			try {
				JSONObject resp = new JSONObject(response);
				// getString throws JSONException when a key is missing, so a reply without
				// returnMsg or returnCode ends in the catch below with the network toast.
				String returnMsg = resp.getString("returnMsg");
				CommHelper.showToastShort(LoginActivity.this, returnMsg);
				// Only code 2 logs the user in; the returnMsg toast has already been shown for any
				// code.
				if("2".equals(resp.getString("returnCode"))){
					JSONObject user = new JSONObject(resp.getString("data"));
					String id=user.getString("id");
					String phone=user.getString("userName");
					// The saved password is the one typed in the field, not a value from the
					// reply.
					String pwd=mPwd.getText().toString();
					String userType=user.getString("userType");
					String easemobname=user.getString("easemobname");
					String userAvatar=user.getString("userAvatar");
					CommHelper.saveLoginData(LoginActivity.this, id, phone, pwd, userType,easemobname,userAvatar);
					IntentHelper.startIntent2Activity(LoginActivity.this, MainActivity.class);
					// finish removes the login screen after MainActivity is started.
					finish();
					Log.d("请求成功11", user.toString());
				}else if("13".equals(resp.getString("returnCode"))){
					// On code 13 both inputs are cleared; other codes leave them as typed.
					mPhone.setText("");
					mPwd.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommHelper.showToastShort(LoginActivity.this, "网络异常，请稍后重试！");
			}
		}
	};

	/**
	 * POST请求，请求失败后的回调函数
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Logging is guarded because getMessage can be null, but the toast is shown for every
			// failure.
			dismissNetDialog();
			if (error != null && error.getMessage() != null) {
				Log.e("Error.Response", error.getMessage());
			}
			CommHelper.showToastShort(LoginActivity.this, "网络异常，请稍后重试！");
		}
	};
}
