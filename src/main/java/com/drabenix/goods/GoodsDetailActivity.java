/*
 * Shows one product's details, fetched by goodsId, and lets a signed-in user add it to the cart,
 * buy it now through a quantity popup, or share it. The goods detail, add-to-cart, buy and
 * cart-list calls are Volley POSTs to the same endpoint; each sends its JSON as the form field
 * "data" and treats returnCode "2" as success. The detail response is kept in the data field,
 * which the popup, cart and share actions read later. mHandler rotates the ad pager every five
 * seconds and refreshes the cart badge. Adding to the cart also flies a small image from the
 * button to the cart icon, and when that animation ends the badge is refreshed.
 */
package com.drabenix.goods;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.widget.AdWidget;
import com.drabenix.app.widget.BadgeView;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情的 Activity
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private View mShare;
	private View mBack;
	private ImageView mGoodsCar;
	private View mScroll;
	private TextView mGoodsName;
	private TextView mGoodsPrice;
	private TextView mGoodsDetail;
	private TextView mGoodsCore;
	private TextView mGoodsPhone;
	private AdWidget mViewPager;
	private LinearLayout mGoodsPic;
	private View mJoinCar;
	private View mBuy;
	/**
	 * Shared scratch object that each request method replaces with a new one; the request body is
	 * read into a final string before queuing, so a later request replacing it does not change a
	 * request already queued.
	 */
	private JSONObject mRequestData;
	/**
	 * Quantity in the buy popup; it is a field, so it keeps its value when the popup is closed and
	 * opened again.
	 */
	private int mNum = 1;
	/**
	 * Numeric goods id from the intent extras, used only to fetch the detail.
	 */
	private int goodsId = 0 ;
	private int buyNum = 0;//记录购物车的数量


	/**
	 * Rebuilt on every onResume, so it is non-null only after the first resume.
	 */
	private PopupWindow popup;
	private View popupView;

	private View del;
	private ImageView photo;
	private TextView name;
	private TextView price;
	private TextView code;
	private TextView phone;
	private ImageView minus;
	private TextView num;
	private View add;
	private View ok;

	/**
	 * A new image is created for each add-to-cart tap and given to setAnim.
	 */
	private ImageView ball;

	private RequestQueue requestQueue;
	private ViewGroup anim_mask_layout;//动画层

	private String loginId ;

	/**
	 * String id copied from data in setPopupWindowData; the popup's ok button sends it in the buy
	 * request.
	 */
	private String goodsID ;
	/**
	 * The "data" object of a successful detail response; it stays null until that response
	 * arrives.
	 */
	private JSONObject data;


	@Override
	public void loadView() {
		//加载布局
		setContentView(R.layout.goods_detail_car);



	}

	@Override
	public void findViewsById() {

		mShare = findViewById(R.id.goods_detail_car_share);
		mBack = findViewById(R.id.goods_detail_car_back);
		mGoodsCar = (ImageView) findViewById(R.id.goods_detail_car_car);
		mScroll = findViewById(R.id.goods_detail_car_scroll);
		mGoodsName = (TextView) findViewById(R.id.goods_detail_car_name);
		mGoodsPrice = (TextView) findViewById(R.id.goods_detail_car_price);
		mGoodsDetail = (TextView) findViewById(R.id.goods_detail_car_desc);
		mGoodsCore = (TextView) findViewById(R.id.goods_detail_car_code);
		mGoodsPhone = (TextView) findViewById(R.id.goods_detail_car_phone);
		mViewPager = (AdWidget) findViewById(R.id.goods_detail_car_viewpager);
		mGoodsPic = (LinearLayout) findViewById(R.id.goods_detail_car_desc_pic);
		mJoinCar = findViewById(R.id.goods_detail_car_join);
		mBuy = findViewById(R.id.goods_detail_car_buy);

		// The popup layout is inflated once here and reused by every PopupWindow that
		// setPopupWindow builds.
		popupView = getLayoutInflater().inflate(
				R.layout.immediately_buy_goods, null);

		del = popupView.findViewById(R.id.buy_del);
		photo = (ImageView) popupView.findViewById(R.id.buy_goods_photo);
		name = (TextView) popupView.findViewById(R.id.buy_goods_name);
		price = (TextView) popupView.findViewById(R.id.buy_goods_price);
		code = (TextView) popupView.findViewById(R.id.buy_goods_code);
		phone = (TextView) popupView.findViewById(R.id.buy_goods_phone);
		minus = (ImageView) popupView.findViewById(R.id.buy_goods_minus);
		num = (TextView) popupView.findViewById(R.id.buy_goods_num);
		add = popupView.findViewById(R.id.buy_goods_add);
		ok = popupView.findViewById(R.id.buy_ok);
		
		// The badge is attached to the cart icon; its text and visibility are set only in
		// onRequestGoodsCar.
		buyNumView = new BadgeView(this,mGoodsCar);
		buyNumView.setTextColor(Color.WHITE);//设置文本的颜色
		buyNumView.setBackgroundColor(Color.RED);//设置背景颜色
		buyNumView.setTextSize(10);//设置字体的尺寸
		

	}



	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mGoodsCar.setOnClickListener(this);
		mJoinCar.setOnClickListener(this);
		mBuy.setOnClickListener(this);
		mShare.setOnClickListener(this);


		del.setOnClickListener(this);
		minus.setOnClickListener(this);
		add.setOnClickListener(this);
		ok.setOnClickListener(this);

	}

	@Override
	public void init() {
		//获取从请求过来的数据
		goodsId = this.getIntent().getExtras().getInt("goodsId");

		//默认隐藏 内容区
		mScroll.setVisibility(View.INVISIBLE);

		//获取 loginid
		loginId = GlobalDataHelper.getInstance().get("login_id");

		//创建请求队列
		requestQueue = APP.getInstance().getRequestQueue();

		//1.请求数据-----------------
		onRequestGoodsDetailData();

		// The first cart-count request is delayed 2000 ms and is sent only when checkNull is false
		// for loginId.
		if(!CommHelper.checkNull(loginId)){
			// 1000129: 获取购物车数量
			mHandler.sendEmptyMessageDelayed(1000129, 2000);
		}
	}
	
	//显示选中的
	public void showAdNext()
	{
		//valueIdNext 的范围是[0, size - 1]
		if (mViewPager != null) {
			// Moves the pager one page forward and wraps at the end. With 3 pages, index 2 goes to
			// 0 and index 0 goes to 1. With one page or none, nothing changes.
			int v_count = mViewPager.getViewPagerChildNum();

			if(v_count > 1)
			{
				int v_index = mViewPager.getSelectId();
				if((v_index + 1) == v_count)
				{
					mViewPager.setSelectId(0);
				}
				else
				{
					mViewPager.setSelectId(v_index + 1);
				}
			}
		}

	}

	/**
	 * Message 1000123 advances the ad and posts itself again 5000 ms later, so the rotation keeps
	 * running until onDestroy removes all messages. Message 1000129 requests the cart list for the
	 * stored loginId.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000123: // 广告轮播刷新

				showAdNext();	
				mHandler.sendEmptyMessageDelayed(1000123,5000);
				break;
			case 1000129: // 获取购物车数量
				onRequestGoodsCar(loginId);
				break;
			}
		};
	};
	private BadgeView buyNumView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_detail_car_back:
			finish();
			break;
		case R.id.goods_detail_car_car:
			// Sets a "refresh_car" flag in the global store, then returns to MainActivity.
			GlobalDataHelper.getInstance().put("refresh_car", "refresh");
			IntentHelper.backIntent2Activity(this, MainActivity.class, null);
			break;
		case R.id.goods_detail_car_join:
			// Add-to-cart sends amount "1" whatever the popup quantity is. The goods id comes from
			// data, so this path relies on the detail having loaded.
			if(CommHelper.checkNull(loginId)){
				CommHelper.showToastShort(GoodsDetailActivity.this, "您还未登录，不能进行此操作！");
				IntentHelper.startIntent2Activity(this, LoginActivity.class);
			}else {


				//2.处理加入移动购物车想求---------
				/*
				 *  请求参数: 	1. userid：用户ID 2. goodsid：物品ID 3.amount：数量
				 */

				onRequestAddCar(loginId, data.optString("id"), "1");


				// The ball starts at the tapped button's window coordinates and flies toward the
				// cart icon.
				int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标

				v.getLocationInWindow(startLocation);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）

				ball = new ImageView(this)
				;// ball是动画的图片，一个小球（R.drawable.sign）

				ball.setImageResource(R.drawable.sign);
				setAnim(ball, startLocation);// 开始执行动画
			}
			break;
		case R.id.goods_detail_car_buy:// 立即购买


			if(CommHelper.checkNull(loginId)){
				CommHelper.showToastShort(GoodsDetailActivity.this, "您还未登录，不能进行此操作！");
				IntentHelper.startIntent2Activity(this, LoginActivity.class);
			}else {

				// The popup is shown first and filled second; both work on the same popupView, so
				// the order does not change what the user sees.
				popup.showAtLocation(popupView, Gravity.RIGHT, 0, 0);
				setPopupWindowData();

			}
			break;
		case R.id.goods_detail_car_share:
			// Builds a share sheet. The image URL is the goods cover path joined to the endpoint's
			// host, the same way the popup photo is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题，印象笔记、邮箱、信息、微信、人人网、QQ空间和wechat（微信）使用
			oks.setTitle(getString(R.string.app_name));
			// titleUrl标题的超链接，只用于人人网和QQ空间使用
			oks.setTitleUrl("http://sharesdk.cn");
			// text是分享文本，所有平台都需要这个字段
			oks.setText("快来下载农帮帮客服端，让农业更快，更好，更轻松！");

			// imageurl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
			oks.setImageUrl("http://" + Uri.parse("http://203.0.113.10/Interface/apppost").getHost() + "/" + data.optString("goodsCover"));
			// url仅在微信（包括好友和朋友圈）中使用
			oks.setUrl("http://" + Uri.parse("http://203.0.113.10/Interface/apppost").getHost() + "/" + data.optString("goodsCover"));
			oks.setUrl("http://sharesdk.cn");
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("快来下载农帮帮客服端，让农业更快，更好，更轻松！");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl("http://sharesdk.cn");

			// 启动分享GUI
			oks.show(this);
			break;

		case R.id.buy_ok://弹起窗口中的 ok

			if(CommHelper.checkNull(loginId)){
				CommHelper.showToastShort(GoodsDetailActivity.this, "您还未登录，不能进行此操作！");
				IntentHelper.startIntent2Activity(this, LoginActivity.class);
			}else {

				// The quantity is read back from the num label rather than from mNum; both are
				// updated together by the minus and add cases.
				onRequestBuy(loginId, goodsID,num.getText().toString());
			}

			break;
		case R.id.buy_del:
			popup.dismiss();
			break;
		// The minus button is disabled once the count reaches 1, so the count cannot go below 1
		// through taps. Example: 2 becomes 1, the minus icon switches to comm_minus and the button
		// is disabled.
		case R.id.buy_goods_minus:
			mNum--;
			if (mNum <= 1) {
				minus.setImageResource(R.drawable.comm_minus);
				minus.setEnabled(false);
			}
			num.setText(mNum+"");
			break;
		case R.id.buy_goods_add:
			// Any count above 1 turns minus back on. Example: 1 becomes 2, and minus is enabled
			// with the comm_minus_1 icon.
			mNum++;
			if (mNum > 1) {
				minus.setImageResource(R.drawable.comm_minus_1);
				minus.setEnabled(true);

			}
			num.setText(mNum+"");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any popup still showing is dismissed before a new PopupWindow replaces the field;
		// otherwise the old window would stay on screen with nothing referring to it.
		if(popup != null && popup.isShowing()){
			popup.dismiss();
		}
		setPopupWindow();


	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both the 1000123 ad loop and any pending 1000129, so neither fires after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Fills the popup from data, which must already hold the detail response. It also copies the
	 * id into goodsID for the buy request and restores the minus state from the current mNum.
	 */
	private void setPopupWindowData() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comm_loading)
				.showImageOnFail(R.drawable.comm_loading).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
				.build();

		Uri uri = Uri.parse("http://203.0.113.10/Interface/apppost");
		ImageLoader.getInstance().displayImage(
				"http://" + uri.getHost() + "/"
						+ data.optString("goodsCover"),
				photo, options);

		goodsID = data.optString("id");

		name.setText(data.optString("goodsName"));
		
		
		//TODO 数据缺失，请完善？
		price.setText(data.optString("price"));
		code.setText(data.optString("goodsNum"));
		phone.setText("13000000001");
		
		
		num.setText(mNum + "");
		// Repeats the same rule the minus and add clicks use, so the popup opens in a consistent
		// state for the saved quantity.
		if (mNum <= 1) {
			minus.setEnabled(false);
			minus.setImageResource(R.drawable.comm_minus);
		} else {
			minus.setImageResource(R.drawable.comm_minus_1);
			minus.setEnabled(true);
		}

	}

	/**
	 * 功能： 初始化并设置窗体
	 */
	private void setPopupWindow() {
		//初始化
		popup = new PopupWindow(this);
		//设置内容布局
		popup.setContentView(popupView);
		//设置宽度
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置高度
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置背景
		popup.setBackgroundDrawable(new BitmapDrawable());
		//设置可以获取焦点
		popup.setFocusable(true);
	}


	//1.请求数据-----------------
	private void onRequestGoodsDetailData() {
		// Builds the getGoodsInfo request with the goods id and the network type stored in the
		// global store.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getGoodsInfo");
			mRequestData.put("goodsid", goodsId);
			mRequestData.put("nettype",
					GlobalDataHelper.getInstance().get(
							"app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();

						try {
							JSONObject resp = new JSONObject(response);
							Log.d("--------------商品详情-----------------------", resp.toString());
							
							String returnCode = resp.getString("returnCode");

							// On success with an empty or missing data object, and on any other
							// returnCode, the join and buy buttons are disabled so the later
							// actions never run without data.
							if("2".equals(returnCode)){
								data = resp.optJSONObject("data");
								if(data == null || data.length() == 0){
									CommHelper.showToastShort(GoodsDetailActivity.this, "商品不存在");
									mJoinCar.setEnabled(false);
									mBuy.setEnabled(false);
								}else {

									//显示内容区--------
									mScroll.setVisibility(View.VISIBLE);

									//2.1 处理文本数据显示----------------------------------------
									String name = data.optString("goodsName") ; //商品名字
									String price = data.optString("price") ;//商品价钱

									// goodsDesc is a JSON array inside a string, and each entry is
									// shown on its own line. For example, ["a","b"] becomes
									// "a\nb\n". A value that does not parse as an array jumps to
									// the catch block and shows the network toast.
									String desc= data.optString("goodsDesc");//商品描述（JSON数组）
									JSONArray descArray = new JSONArray(desc);
									String descStr = "";
									for (int i = 0; i < descArray.length(); i++) {
										descStr += descArray.optString(i) + "\n";
									}

									String code = data.optString("goodsNum") ;//商品编号

									//2.2 处理广告区数据----------------------------------
									String ad = data.optString("gongdsImg");
									// The gongdsImg array goes to the ad pager with the selected
									// dot, unselected dot and loading drawables. The first
									// rotation tick is then posted 5000 ms later.
									JSONArray adData = new JSONArray(ad);
									mViewPager.setData(adData, R.drawable.points_selected, R.drawable.points_no, R.drawable.comm_loading);

									// 1000123: 广告轮播刷新
									mHandler.sendEmptyMessageDelayed(
											1000123, 5000);


									//设置数据
									mGoodsName.setText(name);
									mGoodsPrice.setText(price);
									mGoodsDetail.setText(descStr);
									mGoodsCore.setText(code);
									
									
									//TODO 数据缺失，请完善？
									mGoodsPhone.setText("13000000002");

									//2.3 处理底部图文详情区数据---根据服务器的数据动态添加
									String pic = data.optString("imgDesc");

									// Each imgDesc entry inflates one bm_comm row and appends it
									// to mGoodsPic in array order. Each image URL is built from
									// the endpoint host as in the popup.
									JSONArray picData = new JSONArray(pic);

									for (int i = 0; i < picData.length(); i++) {
										//2.3.1 动态添加界面
										View v_view = getLayoutInflater().inflate( R.layout.bm_comm , null );
										ImageView image = (ImageView) v_view.findViewById(R.id.bm_image);

										DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.comm_loading)
										.showImageOnFail(R.drawable.comm_loading).cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
										.build();

										Uri uri = Uri.parse("http://203.0.113.10/Interface/apppost");
										ImageLoader.getInstance().displayImage(
												"http://" + uri.getHost() + "/"
														+ picData.optString(i),
														image, options);
										
										//动态添加布局
										mGoodsPic.addView(v_view);
									}



									Log.d("请求成功",resp.toString());
									Log.d("请求成功1111",data.toString());



								}


							}else {
								CommHelper.showToastShort(GoodsDetailActivity.this, resp.getString("returnMsg"));
								mJoinCar.setEnabled(false);
								mBuy.setEnabled(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							CommHelper.showToastShort(GoodsDetailActivity.this, "网络异常，请稍后重试！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						// A network failure also disables both action buttons. The toast only
						// appears when the error carries a message.
						mJoinCar.setEnabled(false);
						mBuy.setEnabled(false);
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper.showToastShort(GoodsDetailActivity.this,
									"网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);
	}


	//2.添加到购物车的网络请求-----------------

	private void onRequestAddCar(String userid , String goodsid , String amount) {
		// Sends one addCart request. On success the reply only produces a success toast; the badge
		// is refreshed separately when the fly animation ends.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "addCart");
			mRequestData.put("userid", userid);
			mRequestData.put("goodsid",goodsid);
			mRequestData.put("amount",amount);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();

						try {
							JSONObject resp = new JSONObject(response);
							String returnCode = resp.getString("returnCode");

							// Any returnCode other than "2" is ignored silently, with no toast.
							if("2".equals(returnCode)){
								String returnMsg = resp.getString("returnMsg");
								Log.d("请求成功",response.toString());
								Log.d("请求成功",returnMsg);
								CommHelper.showToastShort(GoodsDetailActivity.this, "添加购物车成功！");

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
							CommHelper.showToastShort(GoodsDetailActivity.this,
									"网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);
	}



	//3.立即购买的网络请求-----------------
	/**
	 * 请求参数: 1. type:请求类型（此处为2） 2. userid:用户ID 3. goodsid:商品ID 4. amount:商品数量 5. nettype：网络类型
	 */
	private void onRequestBuy(String userid , String goodsid , String amount) {
		// Balance request with type "2". On success it opens SubmitOrderActivity, passing the
		// returned data array and the same type, then closes the popup.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "Balance");
			mRequestData.put("type", "2");
			mRequestData.put("userid", userid);
			mRequestData.put("goodsid",goodsid);
			mRequestData.put("amount",amount);
			mRequestData.put("nettype",
					GlobalDataHelper.getInstance().get(
							"app_netType "));
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();
		mNetDialog = DialogHelper.createNetConectingDialog(this, false);

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();

						try {
							JSONObject resp = new JSONObject(response);
						
							String returnMsg = resp.getString("returnMsg");
							
							// The server's returnMsg is shown as a toast before returnCode is
							// checked, so it appears for both success and failure codes.
							CommHelper.showToastShort(GoodsDetailActivity.this, returnMsg);
							String returnCode = resp.getString("returnCode");

							if("2".equals(returnCode)){
								JSONArray array = resp.optJSONArray("data");
								Log.d("请求成功",response.toString());
								Log.d("请求成功",array.toString());
								Log.d("请求成功",returnMsg);
								//传递数据-------------
								Bundle bundle = new Bundle();
								bundle.putString("goodsData", array.toString());
								bundle.putString("type", "2");
								
								IntentHelper.startIntent2Activity(GoodsDetailActivity.this, SubmitOrderActivity.class, bundle);
								
								popup.dismiss();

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
							CommHelper.showToastShort(GoodsDetailActivity.this,
									"网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);
	}



	
	//4 获取购物车的数据---------------------
	private void onRequestGoodsCar(String userid) {
		// getCartList request. The badge shows how many entries are in the returned array, not the
		// sum of item quantities.
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "getCartList");
			mRequestData.put("userid", userid);
			mRequestData.put("nettype",
					GlobalDataHelper.getInstance().get(
							"app_netType "));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());
		final String body = mRequestData.toString();

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						Log.d("----------------购物车的数据-----------------",response);
						try {
							JSONObject resp = new JSONObject(response);


							String returnCode = resp.getString("returnCode");
							if("2".equals(returnCode)){

								JSONArray array = resp.optJSONArray("data");
								
								
								Log.d("----------------购物车的数据-----------------",resp.getString("data"));
								//处理购物车数量-----------------
								if(array == null || array.length() == 0){
									buyNum = 0;
								}else {
									buyNum =array.length();
								}
								
								buyNumView.setText(buyNum+"");

								// Position 2 and show() are applied on every successful reply,
								// including when the count is 0.
								buyNumView.setBadgePosition(2);
								
								buyNumView.show();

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
							CommHelper.showToastShort(GoodsDetailActivity.this,
									"网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", body);
				return params;
			}
		};
		requestQueue.add(postRequest);
	}


	//购物车的动画部分-----------------------------------------------

	/**
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// Creates a full-screen, transparent LinearLayout on top of the window's decor view, so
		// margins set inside it line up with window coordinates. setAnim creates it once and keeps
		// it in anim_mask_layout for reuse.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将执行动画的view添加到动画层
	 * 
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Uses the start coordinates as left and top margins. Inside the full-screen layer this
		// places the view at the tapped button's position.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 开始动画
	 * 
	 * @param v
	 * @param startLocation
	 */
	private void setAnim(final View v, int[] startLocation) {
		// The layer is created lazily on the first add-to-cart tap and shared by all later
		// animations.
		if (anim_mask_layout == null) {
			anim_mask_layout = createAnimLayout();
		}
		anim_mask_layout.addView(v);
		// 设置view在动画层中的位置
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);
		int[] endLocation = new int[2];
		// 存储动画结束位置的X、Y坐标
		mGoodsCar.getLocationInWindow(endLocation);

		// The X and Y offsets are relative to the start point, with 40 px added to X. Example:
		// from (100, 900) to a cart icon at (600, 80), the view moves +540 in X and −820 in Y.
		int endX = endLocation[0] - startLocation[0] + 40;
		// 动画位移的X坐标
		int endY = endLocation[1] - startLocation[1];
		// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		// 设置匀速
		translateAnimationX.setRepeatCount(0);
		// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		// X moves at constant speed and Y accelerates, so together they trace a curve instead of a
		// straight line.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// With shareInterpolator false, each translation keeps its own interpolator, while
		// setDuration gives both the same 800 ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);
		// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始，View设置成可见
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the ball once it reaches the cart and asks the handler to refresh the
				// badge count at once.
				v.setVisibility(View.GONE);

				// 1000129: 获取购物车数量
				mHandler.sendEmptyMessage(1000129);

			}
		});

	}

}
