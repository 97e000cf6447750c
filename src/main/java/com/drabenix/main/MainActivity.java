/*
 * Hosts the home, cart, cart-edit and account panels in one container and switches among them by
 * visibility. Bottom-bar and entry clicks either swap panels or start other screens; some entries
 * go to login first when GlobalDataHelper holds no login id. The cart is one JSONArray, mCarData,
 * shared by the list adapter and the edit adapter. Every server call goes through onRequestCar,
 * and each accepted reply that changes rows ends in setCarData, which recomputes the total and the
 * select-all boxes and hands the array to both adapters. Row ticks change only local flags, while
 * amount edits, deletion and checkout go to the server.
 */
package com.drabenix.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.login.AccountActivity;
import com.drabenix.app.login.AddrActivity;
import com.drabenix.app.login.AgrementActivity;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.app.login.NeedActivity;
import com.drabenix.app.login.PictureActivity;
import com.drabenix.app.login.UpdateAPKActivity;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.goods.GoodsActivity;
import com.drabenix.goods.SubmitOrderActivity;
import com.drabenix.goods_car.GoodsCarAdapter;
import com.drabenix.goods_car.GoodsCarEditAdapter;
import com.drabenix.life_counseling.AgriculturalActivity;
import com.drabenix.life_counseling.LifeCounselingActivity;
import com.drabenix.qsas.activity.QuAndAnsAcitivity;
import com.drabenix.you_buy_me_sale.YouBuyMeSaleActivity;
import com.easemob.chat.EMChatManager;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页、购物车、我的 三个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View mHome;
	private View mCar;
	private View mMy;
	private View mCarEdit;			//购物车的编辑模式
	private TextView mMyLogin;
	private ListView mCarList;
	private ListView mCarEditList;
	private CheckBox mCarCheck;
	private CheckBox mCarEditCheck;
	private TextView mCarTotal;
	/**
	 * Cart rows as received from getCartList. The local selection flags isCheck (list mode) and
	 * isSale (edit mode) are stored in each row as the strings "1" or "0".
	 */
	private JSONArray mCarData = new JSONArray();
	private GoodsCarAdapter mCarAdapter;
	private GoodsCarEditAdapter mCarEditAdapter;
	private RequestQueue requestQueue;

	@Override
	public void loadView() {
		// All four panels are added at once and stay attached. showTab only toggles their
		// visibility, so a hidden panel keeps its views and list state.
		setContentView(R.layout.activity_main_mid);
		ViewGroup container = (ViewGroup) findViewById(R.id.main_fragmentcontainer);
		mHome = getLayoutInflater().inflate(R.layout.fragment_home, container, false);
		mCar = getLayoutInflater().inflate(R.layout.goods_car, container, false);
		mMy = getLayoutInflater().inflate(R.layout.my_activity, container, false);
		mCarEdit = getLayoutInflater().inflate(R.layout.goods_car_edit, container, false);
		container.addView(mHome);
		container.addView(mCar);
		container.addView(mCarEdit);
		container.addView(mMy);
	}

	@Override
	public void findViewsById() {
		// These ids live inside the inflated panels, so the lookups only work after loadView has
		// added the panels to the container.
		mMyLogin = (TextView) findViewById(R.id.my_login);
		mCarList = (ListView) findViewById(R.id.goods_car_listview);
		mCarEditList = (ListView) findViewById(R.id.goods_car_edit_listview);
		mCarCheck = (CheckBox) findViewById(R.id.goods_car_check);
		mCarEditCheck = (CheckBox) findViewById(R.id.goods_car_edit_check);
		mCarTotal = (TextView) findViewById(R.id.goods_car_total_num);
	}

	@Override
	public void setListeners() {
		int[] ids = { R.id.main_bottom_home, R.id.main_bottom_car, R.id.main_bottom_my,
				R.id.main_goods_item, R.id.main_life_item, R.id.main_agricultural_item,
				R.id.main_answer_item, R.id.main_buy_sale_item, R.id.my_login, R.id.my_addr,
				R.id.my_picture, R.id.my_need, R.id.my_agrement, R.id.my_account, R.id.my_about,
				R.id.my_exit, R.id.goods_car_edit, R.id.goods_car_check, R.id.goods_car_jiesuan,
				R.id.goods_car_edit_finish, R.id.goods_car_edit_check, R.id.goods_car_edit_del };
		// Every id must exist in the inflated views; a missing one makes findViewById return null
		// and this loop throw.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
		// Both adapters start on the same empty array. Later loads replace it through setCarData,
		// which passes the new array to each adapter.
		mCarAdapter = new GoodsCarAdapter(this, mCarData);
		mCarEditAdapter = new GoodsCarEditAdapter(this, mCarData);
		mCarList.setAdapter(mCarAdapter);
		mCarEditList.setAdapter(mCarEditAdapter);
		showTab(mHome);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String phone = GlobalDataHelper.getInstance().get("login_phone");
		mMyLogin.setText(isLogined() ? phone : "登录/注册");
		// 商品详情点了购物车图标：打开购物车；购物车再次显示时重新加载
		if (GlobalDataHelper.getInstance().containKey("refresh_car")) {
			// The flag is cleared before showCar, so the cart opens once per request and not on
			// every later resume.
			GlobalDataHelper.getInstance().clear("refresh_car");
			showCar();
		} else if (mCar.getVisibility() == View.VISIBLE || mCarEdit.getVisibility() == View.VISIBLE) {
			// Otherwise the cart is reloaded only while one of its panels is showing, so returning
			// from another screen refreshes amounts without fetching when home or account is
			// visible.
			onRequestCar(mCarLoaded, "action", "getCartList");
		}
	}

	@Override
	public void onBackPressed() {
		CommHelper.showShutDownApp(this);
	}

	private boolean isLogined() {
		return !CommHelper.checkNull(GlobalDataHelper.getInstance().get("login_id"));
	}

	private void showTab(View tab) {
		// Exactly one panel is visible after this call; passing any view other than the four
		// panels hides them all.
		mHome.setVisibility(tab == mHome ? View.VISIBLE : View.GONE);
		mCar.setVisibility(tab == mCar ? View.VISIBLE : View.GONE);
		mMy.setVisibility(tab == mMy ? View.VISIBLE : View.GONE);
		mCarEdit.setVisibility(tab == mCarEdit ? View.VISIBLE : View.GONE);
	}

	private void showCar() {
		if (isLogined()) {
			showTab(mCar);
			onRequestCar(mCarLoaded, "action", "getCartList");
		} else {
			IntentHelper.startIntent2Activity(this, LoginActivity.class);
		}
	}

	/**
	 * 需要登录的入口：未登录时去登录
	 */
	private void startLogined(Class<?> cls) {
		if (isLogined()) {
			IntentHelper.startIntent2Activity(this, cls);
		} else {
			IntentHelper.startIntent2Activity(this, LoginActivity.class);
		}
	}

	private void logout() {
		// Logging out clears the in-memory login values, the persisted login id and the chat
		// session.
		GlobalDataHelper.getInstance().clear("login_id");
		GlobalDataHelper.getInstance().clear("login_phone");
		GlobalDataHelper.getInstance().clear("login_userType ");
		PreferenceUtils.putString("login_id", null);
		EMChatManager.getInstance().logout();
		mMyLogin.setText("登录/注册");
		CommHelper.showToastShort(this, "已退出登录！");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_bottom_home:
			showTab(mHome);
			break;
		case R.id.main_bottom_car:
			showCar();
			break;
		case R.id.main_bottom_my:
			showTab(mMy);
			break;
		case R.id.main_goods_item:
			IntentHelper.startIntent2Activity(this, GoodsActivity.class);
			break;
		case R.id.main_life_item:
			IntentHelper.startIntent2Activity(this, LifeCounselingActivity.class, new Bundle());
			break;
		case R.id.main_agricultural_item:
			IntentHelper.startIntent2Activity(this, AgriculturalActivity.class, new Bundle());
			break;
		case R.id.main_answer_item:
			startLogined(QuAndAnsAcitivity.class);
			break;
		case R.id.main_buy_sale_item:
			IntentHelper.startIntent2Activity(this, YouBuyMeSaleActivity.class);
			break;
		case R.id.my_login:
			if (!isLogined()) {
				IntentHelper.startIntent2Activity(this, LoginActivity.class);
			}
			break;
		case R.id.my_addr:
			startLogined(AddrActivity.class);
			break;
		case R.id.my_picture:
			IntentHelper.startIntent2Activity(this, PictureActivity.class);
			break;
		case R.id.my_need:
			IntentHelper.startIntent2Activity(this, NeedActivity.class);
			break;
		case R.id.my_agrement:
			IntentHelper.startIntent2Activity(this, AgrementActivity.class);
			break;
		case R.id.my_account:
			startLogined(AccountActivity.class);
			break;
		case R.id.my_about:
			IntentHelper.startIntent2Activity(this, UpdateAPKActivity.class);
			break;
		case R.id.my_exit:
			if (isLogined()) {
				logout();
			}
			break;
		case R.id.goods_car_edit:
			showTab(mCarEdit);
			break;
		case R.id.goods_car_edit_finish:
			showTab(mCar);
			break;
		case R.id.goods_car_check:
			// Select-all in list mode sets isCheck on every row, while edit mode uses isSale, so
			// the two selections stay independent.
			checkAll("isCheck", mCarCheck.isChecked());
			break;
		case R.id.goods_car_edit_check:
			checkAll("isSale", mCarEditCheck.isChecked());
			break;
		case R.id.goods_car_jiesuan:
			// checkedIds yields an empty string when no row is ticked, and that is taken here as
			// nothing selected for checkout.
			if (CommHelper.checkNull(checkedIds("isCheck"))) {
				CommHelper.showToastShort(this, "请选择要结算的商品！");
			} else {
				// The server prices the ticked rows with the Balance action. Its data array goes
				// to SubmitOrderActivity as JSON text, together with type "1".
				onRequestCar(new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resp) {
						Bundle bundle = new Bundle();
						bundle.putString("type", "1");
						bundle.putString("goodsData", resp.optJSONArray("data").toString());
						IntentHelper.startIntent2Activity(MainActivity.this, SubmitOrderActivity.class, bundle);
					}
				}, "action", "Balance", "type", "1", "id", checkedIds("isCheck"));
			}
			break;
		case R.id.goods_car_edit_del:
			if (CommHelper.checkNull(checkedIds("isSale"))) {
				CommHelper.showToastShort(this, "请选择要删除的商品！");
			} else {
				delCar(checkedIds("isSale"));
			}
			break;
		default:
			// Any id not listed above is treated as a cart row control; onCarRowClick ignores ids
			// that fall outside the row ranges.
			onCarRowClick(v);
			break;
		}
	}

	/**
	 * 购物车条目的点击：id 由两个适配器按条目位置设置，编辑模式与列表模式的范围部分重叠
	 * 列表：勾选 = 位置，编辑 = 位置+5000，删除 = 位置+10000
	 * 编辑模式：勾选 = 位置+1000，减 = 位置+5000，加 = 位置+10000
	 */
	private void onCarRowClick(View v) {
		int id = v.getId();
		int count = mCarData.length();
		// The visible panel decides between the overlapping ranges. In list mode, 5000+ means edit
		// and 10000+ means delete; in edit mode, the same ranges mean minus and plus.
		boolean edit = mCarEdit.getVisibility() == View.VISIBLE;
		if (!edit && id >= 0 && id < count) {
			// The cast to CheckBox relies on ids in this range belonging only to the rows' check
			// boxes.
			check(mCarData.optJSONObject(id), "isCheck", ((CheckBox) v).isChecked());
			// Calling setCarData with the same array recomputes the total and the select-all box
			// after one row changes.
			setCarData(mCarData);
		} else if (edit && id >= 1000 && id < 1000 + count) {
			check(mCarData.optJSONObject(id - 1000), "isSale", ((CheckBox) v).isChecked());
			setCarData(mCarData);
		} else if (id >= 5000 && id < 5000 + count) {
			if (edit) {
				editAmount(mCarData.optJSONObject(id - 5000), -1);
			} else {
				showTab(mCarEdit);
			}
		} else if (id >= 10000 && id < 10000 + count) {
			if (edit) {
				editAmount(mCarData.optJSONObject(id - 10000), 1);
			} else {
				delCar(mCarData.optJSONObject(id - 10000).optString("id"));
			}
		}
	}

	private void check(JSONObject row, String key, boolean checked) {
		try {
			// Flags are stored as the strings "1" and "0", because setCarData and checkedIds
			// compare them against "1".
			row.put(key, checked ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void checkAll(String key, boolean checked) {
		for (int i = 0; i < mCarData.length(); i++) {
			check(mCarData.optJSONObject(i), key, checked);
		}
		setCarData(mCarData);
	}

	/**
	 * 显示购物车数据，合计勾选（isCheck）条目的 价格*数量
	 */
	private void setCarData(JSONArray data) {
		mCarData = data;
		double total = 0;
		// all and allSale start false for an empty cart, so both select-all boxes are unticked
		// when there are no rows.
		boolean all = data.length() > 0;
		boolean allSale = data.length() > 0;
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			if ("1".equals(row.optString("isCheck"))) {
				// A missing price counts as 0, and so does a missing amount. Example: rows (price
				// 2.5, amount 2, isCheck 1) and (price 10, amount 1, isCheck 0) give 5.00 and
				// leave the list select-all box unticked.
				total += row.optDouble("price", 0) * row.optInt("amount");
			} else {
				all = false;
			}
			allSale &= "1".equals(row.optString("isSale"));
		}
		mCarTotal.setText(String.format("%.2f", total));
		mCarCheck.setChecked(all);
		mCarEditCheck.setChecked(allSale);
		mCarAdapter.setData(data);
		mCarEditAdapter.setData(data);
	}

	/** key 为 "1" 的条目的购物车 id，逗号分隔 */
	private String checkedIds(String key) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < mCarData.length(); i++) {
			if ("1".equals(mCarData.optJSONObject(i).optString(key))) {
				// The comma goes before every id except the first. Example: ticked rows with ids 7
				// and 9 give "7,9".
				ids.append(ids.length() == 0 ? "" : ",").append(mCarData.optJSONObject(i).optString("id"));
			}
		}
		return ids.toString();
	}

	private void editAmount(final JSONObject row, int change) {
		// The new amount comes from the row's current one but is written back only after the
		// server accepts editCart, so a refused change leaves the row as it was. Example: amount 3
		// with change -1 sends "2".
		final int amount = row.optInt("amount") + change;
		onRequestCar(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject resp) {
				try {
					row.put("amount", amount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setCarData(mCarData);
			}
		}, "action", "editCart", "id", row.optString("id"), "amount", amount + "");
	}

	private void delCar(final String ids) {
		// Deletion runs only after the user confirms; the cancel button gets no listener.
		DialogHelper.showConfirmDialog(this, "提示", "您确定要删除所选商品？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onRequestCar(new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject resp) {
								CommHelper.showToastShort(MainActivity.this, resp.optString("returnMsg"));
								// After a delete, the whole list is fetched again instead of rows
								// being removed locally, so rows, flags and total follow the
								// server's reply.
								onRequestCar(mCarLoaded, "action", "getCartList");
							}
						}, "action", "cartDel", "id", ids);
					}
				}, null);
	}

	private Response.Listener<JSONObject> mCarLoaded = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject resp) {
			JSONArray data = resp.optJSONArray("data");
			// A reply without a data array empties the cart view rather than keeping the old rows.
			setCarData(data == null ? new JSONArray() : data);
		}
	};

	/**
	 * 购物车的请求：params 为 键、值 成对，加上 userid 与 nettype；成功时交给 listener，否则提示
	 */
	private void onRequestCar(final Response.Listener<JSONObject> listener, String... params) {
		final JSONObject requestData = new JSONObject();
		try {
			// params must hold key, value pairs, so an odd count makes params[i + 1] throw
			// ArrayIndexOutOfBoundsException. userid and nettype are put afterwards, so they
			// override any caller-given keys with the same names.
			for (int i = 0; i < params.length; i += 2) {
				requestData.put(params[i], params[i + 1]);
			}
			requestData.put("userid", GlobalDataHelper.getInstance().get("login_id"));
			requestData.put("nettype", GlobalDataHelper.getInstance().get("app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is dismissed in both the success listener and the error listener.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						try {
							JSONObject resp = new JSONObject(response);
							// Only returnCode "2" counts as success. Any other code shows
							// returnMsg and skips the listener, and a reply that is not JSON or
							// lacks these fields is only printed.
							if ("2".equals(resp.getString("returnCode"))) {
								listener.onResponse(resp);
							} else {
								CommHelper.showToastShort(MainActivity.this, resp.getString("returnMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						CommHelper.showToastShort(MainActivity.this, "网络异常，请稍后重试！");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so the whole request travels as
				// one form field named data that holds the JSON text.
				params.put("data", requestData.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}
}
