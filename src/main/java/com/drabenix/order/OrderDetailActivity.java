/*
 * Loads one order from the server and shows it. init reads the orderId and tomain extras and posts
 * a getOrderInfo action with the stored login id. On a reply with returnCode "2", setView fills
 * the header fields, the payment label, the delivery address and the goods list. Back, whether
 * from the button or the system key, hands off to IntentHelper.backIntent2Activity with
 * MainActivity when tomain is "ok", and otherwise just finishes the screen.
 */
package com.drabenix.order;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：下单后打开，extras orderId、tomain（"ok" 时返回主界面）
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private View mBack;
	private TextView mOrderCode;
	private TextView mOrderDate;
	private TextView mOrderState;
	private TextView mPayStyle;
	private TextView mTotalMoney;
	private TextView mAddrName;
	private TextView mAddrPhone;
	private TextView mAddrAddr;
	private ListView mList;

	private RequestQueue requestQueue;
	/**
	 * Kept in a field because getParams reads it when Volley builds the request body; each call to
	 * onRequestOrderInfo replaces it.
	 */
	private JSONObject mRequestData;
	private String tomain;

	@Override
	public void loadView() {
		setContentView(R.layout.order_detail);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.order_detail_back);
		mOrderCode = (TextView) findViewById(R.id.order_detail_order_code);
		mOrderDate = (TextView) findViewById(R.id.order_detail_order_date);
		mOrderState = (TextView) findViewById(R.id.order_detail_order_state);
		mPayStyle = (TextView) findViewById(R.id.order_detail_pay_style);
		mTotalMoney = (TextView) findViewById(R.id.order_detail_total_money);
		mAddrName = (TextView) findViewById(R.id.order_detail_addr_name);
		mAddrPhone = (TextView) findViewById(R.id.order_detail_addr_phone);
		mAddrAddr = (TextView) findViewById(R.id.order_detail_addr_addr);
		mList = (ListView) findViewById(R.id.order_detail_listview);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
		// getExtras must not be null: the screen has to be started with extras carrying orderId
		// and tomain.
		tomain = getIntent().getExtras().getString("tomain");
		onRequestOrderInfo(GlobalDataHelper.getInstance().get("login_id"),
				getIntent().getExtras().getString("orderId"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_detail_back) {
			// The button goes through onBackPressed, so both ways out follow tomain.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if ("ok".equals(tomain)) {
			IntentHelper.backIntent2Activity(this, MainActivity.class, null);
		} else {
			finish();
		}
	}

	private void setView(JSONObject data) {
		mOrderCode.setText(data.optString("orderCode"));
		mOrderDate.setText(data.optString("addtime"));
		mOrderState.setText(data.optString("state"));
		String payType = data.optString("payType");
		// payType codes 1, 2 and 3 map to fixed labels; any other value leaves the label as the
		// layout set it.
		if ("1".equals(payType)) {
			mPayStyle.setText("翼支付");
		} else if ("2".equals(payType)) {
			mPayStyle.setText("银联");
		} else if ("3".equals(payType)) {
			mPayStyle.setText("货到付款");
		}
		mTotalMoney.setText(data.optString("totalMoney"));
		// The reply must carry an address object. area and address are joined with no separator
		// between them.
		JSONObject addr = data.optJSONObject("address");
		mAddrName.setText(addr.optString("name"));
		mAddrPhone.setText(addr.optString("phone"));
		mAddrAddr.setText(addr.optString("area") + addr.optString("address"));
		mList.setAdapter(new OrderDetailAdapter(this, data.optJSONArray("goodsList")));
	}

	private void onRequestOrderInfo(String userid, String orderid) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getOrderInfo");
			mRequestData.put("userid", userid);
			mRequestData.put("orderid", orderid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						try {
							JSONObject resp = new JSONObject(response);
							// Only returnCode "2" renders the order. Other codes show returnMsg,
							// and malformed replies are only printed, leaving the fields empty.
							if ("2".equals(resp.getString("returnCode"))) {
								setView(resp.getJSONObject("data"));
							} else {
								CommHelper.showToastShort(OrderDetailActivity.this, resp.getString("returnMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						CommHelper.showToastShort(OrderDetailActivity.this, "网络异常，请稍后重试！");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", mRequestData.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}
}
