/*
 * Sends free text typed by the user to the server as an addFeedback action. init takes the shared
 * request queue. onClick checks that the text is not empty and calls onRequestFeedback, which
 * stores the JSON in mRequestData and queues a POST with this screen's two listeners. Every reply
 * that parses shows its returnMsg, and a code of 2 also clears the input. No connecting dialog is
 * shown here.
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
import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求
 */
public class NeedActivity extends BaseActivity implements View.OnClickListener{

	// 后退
	private View mBack;
	// 内容
	private EditText mNeedContent;
	// 提交
	private View mSubmit;
	
	// 请求队列
	private RequestQueue requestQueue;
	// 请求参数
	private JSONObject mRequestData;

	@Override
	public void loadView() {
		setContentView(R.layout.need_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.need_back);
		mNeedContent=(EditText)findViewById(R.id.need_content);
		mSubmit = findViewById(R.id.need_submit);	
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.need_back:
			finish();
			break;
		case R.id.need_submit:
			String content=mNeedContent.getText().toString();
			// There is no length or format check; whatever passes checkNull is sent as typed.
			if(CommHelper.checkNull(content)){
				CommHelper.showToastShort(this, "请输入反馈数据！");
				return;
			}
			onRequestFeedback(content);
			break;
		}
	}
	
	/**
	 * 请求数据
	 */
	private void onRequestFeedback(String content) {
		mRequestData = new JSONObject();
		try {		
			mRequestData.put("action", "addFeedback");
			mRequestData.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		Log.e("请求参数", mRequestData.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost",
				mSuccessListener, mErrorListener) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The wire form is the same as login: the JSON text goes in a single form field
				// named data, read from mRequestData when Volley builds the body.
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
			try {
				JSONObject resp = new JSONObject(response);
				// resp.toString writes out the parsed object again, so this log line appears only
				// if the reply parsed.
				Log.d("请求成功", resp.toString());
				String returnMsg = resp.getString("returnMsg");
				CommHelper.showToastShort(NeedActivity.this, returnMsg);
				// The text is cleared only on code 2, so a failed submission keeps it for another
				// try.
				if("2".equals(resp.getString("returnCode"))){
					mNeedContent.setText("");
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or that lacks returnMsg or returnCode, lands here and
				// shows the network toast.
				e.printStackTrace();
				CommHelper.showToastShort(NeedActivity.this, "网络异常，请稍后重试！");
			}
		}
	};

	/**
	 * POST请求，请求失败后的回调函数
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The toast is inside the null check, so a failure whose error or message is null
			// shows nothing to the user.
			if (error != null && error.getMessage() != null) {
				Log.e("Error.Response", error.getMessage());
				CommHelper.showToastShort(NeedActivity.this, "网络异常，请稍后重试！");
			}
		}
	};


}
