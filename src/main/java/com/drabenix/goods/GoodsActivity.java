/*
 * Fetches the goods category list with a Volley POST and shows it in a grid; tapping a category
 * opens GoodsListActivity for that category. init takes the app-wide request queue and calls
 * onRequestCategoryData. That method builds the JSON body in mRequestData, shows the network
 * dialog and queues the request. The response or error listener dismisses the dialog. A success
 * response with data binds a new MainGridViewAdapter. mRequestData is shared between the request
 * builder and the getParams override that serializes it.
 */
package com.drabenix.goods;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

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

public class GoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View mBack;

	private GridView mGrid;

	/* volley框架 */
	private RequestQueue requestQueue;
	/* 请求参数 */
	private JSONObject mRequestData;

	/**
	 * Replaced on each successful load, not updated in place.
	 */
	private MainGridViewAdapter mAdapter;

	@Override
	public void loadView() {
		setContentView(R.layout.agricultural_goods);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.goods_back);
		mGrid = (GridView) findViewById(R.id.goods_gridview);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
	}

	@Override
	public void init() {

		/* 初始化Volley请求队列 */
		requestQueue = APP.getInstance().getRequestQueue();

		onRequestCategoryData();
	}
	@Override
	public void onBackPressed() {
		/* 关闭当前页面 */
		finish();	
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.goods_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The cast expects the grid adapter's items to be JSONObjects. optString gives "" and
		// optInt gives 0 when a key is absent, so a malformed item still opens the list with empty
		// values.
		JSONObject v_data = (JSONObject) parent.getAdapter().getItem(position);
		String name = v_data.optString("sortName");
		int sortItem = v_data.optInt("id");
		Bundle v_bundle = new Bundle();
		v_bundle.putString("name", name);
		v_bundle.putInt("sortid", sortItem);
		
		/* 跳转至商品子列表页面 */
		IntentHelper.startIntent2Activity(GoodsActivity.this, GoodsListActivity.class, v_bundle);
	}

	/**
	 * 请求商品分类数据
	 */
	private void onRequestCategoryData() {
		// A fresh object on each call, so getParams sends only this request's fields.
		mRequestData = new JSONObject();

		try {
			mRequestData .put("action", "getCategoryTree");
			mRequestData .put("nettype",GlobalDataHelper.getInstance().get("app_netType "));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());

		// Every path through the listeners below dismisses this dialog, including parse failures,
		// because dismissNetDialog runs before any parsing.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		/* 使用Volley框架 请求获取商品分类数据 */
		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://203.0.113.1/Interface/apppost", new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				dismissNetDialog();

				/* 接收信息处理 */
				try {
					JSONObject resp = new JSONObject(arg0);
					String returnCode = resp.getString("returnCode");
					// Only returnCode "2" counts as success. Any other code leaves the grid
					// unchanged and shows nothing to the user.
					if ("2".equals(returnCode)) {

						JSONArray mdata = resp.optJSONArray("data");
						// An absent or empty "data" array only shows a toast, and any adapter set
						// earlier stays on the grid.
						if (mdata==null||mdata .length()==0){
							CommHelper.showToastShort(GoodsActivity.this, "暂无数据！");
						}else {
							/* 将数据展示至Gridview */
							mAdapter = new MainGridViewAdapter(GoodsActivity.this,mdata);
							mGrid.setAdapter(mAdapter);	
							Log.d("请求成功", mdata.toString());
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// 失败响应
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissNetDialog();
				// The toast is shown only when the error has a message. An error without one just
				// closes the dialog silently.
				if (null != arg0 && null != arg0.getMessage()) {
					Log.e("Error.Response", arg0.getMessage());
					CommHelper.showToastShort(GoodsActivity.this, "网络异常，请稍后重试！");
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
		// Volley delivers both listeners on the main thread, so the grid and toasts can be touched
		// there directly.
		requestQueue.add(postRequest);

	}
}
