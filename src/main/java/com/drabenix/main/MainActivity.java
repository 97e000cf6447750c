package com.drabenix.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.app.login.AccountActivity;
import com.drabenix.app.login.AddrActivity;
import com.drabenix.app.login.AgrementActivity;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.app.login.NeedActivity;
import com.drabenix.app.login.PictureActivity;
import com.drabenix.app.login.UpdateAPKActivity;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.goods.GoodsActivity;
import com.drabenix.life_counseling.AgriculturalActivity;
import com.drabenix.life_counseling.LifeCounselingActivity;
import com.drabenix.qsas.activity.QuAndAnsAcitivity;
import com.drabenix.you_buy_me_sale.YouBuyMeSaleActivity;
import com.easemob.chat.EMChatManager;
import com.example.nongbangbang1.R;

/**
 * 主界面：首页、购物车、我的 三个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View mHome;
	private View mCar;
	private View mMy;
	private TextView mMyLogin;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_main_mid);
		ViewGroup container = (ViewGroup) findViewById(R.id.main_fragmentcontainer);
		mHome = getLayoutInflater().inflate(R.layout.fragment_home, container, false);
		mCar = getLayoutInflater().inflate(R.layout.goods_car, container, false);
		mMy = getLayoutInflater().inflate(R.layout.my_activity, container, false);
		container.addView(mHome);
		container.addView(mCar);
		container.addView(mMy);
	}

	@Override
	public void findViewsById() {
		mMyLogin = (TextView) findViewById(R.id.my_login);
	}

	@Override
	public void setListeners() {
		int[] ids = { R.id.main_bottom_home, R.id.main_bottom_car, R.id.main_bottom_my,
				R.id.main_goods_item, R.id.main_life_item, R.id.main_agricultural_item,
				R.id.main_answer_item, R.id.main_buy_sale_item, R.id.my_login, R.id.my_addr,
				R.id.my_picture, R.id.my_need, R.id.my_agrement, R.id.my_account, R.id.my_about,
				R.id.my_exit };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void init() {
		showTab(mHome);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String phone = GlobalDataHelper.getInstance().get("login_phone");
		mMyLogin.setText(isLogined() ? phone : "登录/注册");
	}

	@Override
	public void onBackPressed() {
		CommHelper.showShutDownApp(this);
	}

	private boolean isLogined() {
		return !CommHelper.checkNull(GlobalDataHelper.getInstance().get("login_id"));
	}

	private void showTab(View tab) {
		mHome.setVisibility(tab == mHome ? View.VISIBLE : View.GONE);
		mCar.setVisibility(tab == mCar ? View.VISIBLE : View.GONE);
		mMy.setVisibility(tab == mMy ? View.VISIBLE : View.GONE);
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
			if (isLogined()) {
				showTab(mCar);
			} else {
				IntentHelper.startIntent2Activity(this, LoginActivity.class);
			}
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
		default:
			break;
		}
	}
}
