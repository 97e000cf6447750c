/*
 * Shows a grid of goods for one category, fetched page by page from the server, with sorting by
 * sales or price, keyword search, and a popup for picking a sub-category. Every query path (first
 * load, popup choice, "全部", search, the two sort tabs and footer loading) sets or advances page
 * and then calls onRequestGoodsData. That method posts the JSON built in mRequestData as the form
 * field "data". It then either swaps in a new GoodsGridViewAdapter or appends to the existing one.
 * These paths share sortItem, type, ordertype, searchKey, page and isRequest, so each request is
 * built from whatever the last user action left in them. The popup's category list is requested
 * separately by onRequestCategoryData each time the popup is opened.
 */
package com.drabenix.goods;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.drabenix.app.widget.ViewLoad;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表界面（支持加载更多）
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewLoad.OnFooterRefreshListener{
	
	//popupwindow类相关view
	private View mPopupAll;			//点击分类列表popupwindow中的全部
	private ListView mPopupList;	//点击分类时的分类列表ListView
	private PopupWindow popup;
	private View parentview;		//分类弹框空间布局
	private View popupView;

	private View mSearch;			//搜索
	private View mBack;				//返回
	private View mClassify;			//分类
	private GridView mGrid;			//商品列表
	private ViewLoad viewLoad;		//更多加载的控件
	private TextView mTitle;		//标题
	private View mNum;				//销量按钮
	private TextView mNumText;		//销量文字
	private ImageView mNumImage;	//销量图片下划线
	private View mPrice;			//价格按钮
	private TextView mPriceText;	//价格文字
	private ImageView mPriceImage;	//价格图片下划线
	private EditText mSearchText;	//搜索框
	
	/**
	 * Category of the list, sent as sortid: the "sortid" extra, or the sub-category chosen in the
	 * popup until "全部" brings back the extra.
	 */
	private int sortItem;
	/**
	 * type is sent to the server: "2" for the default list, "3" for a popup category, "4" for a
	 * keyword search. ordertype is "1" by sales, "2" or "3" by price. isRequest is "request" only
	 * from a footer load until an empty page or a first-page request.
	 */
	private String type,ordertype,isRequest;
	/** Keyword of the list shown, which a footer load keeps; not the box's unsearched text. */
	private String searchKey;
	private RequestQueue requestQueue;
	private JSONObject mRequestData;//请求数据
	private GoodsGridViewAdapter mAdapter;
	/**
	 * Its parity picks the price direction in setState(1): even gives ordertype "2" with the
	 * price_up icon, odd gives "3" with price_down. onClick increments it after setState(1), so
	 * from 1 the first price press sorts "3", the second "2", the third "3" again.
	 */
	private int totalNum = 1;
	/**
	 * One-based page sent as spage. Every new query resets it to 1; only onFooterRefresh advances
	 * it, and a later page that fails or comes back empty takes it back.
	 */
	private int page = 1;
	
	
	@Override
	public void loadView() {
		setContentView(R.layout.goods_detail);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.goods_detail_back);					//返回
		mClassify = findViewById(R.id.goods_detail_classify);			//分类
		mTitle = (TextView)findViewById(R.id.goods_detail_title);		//分类的二级子栏目的标题
		mSearch = findViewById(R.id.goods_detail_search);				//搜索按钮
		mSearchText = (EditText)findViewById(R.id.goods_detail_search_content);	//搜索框
		mNum = findViewById(R.id.goods_detail_num);						//按销量排列
		mNumText = (TextView)findViewById(R.id.goods_detail_num_text);
		mNumImage = (ImageView)findViewById(R.id.goods_detail_num_image);
		mPrice = findViewById(R.id.goods_detail_price);					//按价格排列
		mPriceText = (TextView)findViewById(R.id.goods_detail_price_text);
		mPriceImage = (ImageView)findViewById(R.id.goods_detail_price_image);
		viewLoad = (ViewLoad) findViewById(R.id.products_pull_refresh_view);
		mGrid = (GridView)findViewById(R.id.goods_detail_gridview);
		// Inflated once with no parent; onResume wraps this same view in a fresh PopupWindow, and
		// the classify click shows whichever popup that last built.
		popupView = getLayoutInflater().inflate(R.layout.popupwindow_mian,null);
		mPopupList =(ListView) popupView.findViewById(R.id.popupwindow_list);
		mPopupAll = popupView.findViewById(R.id.popupwindow_all);
		parentview = popupView.findViewById(R.id.popupwindow_more_parentview);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mClassify.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mNum.setOnClickListener(this);
		mPrice.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		mPopupList.setOnItemClickListener(this);
		mPopupAll.setOnClickListener(this);
	}

	@Override
	public void init() {
		// The launching intent must carry extras with "name" and "sortid"; Bundle.getInt yields 0
		// if "sortid" is absent.
		String name = getIntent().getExtras().getString("name");
		sortItem = getIntent().getExtras().getInt("sortid");
		
		mTitle.setText(name);
		
		// setState(0) only sets ordertype "1" and highlights the sales tab; case 0 sends no
		// request, so the first load comes from the call below.
		setState(0);
		viewLoad.setEnabled(true);
		viewLoad.setEnablePullTorefresh(false);
		viewLoad.setOnFooterRefreshListener(this);
		
		// The app's one queue, built on the application context rather than on this activity.
		requestQueue = APP.getInstance().getRequestQueue();
		
		
		type = "2";
		page = 1;
		//进入界面先根据二级栏目的id和页码加载默认的商品列表
		onRequestGoodsData(null,String.valueOf(sortItem),null, "2",page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		int id = parent.getId();
		switch (id){
		case R.id.goods_detail_gridview:
			//跳转到商品详情
			int goodsId = ((JSONObject) parent.getAdapter().getItem(position)).optInt("id");
			Bundle bundle = new Bundle();
			//传入商品的id
			bundle.putInt("goodsId", goodsId);
			IntentHelper.startIntent2Activity(this, GoodsDetailActivity.class, bundle);
			break;
		case R.id.popupwindow_list:
			//按栏目分类跳转时
			JSONObject v_data = (JSONObject) parent.getAdapter().getItem(position);
			// 得到分类的名字
			v_data.optString("sortName");
			// 得到分类的id
			int pid = v_data.optInt("id");
			// type "3" stays in the field, so later sort presses and footer loads keep using this
			// category until "全部" sets "2" again; the current ordertype is kept but any keyword is
			// dropped.
			type = "3";
			sortItem = pid;
			popup.dismiss(); //关闭分类框
			page = 1;
			//根据要传递的一级栏目的id和页码加载商品数据
			onRequestGoodsData(ordertype,String.valueOf(pid),null, "3",page);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		case R.id.goods_detail_back:
			//点击返回
			finish();
			break;
		case R.id.goods_detail_classify:
			//分类选择
			popup.showAtLocation(popupView, Gravity.RIGHT , 0, 0);
			onRequestCategoryData();
			break;
		case R.id.goods_detail_search:
			//进行搜索的商品展示 在所有的商品中搜索并展示数据
			String search = mSearchText.getText().toString();
			if(mAdapter!=null)
			{
				mAdapter.setData(new JSONArray());
			}
			page = 1;
			// Only the request uses "4"; the field type is left alone, so clearing the box and
			// searching again returns to the previous category mode.
			if(CommHelper.checkNull(search)){
				onRequestGoodsData(ordertype,String.valueOf(sortItem),null, type,page);
			}else{
				onRequestGoodsData(ordertype,String.valueOf(sortItem),search, "4",page);
			}
			break;
		case R.id.goods_detail_num:
			//按销量排序
			setState(0);
			page = 1;
			String keyword = mSearchText.getText().toString();
			if(CommHelper.checkNull(keyword)){
				onRequestGoodsData(ordertype,String.valueOf(sortItem),null, type,page);
			}else{
				onRequestGoodsData(ordertype,String.valueOf(sortItem),keyword, "4",page);
			}
			break;
		case R.id.goods_detail_price:
			//按价格排序
			setState(1);
			// Bumped after setState(1) has already read it, so it sets the direction for the next
			// price press.
			totalNum++;
			break;
		case R.id.popupwindow_all:
			//返回所有全部商品时
			popup.dismiss();
			page = 1;
			type = "2";
			// Back to the category from the launching intent, undoing any popup choice.
			sortItem = getIntent().getExtras().getInt("sortid");
			onRequestGoodsData(ordertype,String.valueOf(sortItem),null, "2",page);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//点击弹框内容区域以外时关闭弹框
		popupView.findViewById(R.id.popupwindow_more_parentview)
		  .setOnTouchListener(new View.OnTouchListener() {
				// These sizes are read once, when the listener is created on each resume, not on
				// every touch.
				Display mDisplay = getWindowManager().getDefaultDisplay();
				int w = mDisplay.getWidth();
				int h = mDisplay.getHeight();
				int mx = w - parentview.getWidth();
				int my = h - parentview.getHeight();
								
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();
					// A touch with x at or past mx and y at or above my leaves the popup open; any
					// other touch on this view dismisses it.
					if (x >= mx && y <= my) {
						return false;
					}

					if (popup.isShowing()) {
						popup.dismiss();
					}

					// Returning false leaves the touch unconsumed either way.
					return false;
				}
			});
		// A new PopupWindow is built on every resume, reusing the same popupView, so a showing one
		// is closed first.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		setPopupWindow();
	}
	
	//根据id来设置相关的view的颜色和排序方式，并重新加载数据
	private void setState(int id)
	{
		switch(id)
		{
		case 0:
			ordertype = "1";
			mNumText.setTextColor(getResources().getColor(R.color.comm_title));
			mNumImage.setImageResource(R.drawable.line_pressed);
			mPriceText.setTextColor(getResources().getColor(R.color.comm_gray_gray));
			mPriceImage.setImageResource(0);
			break;
		case 1:
			mNumText.setTextColor(getResources().getColor(R.color.comm_gray_gray));
			mNumImage.setImageResource(0);
			mPriceText.setTextColor(getResources().getColor(R.color.comm_title));
			mPriceImage.setImageResource(R.drawable.line_pressed);
			if(totalNum % 2 == 0)
			{
				ordertype = "2";
				Drawable drawable = getResources().getDrawable(R.drawable.price_up);
	            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mPriceText.setCompoundDrawables(null, null, drawable, null);
				// "no_data" is the global flag set to "yes" by an empty goods response; the grid
				// is emptied before the reload only while that flag is not "yes".
				if(mAdapter != null && !"yes".equals(GlobalDataHelper.getInstance().get("no_data")))
				{
					mAdapter.setData(new JSONArray());
				}
			}else{
				ordertype = "3";
				Drawable drawable = getResources().getDrawable(R.drawable.price_down);
	            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mPriceText.setCompoundDrawables(null, null, drawable, null);
			}
			String search = mSearchText.getText().toString();
			// Each price press restarts at page 1; a non-empty box searches with type "4",
			// otherwise the current type is reused.
			page = 1;
			if(CommHelper.checkNull(search)){
				onRequestGoodsData(ordertype,String.valueOf(sortItem),null, type,page);
			}else{
				onRequestGoodsData(ordertype,String.valueOf(sortItem),search, "4",page);
			}
			break;
		}
	}
	
	private void setPopupWindow()//分类 的 弹框
	{
		popup = new PopupWindow(this);
		popup.setContentView(popupView);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
	}

	private void onRequestGoodsData(String ordertype,String sortid,String searchkey, String type,int pages) 
	{
		//请求数据
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getGoodsList");
			if(!CommHelper.checkNull(ordertype)){
				mRequestData.put("ordertype", ordertype);
			}
			if(!CommHelper.checkNull(sortid)){
				// sortid always arrives as String.valueOf of an int here, so parsing it back gives
				// the same number.
				mRequestData.put("sortid", Integer.parseInt(sortid));
			}
			if(!CommHelper.checkNull(searchkey)){
				mRequestData.put("searchkey", searchkey);
			}
			if(!CommHelper.checkNull(type)){
				mRequestData.put("type", Integer.parseInt(type));
			}
			mRequestData.put("spage", pages);
			// The key read from GlobalDataHelper is "app_netType " and is used exactly as written.
			mRequestData.put("nettype", GlobalDataHelper.getInstance().get("app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e("请求参数", mRequestData.toString());
		// mNetDialog comes from BaseActivity; both listeners close it through dismissNetDialog.
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		
		// Checks the field page, which every caller passes as pages. On a first page this hides
		// the footer until a response, clears isRequest so an empty result reads "暂无数据", and
		// records the keyword for onFooterRefresh.
		if(page == 1)
		{
			viewLoad.setVisibility(View.INVISIBLE);
			isRequest = "";
			searchKey = searchkey;
		}
		
		viewLoad.onFooterRefreshComplete();
		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/Interface/apppost",
			new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	dismissNetDialog();
		    	viewLoad.setVisibility(View.VISIBLE);
				try {
					JSONObject resp = new JSONObject(response);
					
					// Only returnCode "2" fills the grid; a missing returnCode throws
					// JSONException, which is caught and logged.
					if("2".equals(resp.getString("returnCode"))){
						JSONArray array = resp.optJSONArray("data");
						if(null != array && array.length() != 0){
							// For a later page the existing adapter appends the new array through
							// addData; a first page, or no adapter yet, gets a new adapter.
							if( page != 1 && null != mAdapter){
								// Ends the footer's loading state 1.5 seconds after the page is
								// appended.
								viewLoad.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										viewLoad.onFooterRefreshComplete();
									}
								}, 1500);
								mAdapter.notifyDataSetChanged();
								mAdapter.addData(array);
								mAdapter.notifyDataSetChanged();
								mGrid.requestLayout();
							}else{
								mAdapter = new GoodsGridViewAdapter(GoodsListActivity.this, array);
								mGrid.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								mGrid.requestLayout();
							}
							Log.d("请求成功", array.toString());
						}else{
							// Sets the global flag that setState(1) checks before clearing the
							// grid.
							GlobalDataHelper.getInstance().put("no_data", "yes");
							// An empty footer load steps page back, so the same page is requested
							// next time: page 3 empty gives 2, and the next footer load asks for 3
							// again.
							if("request".equals(isRequest))
							{
								isRequest = "";
								page -= 1;
								CommHelper.showToastShort(GoodsListActivity.this, "没有更多数据啦！");
							}else{
								CommHelper.showToastShort(GoodsListActivity.this, "暂无数据！");
								viewLoad.setVisibility(View.INVISIBLE);
								viewLoad.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										viewLoad.onFooterRefreshComplete();
									}
								}, 1500);
							}
						}
						
						
					}else{
						if(viewLoad != null){
							// Any other returnCode turns off further footer loading.
							viewLoad.setEnablePullLoadMoreDataStatus(false);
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
		    	viewLoad.setVisibility(View.VISIBLE);
		    	// A failed later page is asked for again by the next footer load.
		    	if (page > 1) {
		    		page -= 1;
		    	}
		    	// A toast appears only when the error carries a message; otherwise the failure is
		    	// silent apart from the page step-back.
		    	if (null != error && null != error.getMessage()) {
		    		Log.e("Error.Response", error.getMessage());
		    		CommHelper.showToastShort(GoodsListActivity.this, "网络异常，请稍后重试！");
				}
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() {
		        Map<String, String> params = new HashMap<String, String>();
		        // The server receives one form field, "data", whose value is the JSON text.
		        params.put("data", mRequestData.toString());

		        return params;
		    }
		};
		
		requestQueue.add(postRequest);
	}
	
	
	/**
	 * 分类的获取一级栏目的信息
	 */
	private void onRequestCategoryData() 
	{
		//请求数据
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getCategoryTree");
			// Asks for the tree under the intent's category, not the current sortItem, so the
			// popup lists the same categories whichever one is showing.
			mRequestData.put("sortid", getIntent().getExtras().getInt("sortid"));
			mRequestData.put("nettype", GlobalDataHelper.getInstance().get("app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e("请求参数", mRequestData.toString());
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);
		
		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/Interface/apppost",
			new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	dismissNetDialog();
				try {
					JSONObject resp = new JSONObject(response);
					
					// Other return codes leave the popup list unchanged with no message.
					if("2".equals(resp.getString("returnCode"))){
						JSONArray array = resp.optJSONArray("data");
						if(null != array && array.length() != 0){
							// A new PopupAdapter replaces the previous one on each successful
							// load.
							mPopupList.setAdapter(new PopupAdapter(GoodsListActivity.this,array));
							Log.d("请求成功", array.toString());
						}else{
							CommHelper.showToastShort(GoodsListActivity.this, "暂无数据！");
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
		    		CommHelper.showToastShort(GoodsListActivity.this, "网络异常，请稍后重试！");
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

	@Override
	public void onFooterRefresh(ViewLoad view) {
		// Loads the next page in the current order, keeping type, or "4" with the list's keyword.
		page += 1;
		// Marks this as a footer load, so an empty reply shows "没有更多数据啦！" and steps page back,
		// instead of the first-page "暂无数据！" path.
		isRequest = "request";
		// Uses the keyword of the list on screen, so text typed into the box but never searched
		// has no effect on the next page.
		String search = searchKey;
		if(CommHelper.checkNull(search)){
			onRequestGoodsData(ordertype,String.valueOf(sortItem),null, type,page);
		}else{
			onRequestGoodsData(ordertype,String.valueOf(sortItem),search, "4",page);
		}
	}

}
