/*
 * Shows a paged grid of goods fetched by a Volley POST whose body is a JSON request, and lets the
 * user search it, add goods, or call a listed seller. Each onResume and each search press clears
 * the grid and requests page 1. Type 1 means no search text, and type 2 sends the text as
 * searchkey. A footer pull in ViewLoad advances mCurentPage and requests the next page with the
 * stored searchKey. Tapping an item stores its phone and posts a Handler message, which opens a
 * call confirmation dialog.
 */
package com.drabenix.you_buy_me_sale;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.drabenix.app.widget.ViewLoad;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouBuyMeSaleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewLoad.OnFooterRefreshListener{

	private GridView mGridView;
	private View mBack;
	private View mAdd;
	private EditText mSearchText;
	private View mSearchBtn;
	private ViewLoad viewLoad;

	private JSONObject mRequestData;
	private RequestQueue requestQueue;
	private BuySaleGridViewAdapter mAdapter;
	/**
	 * A 1-based page number sent as spage. It is raised before a load-more request and lowered
	 * again when that page comes back empty or the request fails.
	 */
	private int mCurentPage = 1;
	private String loginId;
	private String phone;
	/**
	 * Only onFooterRefresh sets this to "request", and every page-1 request clears it. An empty
	 * response can then tell a load-more miss from an empty first page.
	 */
	private String isRequest;
	// 当前列表的搜索词：加载更多沿用它，而不是搜索框里尚未搜索的文字
	private String searchKey = "";

	@Override
	public void loadView() {
		setContentView(R.layout.activity_you_but_me_sale);
	}

	@Override
	public void findViewsById() {
		mGridView = (GridView) findViewById(R.id.buy_sale_gridview);
		viewLoad = (ViewLoad) findViewById(R.id.buy_sale_refresh_view);
		mBack = findViewById(R.id.buy_sale_back);
		mAdd = findViewById(R.id.buy_sale_add);
		mSearchText = (EditText) findViewById(R.id.buy_sale_search_content);
		mSearchBtn = findViewById(R.id.buy_sale_search);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
		viewLoad.setEnabled(true);
		// Only footer load-more is used. Pull-down refresh is off, and reloading happens in
		// onResume instead.
		viewLoad.setEnablePullTorefresh(false);
		viewLoad.setOnFooterRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginId = GlobalDataHelper.getInstance().getString("login_id");
		// Returning to this screen always reloads the unfiltered list from page 1, ignoring the
		// search box. The page-1 request also resets searchKey to "".
		if (mAdapter != null) mAdapter.setData(new JSONArray());
		mCurentPage = 1;
		onRequestGoodsData(loginId, "", "1", mCurentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_sale_back:
			finish();
			break;
		case R.id.buy_sale_add:
			IntentHelper.startIntent2Activity(this, ReleaseGoodsActivity.class);
			break;
		case R.id.buy_sale_search:
			String search = mSearchText.getText().toString();
			if (mAdapter != null) mAdapter.setData(new JSONArray());
			mCurentPage = 1;
			// Blank text falls back to the unfiltered list with type 1. Otherwise type 2 is sent
			// with the text as searchkey.
			if (CommHelper.checkNull(search)) {
				onRequestGoodsData(loginId, "", "1", mCurentPage);
			} else {
				onRequestGoodsData(loginId, search, "2", mCurentPage);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		JSONObject item = (JSONObject) adapter.getItem(position);
		// The number is kept in a field because the Handler reads it later, not the item.
		phone = item.optString("phone");
		mHandler.sendEmptyMessage(1000127);
	}

	/**
	 * Created while the activity is constructed, so callPhone and its dialog run on that thread.
	 * Both the sender and this switch use the code 1000127.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000127:
				callPhone(phone);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * type must be a decimal string, because it is parsed to an int before being sent.
	 */
	private void onRequestGoodsData(final String userid, final String searchkey, final String type, int page) {

		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getUserGoodsList");
			mRequestData.put("userid", userid);
			mRequestData.put("type", Integer.parseInt(type));
			// An empty search is left out of the request entirely, rather than sent as an empty
			// string.
			if (!CommHelper.checkNull(searchkey)) {
				mRequestData.put("searchkey", searchkey);
			}
			mRequestData.put("spage", page);
			mRequestData.put("nettype", GlobalDataHelper.getInstance().get("app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("请求参数", mRequestData.toString());

		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		// On page 1, the grid is hidden until a response arrives, the load-more marker is reset,
		// and the search term is recorded. Later pages keep the earlier searchKey.
		if (page == 1) viewLoad.setVisibility(View.INVISIBLE);
		if (page == 1) isRequest = "";
		if (page == 1) searchKey = searchkey;
		// Ends any footer-loading state at once. The success branches end it again after a 1500 ms
		// delay.
		viewLoad.onFooterRefreshComplete();

		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissNetDialog();
				viewLoad.setVisibility(View.VISIBLE);
				try {
					JSONObject resp = new JSONObject(response);
					Log.d("请求成功", response);
					JSONArray array;
					Log.d("2222222222222222222222222222222222222222222222","第一次加载");
					// Only returnCode "2" counts as success. Any other code shows returnMsg and
					// turns off further load-more.
					if ("2".equals(resp.getString("returnCode"))) {
						dismissNetDialog();
						array = resp.optJSONArray("data");
						Log.d("请求成功", String.valueOf(array));
						if (array == null || array.length() == 0) {
							// Suppose load-more at page 3 returns an empty array. isRequest is
							// "request", so it is cleared and the page drops back to 2, and the
							// next footer pull asks for page 3 again.
							if ("request".equals(isRequest)){
								isRequest = "";
								mCurentPage--;
								CommHelper.showToastShort(YouBuyMeSaleActivity.this, "没有数据啦！");
							}else {
								// An empty first page leaves the grid hidden and shows only a
								// toast.
								CommHelper.showToastShort(YouBuyMeSaleActivity.this, "暂无数据！");
								viewLoad.setVisibility(View.INVISIBLE);
								viewLoad.postDelayed(new Runnable() {
									@Override
									public void run() {
										viewLoad.onFooterRefreshComplete();
									}
								}, 1500);
							}

						}else if (mAdapter != null && mCurentPage != 1) {    // 更多
							viewLoad.postDelayed(new Runnable() {
								@Override
								public void run() {
									viewLoad.onFooterRefreshComplete();
								}
							}, 1500);
							mAdapter.addData(array);
							mAdapter.notifyDataSetChanged();
							mGridView.requestLayout();
							Log.d("111111111111111111111111111111111111111111111111111","加载更多");
						} else {
							mAdapter = new BuySaleGridViewAdapter(YouBuyMeSaleActivity.this, array);
							mGridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							mGridView.requestLayout();
							Log.d("2222222222222222222222222222222222222222222222","第一次加载");
							Log.d("111111111111111111111111111111111111111111111111111",array.toString());
						}
					} else {
						CommHelper.showToastShort(YouBuyMeSaleActivity.this, resp.getString("returnMsg"));
						if (viewLoad != null) viewLoad.setEnablePullLoadMoreDataStatus(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissNetDialog();
				viewLoad.setVisibility(View.VISIBLE);
				// Undoes the increment from onFooterRefresh so the failed page is retried on the
				// next pull. The counter never drops below 1.
				if (mCurentPage > 1) mCurentPage--;
				// No toast is shown when the error has no message.
				if (null != error && null != error.getMessage()) {
					Log.e("Error.Response", error.getMessage());
					CommHelper.showToastShort(YouBuyMeSaleActivity.this,
							"网络异常，请稍后重试！");
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The whole JSON request goes out as a single form field named data.
				params.put("data", mRequestData.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * 电话
	 */
	private void callPhone(final String tel) {
		// Both buttons dismiss the dialog, and only the confirm button places the call.
		DialogHelper.createHintDialog(this, "联系客服卖家", "是否拨打" + tel + "？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL dials without showing the dialer, so Android requires the
						// CALL_PHONE permission for it.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));  
						startActivity(intent);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onFooterRefresh(ViewLoad view) {
		// The page is raised before the request, so the response sees mCurentPage != 1 and
		// appends. Empty or failed responses lower it again.
		mCurentPage++;
		isRequest = "request";
		String search = searchKey;
		if (CommHelper.checkNull(search)) {
			onRequestGoodsData(loginId, "", "1", mCurentPage);
		} else {
			onRequestGoodsData(loginId, search, "2", mCurentPage);
		}
	}
}
