/*
 * Shows the signed-in user's saved addresses and lets them delete one or make one the default. The
 * list is fetched again from the server on every resume and kept in array. Each change is
 * confirmed in a dialog, then posted to the same endpoint. On success the list is cleared and
 * fetched again. When the global "only" flag is "1" or "2", the screen acts as a picker. Tapping a
 * row, or going back, puts that address's JSON under the global "return" key and closes the
 * screen. The add button and the adapter's edit button both open AddAddressActivity, told apart by
 * the global "type" value.
 */
package com.drabenix.app.login;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View mBack;
	private View mAddAddr;
	private ListView mList;
	private JSONObject mRequestData;
	private RequestQueue requestQueue;
	private String loginId;
	/**
	 * Last address list from a successful fetch. Its length bounds the row ids that onClick
	 * decodes, and in picker mode its entry 0 is what back returns.
	 */
	private JSONArray array;
	private AddrAdapter mAdapter;
	/**
	 * "1" for delete, "2" for set default. It is set in the confirm dialog before posting, so the
	 * shared response handler can choose the right toast.
	 */
	private String mType;
	@Override
	public void loadView() {
		setContentView(R.layout.address_activity);
	}

	@Override
	public void findViewsById() {
		mBack=findViewById(R.id.addr_back);
		mAddAddr=findViewById(R.id.addr_add);
		mList=(ListView) findViewById(R.id.addr_listview);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mAddAddr.setOnClickListener(this);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
	}
	@Override
	protected void onResume() {
		super.onResume();
		loginId=GlobalDataHelper.getInstance().getString("login_id");
		onRequestAddrData(loginId);
	}
	@Override
	public void onBackPressed() {
		// In picker mode the user can't leave without an address. An empty or unfetched list only
		// shows a toast; otherwise the first address is returned. "only" is cleared afterwards, so
		// a later visit behaves as a plain list.
		if("1".equals(GlobalDataHelper.getInstance().get("only"))||"2".equals(GlobalDataHelper.getInstance().get("only"))){
			if (array==null||array.length()==0) {
				CommHelper.showToastShort(this, "您还未选择地址！");
				
			}else {
				GlobalDataHelper.getInstance().put("return", array.optJSONObject(0).toString());
				this.finish();
				GlobalDataHelper.getInstance().clear("only");
			}
		}else {
			this.finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addr_back:
			// The on-screen back button follows the same picker rules as onBackPressed, so both
			// exits give the same result.
			if("1".equals(GlobalDataHelper.getInstance().get("only"))||"2".equals(GlobalDataHelper.getInstance().get("only"))){
				if (array==null||array.length()==0) {
					CommHelper.showToastShort(this, "您还未选择地址！");
					
				}else {
					GlobalDataHelper.getInstance().put("return", array.optJSONObject(0).toString());
					this.finish();
					GlobalDataHelper.getInstance().clear("only");
				}
			}else {
				this.finish();
			}
			break;
		case R.id.addr_add:
			// "2" tells AddAddressActivity to add a new address. The adapter's edit button sends
			// "1" together with the row's JSON under "data".
			GlobalDataHelper.getInstance().put("type", "2");
			IntentHelper
					.startIntent2Activity(AddrActivity.this,AddAddressActivity.class);
			break;
		default:
			// 删除按钮的 id 为条目位置，设为默认按钮的 id 为条目位置 + 2000
			if (v.getId()<array.length()&&v.getId()>-1) {
				final JSONObject data = (JSONObject) mList.getAdapter()  
		                .getItem(v.getId()); 
				DialogHelper.showConfirmDialog(this,
						"提示",
						"您确定要删除本条地址？", "确定",
						"取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// mType must be set before the request is queued, because the
								// response handler reads it to pick its message.
								mType="1";
								String userID=data.optString("userID");
								String id=data.optString("id");
								onRequestDelAddr("addressDel", userID, id);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}else if(v.getId()<array.length()+2000&&v.getId()>=2000){
				final JSONObject data = (JSONObject) mList.getAdapter()  
		                .getItem(v.getId()-2000); 
				DialogHelper.showConfirmDialog(this,
						"提示",
						"您确定要将本条地址设为默认地址？", "确定",
						"取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mType="2";
								String userID=data.optString("userID");
								String id=data.optString("id");
								onRequestDelAddr("chooseAddress", userID, id);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if("1".equals(GlobalDataHelper.getInstance().get("only"))||"2".equals(GlobalDataHelper.getInstance().get("only"))){
		    JSONObject v_data = (JSONObject) arg0.getAdapter()  
		                .getItem(arg2);  
			GlobalDataHelper.getInstance().put("return", v_data.toString());
			this.finish();
			GlobalDataHelper.getInstance().clear("only");
		}
	}
	// 获取地址列表
		private void onRequestAddrData(String userid) {
			// The body is a JSON object with action "getAddressList" and the user id, posted as
			// the single form field "data" by getParams.
			mRequestData = new JSONObject();
			try {
				mRequestData.put("action","getAddressList");
				mRequestData.put("userid", userid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("请求参数", mRequestData.toString());
			// Created here, then dismissed in both the success and the error listener.
			mNetDialog = DialogHelper.createNetConectingDialog(this, false);
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					"http://203.0.113.1/Interface/apppost", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissNetDialog();
							Log.d("请求成功", response);
							try {
								JSONObject resp = new JSONObject(response);
								String returnCode = resp.getString("returnCode");
								if ("2".equals(returnCode)) { // 成功
									// Only return code "2" replaces array. If the list is empty or
									// missing, the adapter is left as it is and only a toast is
									// shown; after a change, onRequestDelAddr has already emptied
									// that adapter.
									array=resp.optJSONArray("data");
									if (array!=null&&array.length()!=0) {
										mAdapter=new AddrAdapter(AddrActivity.this, array);
										mList.setAdapter(mAdapter);
										Log.d("请求成功", array.toString());
									}else {
										CommHelper.showToastShort(AddrActivity.this, "暂无地址数据！");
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
							// An error with no message still closes the dialog, but shows no
							// toast.
							if (null != error && null != error.getMessage()) {
								Log.e("Error.Response", error.getMessage());
								CommHelper.showToastShort(AddrActivity.this,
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
		//设置默认地址和删除地址
		private void onRequestDelAddr(String type,String userid,String id) {
			// type is "addressDel" or "chooseAddress", and the server acts on the address with
			// this id for that user.
			mRequestData = new JSONObject();
			try {
				mRequestData.put("action",type);
				mRequestData.put("userid",userid);
				mRequestData.put("id",id);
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
								String returnCode = resp.getString("returnCode");
								if ("2".equals(returnCode)) { // 成功
									if ("1".equals(mType)) {
										CommHelper.showToastShort(AddrActivity.this, "地址删除成功！");
									}else if ("2".equals(mType)) {
										CommHelper.showToastShort(AddrActivity.this, "设置默认地址成功！");
									}
									// Rows are emptied first, so stale row ids can't fire while
									// the fresh list is loading. The fetch then rebuilds the rows
									// and their ids.
									mAdapter.setData(new JSONArray());
									onRequestAddrData(loginId);
									mAdapter.notifyDataSetChanged();
									
								} else if("4".equals(returnCode)){
									if ("1".equals(mType)) {
										CommHelper.showToastShort(AddrActivity.this, "地址删除失败！");
									}else if ("2".equals(mType)) {
										CommHelper.showToastShort(AddrActivity.this, "设置默认地址失败！");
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
							if (null != error && null != error.getMessage()) {
								Log.e("Error.Response", error.getMessage());
								CommHelper.showToastShort(AddrActivity.this,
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
