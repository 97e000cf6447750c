/*
 * Builds the order confirmation screen. init reads a type and a goods array from the launching
 * intent, lists the goods through SubmitOrderAdapter, shows the summed total and asks the server
 * for the user's address list to preselect an address. The address and pay-style screens leave
 * their choices in GlobalDataHelper under "return" and "returnPayType", and onResume applies them.
 * Submitting posts an addOrder request and, on returnCode "2", opens OrderDetailActivity with the
 * new order id. Both requests post the JSON held in mRequestData as one form field named data.
 */
package com.drabenix.goods;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.login.AddrActivity;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.app.widget.ComListView;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.order.OrderDetailActivity;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity implements
		View.OnClickListener {
	
	private RequestQueue requestQueue;
	/**
	 * JSON body of the most recent request, rebuilt by onRequestOrder or onRequestAddrData and
	 * read back by their getParams overrides.
	 */
	private JSONObject mRequestData;

	private TextView mName;
	private TextView mPhone;
	private TextView mAddr;
	private View mPayStyle;
	private TextView mPayStyleText;
	private TextView mTotalPrice;
	private View mSubmit;
	private View mBack;
	private ComListView mList;
	/**
	 * Add-address panel shown while no address is known; every place that changes it sets
	 * mAddAddress1 to the opposite visibility.
	 */
	public  View mAddAddress;
	private View mAddAddress1;

	/**
	 * Goods rows from the goodsData extra, each read for id, price and amount; the first row's
	 * address object is also read in init.
	 */
	private JSONArray data;
	private SubmitOrderAdapter mAdapter;
	/**
	 * Pay style code "1", "2" or "3": init sets "1", and onResume replaces it from returnPayType.
	 */
	private String mPayType;
	/**
	 * Id of the chosen delivery address, set from the server list or the address screen;
	 * submission is refused while CommHelper.checkNull reports it null.
	 */
	private String addressid;
	/**
	 * Launch mode from the intent: "1" finishes on back and sends tomain ok, "2" goes back to
	 * GoodsDetailActivity and sends tomain notok.
	 */
	private String type;
	
	@Override
	public void loadView() {
		setContentView(R.layout.submit_order);
	}

	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.submit_order_1_back);
		mName = (TextView) this.findViewById(R.id.submit_order_1_name);
		mPhone = (TextView) this.findViewById(R.id.submit_order_1_phone);
		mAddr = (TextView) this.findViewById(R.id.submit_order_1_addr);
		mPayStyle = this.findViewById(R.id.submit_order_1_pay_style);
		mPayStyleText = (TextView) this.findViewById(R.id.submit_order_1_pay_style_text);
		mTotalPrice = (TextView) this.findViewById(R.id.submit_order_1_total_num);
		mSubmit = this.findViewById(R.id.submit_order_1_btn);
		mList = (ComListView) this.findViewById(R.id.submit_order_1_listview);
		mAddAddress = this.findViewById(R.id.submit_order_1_address_add);
		mAddAddress1 = this.findViewById(R.id.submit_order_1_address_add_1);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mPayStyle.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mAddAddress.setOnClickListener(this);
		mAddAddress1.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
		type = getIntent().getExtras().getString("type");
		try {
			// If goodsData does not parse, the exception is only printed and data keeps its
			// previous value.
			data = new JSONArray(getIntent().getExtras().getString("goodsData"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAdapter = new SubmitOrderAdapter(this, this.data);
		mList.setAdapter(mAdapter);
		setTotalPrice(data);
		// Only the first row's address object picks the starting panel; the address reply
		// requested below can switch it again through setView.
		JSONObject json = this.data.optJSONObject(0).optJSONObject("address");
		if(json!=null&&json.length()!=0){
			mAddAddress.setVisibility(View.GONE);
			mAddAddress1.setVisibility(View.VISIBLE);
		}else{
			mAddAddress.setVisibility(View.VISIBLE);
			mAddAddress1.setVisibility(View.GONE);
		}
		mPayType = "1";
		// The reply arrives later on the listener and, if it holds addresses, overwrites addressid
		// and the name, phone and address fields with the first one.
		onRequestAddrData(GlobalDataHelper.getInstance()
				.get("login_id"));//请求地址
	}
	
	/**
	 * Sums price times amount over every row, counting a missing price or amount as 0, and shows
	 * two decimals; rows {price 12.5, amount 2} and {price 3, amount 1} give 25 + 3 = 28.00.
	 */
	private void setTotalPrice(JSONArray json){
		double money = 0;
		for(int i = 0;i<json.length();i++){
			money = money+json.optJSONObject(i).optDouble("price", 0)*json.optJSONObject(i).optInt("amount");
		}
		mTotalPrice.setText(String.format("%.2f", money));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_order_1_back:
			if("1".equals(type)){
				this.finish();
			}else if("2".equals(type)){
				IntentHelper.backIntent2Activity(this, GoodsDetailActivity.class, null);
			}
			break;
		case R.id.submit_order_1_btn:
			String loginId = GlobalDataHelper.getInstance()
					.get("login_id");
			// No address has been chosen yet, so a toast is shown and nothing is sent.
			if(CommHelper.checkNull(addressid)){
				CommHelper.showToastShort(this, "\u60a8\u8fd8\u672a\u9009\u62e9\u6536\u8d27\u5730\u5740\uff01");
				return;
			}
			onRequestOrder(this.type,loginId,this.mPayType,this.addressid,this.data);//去请求下单接口
			break;
		case R.id.submit_order_1_address_add:
			//跳转地址管理
			GlobalDataHelper.getInstance().put("only", "1");
			IntentHelper.startIntent2Activity(this, AddrActivity.class);
			break;
			case R.id.submit_order_1_address_add_1:
				//跳转地址管理
				GlobalDataHelper.getInstance().put("only", "2");
				IntentHelper.startIntent2Activity(this, AddrActivity.class);
				break;
		case R.id.submit_order_1_pay_style:
			//选择支付方式
			Bundle bundle = new Bundle();
			// Maps the shown label back to its code so PayStyleActivity gets the current choice as
			// type; trimming removes the two trailing spaces onResume appends, and an unmatched
			// label sends no type.
			String vv_type = mPayStyleText.getText().toString().trim();
			if("\u7ffc\u652f\u4ed8".equals(vv_type)){
				bundle.putString("type", "1");
			}else if("\u94f6\u8054".equals(vv_type)){
				bundle.putString("type", "2");
			}else if("\u8d27\u5230\u4ed8\u6b3e".equals(vv_type)){
				bundle.putString("type", "3");
			}
			IntentHelper.startIntent2Activity(this, PayStyleActivity.class,
					bundle);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if("1".equals(type)){
			this.finish();
		}else if("2".equals(type)){
			IntentHelper.backIntent2Activity(this, GoodsDetailActivity.class, null);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs each time the screen returns to the front, so choices other screens stored in
		// GlobalDataHelper are applied here.
		super.onResume();
			//判断是否有地址返回
		if (GlobalDataHelper.getInstance().containKey("return")) {
			JSONObject v_data = null;
			try {
				v_data = new JSONObject(GlobalDataHelper.getInstance().get("return"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.addressid = v_data.optString("id");
			mAddAddress.setVisibility(View.GONE);
			mAddAddress1.setVisibility(View.VISIBLE);
			mName.setText(v_data.optString("name"));
			mPhone.setText(v_data.optString("phone"));
			mAddr.setText(v_data.optString("area")+""+v_data.optString("address"));
			// Removing the key keeps a later resume from reapplying the same address.
			GlobalDataHelper.getInstance().clear("return");
		}
		// returnPayType is not removed, so the stored code and its label are applied again on
		// every resume.
		if (GlobalDataHelper.getInstance().containKey("returnPayType")) {
			this.mPayType = GlobalDataHelper.getInstance().get("returnPayType");
			if("1".equals(mPayType)){
				this.mPayStyleText.setText("\u7ffc\u652f\u4ed8  ");
			}else if("2".equals(mPayType)){
				this.mPayStyleText.setText("\u94f6\u8054  ");
			}else if("3".equals(mPayType)){
				this.mPayStyleText.setText("\u8d27\u5230\u4ed8\u6b3e  ");
			}
		}
	}
	
	/**
	 * Builds the addOrder body, shows a progress dialog and queues a POST; after the reply parses,
	 * its returnMsg is toasted, and returnCode "2" passes the new order id to OrderDetailActivity.
	 */
	private void onRequestOrder(String type,String userid,String payType,String addressid,JSONArray data){
		mRequestData = new JSONObject();
		// 构建参数
		try {
			mRequestData.put("action", "addOrder");
			mRequestData.put("type", type);
			mRequestData.put("userid", userid);
			mRequestData.put("payType", payType);
			mRequestData.put("addressid", addressid);
			JSONArray goodsList = new JSONArray();
			// Only id and amount of each row are sent; price is not, so the total shown on screen
			// is not part of the request.
			for(int i = 0;i<data.length();i++){
				JSONObject json = new JSONObject();
				json.put("id", data.optJSONObject(i).optString("id"));
				json.put("amount", data.optJSONObject(i).optString("amount"));
				goodsList.put(json);
			}
			mRequestData.put("goodsList", goodsList);
			mRequestData.put("nettype", GlobalDataHelper.getInstance()
					.get("app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("\u8bf7\u6c42\u53c2\u6570", mRequestData.toString());
		// The dialog is dismissed at the start of both the success and the error listener.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.d("\u8bf7\u6c42\u6210\u529f", response);
						try {
							JSONObject resp = new JSONObject(response);
							String returnMsg = resp
									.getString("returnMsg");
							CommHelper.showToastShort(SubmitOrderActivity.this, returnMsg);
							if ("2".equals(resp.getString("returnCode"))) {
								//下单成功
								Bundle bundle = new Bundle();
								bundle.putString("orderId", resp.getJSONObject("data").optString("id"));
								// tomain is "ok" for type "1" and "notok" for type "2"; any other
								// type leaves it unset.
								if("1".equals(type)){
									bundle.putString("tomain", "ok");
								}else if("2".equals(type)){
									bundle.putString("tomain", "notok");
								}
								IntentHelper.startIntent2Activity(SubmitOrderActivity.this, OrderDetailActivity.class, bundle);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						// An error without a message only dismisses the dialog, with no log or
						// toast.
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper.showToastShort(SubmitOrderActivity.this,
									"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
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
		requestQueue.add(postRequest);
	}

	/**
	 * Fetches the user's saved addresses with getAddressList; on returnCode "2" setView toggles
	 * the panels, and a non-empty list has its first entry selected.
	 */
	private void onRequestAddrData(String userid) {
		mRequestData = new JSONObject();
		// 构建参数
		try {
			mRequestData.put("action", "getAddressList");
			mRequestData.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("\u8bf7\u6c42\u53c2\u6570", mRequestData.toString());
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.d("\u8bf7\u6c42\u6210\u529f", response);
						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.optJSONArray("data");
								if(setView(array)){
									// The first listed address becomes the selection; area and
									// address are joined with no separator for display.
									addressid = array.optJSONObject(0).optString("id");
									String name = array.optJSONObject(0).optString("name");
									String phone = array.optJSONObject(0).optString("phone");
									String area = array.optJSONObject(0).optString("area")+array.optJSONObject(0).optString("address");
									mName.setText(name);
									mPhone.setText(phone);
									mAddr.setText(area);
									
									Log.d("\u8bf7\u6c42\u6210\u529f", array.toString());
								}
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
							CommHelper.showToastShort(SubmitOrderActivity.this,
									"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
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
		requestQueue.add(postRequest);
	}

	/**
	 * Shows the add-address panel and returns false for a null or empty list; otherwise shows the
	 * filled panel and returns true so the caller fills it in.
	 */
	private boolean setView(JSONArray data){
		boolean flag = false;
		if (data == null || data.length() == 0) {
			mAddAddress.setVisibility(View.VISIBLE);
			mAddAddress1.setVisibility(View.GONE);
		}else{
			mAddAddress.setVisibility(View.GONE);
			mAddAddress1.setVisibility(View.VISIBLE);
			flag = true;
		}
		return flag;
	}
}
