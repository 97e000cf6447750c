/*
 * Screen for adding a shipping address or editing an existing one, chosen by the cached "type"
 * value: "1" edits the address JSON cached under "data", anything else adds. The region tree is
 * read once from the bundled area.json; the area dialog shows province, city and district wheels
 * whose contents cascade through onChanged, and its confirm button writes the three names into the
 * area field. Saving checks the four fields and posts addAddress or editAddress on the shared
 * Volley queue, closing the screen when the server answers returnCode "2".
 */
package com.drabenix.app.login;

import android.app.Dialog;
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
import com.drabenix.area.OnWheelChangedListener;
import com.drabenix.area.StringWheelAdapter;
import com.drabenix.area.WheelView;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增（type 2）或编辑（type 1，data 为该条地址）收货地址，地区在三个滚轮上选择
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private View mBack;
	private View mFinish;
	private EditText mName;
	private EditText mPhone;
	private TextView mArea;
	private EditText mAddr;
	private String mType;
	/**
	 * Server id of the address being edited; stays null when adding.
	 */
	private String mId;
	// 省、当前省的市、当前市的区
	private JSONArray mProvinces, mCities, mDistricts;
	private WheelView mProvince, mCity, mDistrict;
	private RequestQueue requestQueue;
	private JSONObject mRequestData;

	@Override
	public void loadView() {
		setContentView(R.layout.add_addr_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.add_addr_back);
		mFinish = findViewById(R.id.add_addr_finish);
		mName = (EditText) findViewById(R.id.add_addr_name);
		mPhone = (EditText) findViewById(R.id.add_addr_phone);
		mArea = (TextView) findViewById(R.id.add_addr_choose_addr);
		mAddr = (EditText) findViewById(R.id.add_addr_addr);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mFinish.setOnClickListener(this);
		mArea.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
		mType = GlobalDataHelper.getInstance().getString("type");
		try {
			// A Scanner with the "\\A" (start of input) delimiter returns the whole asset as one
			// token; any failure here or while reading the edit data is only printed.
			mProvinces = new JSONArray(new Scanner(getAssets().open("area.json"), "UTF-8").useDelimiter("\\A").next());
			if ("1".equals(mType)) {
				// optString returns an empty string for missing keys, so absent fields leave their
				// inputs empty.
				JSONObject data = new JSONObject(GlobalDataHelper.getInstance().getString("data"));
				mId = data.optString("id");
				mName.setText(data.optString("name"));
				mPhone.setText(data.optString("phone"));
				mArea.setText(data.optString("area"));
				mAddr.setText(data.optString("address"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_addr_back:
			finish();
			break;
		case R.id.add_addr_choose_addr:
			showAreaDialog();
			break;
		case R.id.add_addr_finish:
			String name = mName.getText().toString().trim();
			String phone = mPhone.getText().toString().trim();
			String area = mArea.getText().toString();
			String addr = mAddr.getText().toString().trim();
			if (CommHelper.checkNull(name)) {
				CommHelper.showToastShort(this, "请输入收货人姓名！");
			} else if (!phone.matches("1[3548]\\d{9}")) {
				CommHelper.showToastShort(this, "请输入正确的手机号码！");
			} else if (CommHelper.checkNull(area)) {
				CommHelper.showToastShort(this, "请选择所在地区！");
			} else if (CommHelper.checkNull(addr)) {
				CommHelper.showToastShort(this, "请输入详细地址！");
			} else {
				onRequestSave(name, phone, area, addr);
			}
			break;
		}
	}

	// 地区选择框：换省刷新市，换市刷新区，确定写入地区栏
	private void showAreaDialog() {
		// A new dialog is built on every tap and its wheels replace the three wheel fields, so
		// onChanged compares against the wheels of the latest dialog.
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_shouhuoquyu);
		mProvince = (WheelView) dialog.findViewById(R.id.id_province);
		mCity = (WheelView) dialog.findViewById(R.id.id_city);
		mDistrict = (WheelView) dialog.findViewById(R.id.id_district);
		// setViewAdapter resets a wheel to item 0, so each opening starts at the first province
		// rather than at the current area text.
		mProvince.setViewAdapter(new StringWheelAdapter(this, names(mProvinces)));
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		// Setting an adapter does not fire onChanged, so this explicit call fills the city and
		// district wheels for province 0.
		updateCities();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_queding) {
					// Districts are plain strings read directly with optString, while provinces
					// and cities go through names(); the three names are joined by single spaces.
					mArea.setText(names(mProvinces)[mProvince.getCurrentItem()] + " " + names(mCities)[mCity.getCurrentItem()]
							+ " " + mDistricts.optString(mDistrict.getCurrentItem()));
				}
				// Both buttons share this listener; cancel only dismisses without touching the
				// area field.
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.btn_queding).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_quxiao).setOnClickListener(listener);
		dialog.show();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProvince) {
			updateCities();
		} else if (wheel == mCity) {
			updateDistricts();
		}
	}

	/**
	 * A province change rebuilds the city wheel at index 0 and then the districts for that city,
	 * keeping all three wheels consistent.
	 */
	private void updateCities() {
		mCities = mProvinces.optJSONObject(mProvince.getCurrentItem()).optJSONArray("city");
		mCity.setViewAdapter(new StringWheelAdapter(this, names(mCities)));
		updateDistricts();
	}

	private void updateDistricts() {
		// When reached from updateCities, the city wheel has just been reset to item 0 by
		// setViewAdapter, so the first city's districts are loaded.
		mDistricts = mCities.optJSONObject(mCity.getCurrentItem()).optJSONArray("area");
		mDistrict.setViewAdapter(new StringWheelAdapter(this, names(mDistricts)));
	}

	// 省、市取 name，区本身就是名字
	private static String[] names(JSONArray array) {
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			JSONObject o = array.optJSONObject(i);
			names[i] = o != null ? o.optString("name") : array.optString(i);
		}
		return names;
	}

	// 新增或修改地址
	private void onRequestSave(String name, String phone, String area, String addr) {
		mRequestData = new JSONObject();
		try {
			// Both actions send the cached login_id and the four fields; only an edit adds the
			// address id.
			mRequestData.put("action", "1".equals(mType) ? "editAddress" : "addAddress");
			mRequestData.put("userid", GlobalDataHelper.getInstance().getString("login_id"));
			if ("1".equals(mType)) {
				mRequestData.put("id", mId);
			}
			mRequestData.put("name", name);
			mRequestData.put("phone", phone);
			mRequestData.put("area", area);
			mRequestData.put("address", addr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		// Stored in the base-class field so the callbacks and onDestroy can close it.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						try {
							JSONObject resp = new JSONObject(response);
							CommHelper.showToastShort(AddAddressActivity.this, resp.optString("returnMsg"));
							// The message uses optString, so a missing one toasts an empty text;
							// the code uses getString, so a missing code throws and is only
							// printed, leaving the screen open.
							if ("2".equals(resp.getString("returnCode"))) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						// Every error shows the same toast, whether or not it carries a message.
						CommHelper.showToastShort(AddAddressActivity.this, "网络异常，请稍后重试！");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The whole request JSON goes as the single form field data.
				params.put("data", mRequestData.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}
}
