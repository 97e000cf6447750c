/*
 * Lets the user choose a payment method with check boxes and hands the choice back by storing it
 * under "returnPayType" in GlobalDataHelper before finishing. mPayStype follows the boxes as they
 * are clicked, while payType is what actually gets stored. The incoming "type" extra preselects a
 * box and seeds both fields. The back button, the system back key and the confirm button each
 * finish only when mPayStype is non-empty.
 */
package com.drabenix.goods;

import android.view.View;
import android.widget.CheckBox;

import com.drabenix.app.util.CommHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

/**
 * 支付方式
 */
public class PayStyleActivity extends BaseActivity implements View.OnClickListener{

	private View mBack;				//返回按钮
	private CheckBox mZFB;			//第一个支付方式
	private CheckBox mWX;			//第二个支付方式
	private CheckBox mYL;			//第三个支付方式
	private CheckBox mHDFK;			//第四个支付方式
	private View mSure;				//确定按钮
	
	/**
	 * Current choice: "1" for the first box, "2" for the third, "3" for the fourth, and "" after a
	 * box is unchecked.
	 */
	private String mPayStype;
	/**
	 * Value written to "returnPayType": it holds the incoming type until confirm copies mPayStype
	 * into it.
	 */
	private String payType;
	
	
	@Override
	public void loadView() {
		setContentView(R.layout.pay_style_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.pay_style_back);
		mZFB = (CheckBox) findViewById(R.id.pay_style_zfb);
		mWX = (CheckBox) findViewById(R.id.pay_style_wx);
		mYL = (CheckBox) findViewById(R.id.pay_style_yl);
		mHDFK = (CheckBox) findViewById(R.id.pay_style_no_pay);
		mSure = findViewById(R.id.pay_style_sure);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mZFB.setOnClickListener(this);
		mWX.setOnClickListener(this);
		mYL.setOnClickListener(this);
		mHDFK.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}

	@Override
	public void init() {
		//接收选择的支付类型
		String type = getIntent().getExtras().getString("type");
		// Values other than "1", "2" or "3" check nothing here, leaving the boxes as the layout
		// sets them.
		if("1".equals(type))
		{
			mZFB.setChecked(true);
			mYL.setChecked(false);
			mHDFK.setChecked(false);
		}else if("2".equals(type)){
			mZFB.setChecked(false);
			mYL.setChecked(true);
			mHDFK.setChecked(false);
		}else if("3".equals(type)){
			mZFB.setChecked(false);
			mYL.setChecked(false);
			mHDFK.setChecked(true);
		}
		mPayStype = type;
		payType = type;
	}
	
	@Override
	public void onBackPressed() {
		// Without a choice the screen stays open. With one, payType is stored, which still holds
		// the incoming type unless sure was pressed.
		if(CommHelper.checkNull(mPayStype)){
			//没有进行选择且点击返回时，提示用户选择支付方式
			CommHelper.showToastShort(this, "请选择支付方式！");
		}else{
			//将所选的支付方式顺利返回到上一个界面
			GlobalDataHelper.getInstance().put("returnPayType", payType);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
		case R.id.pay_style_back:
			//点击返回
			if(CommHelper.checkNull(mPayStype)){
				CommHelper.showToastShort(this, "请选择支付方式！");
			}else{
				GlobalDataHelper.getInstance().put("returnPayType", payType);
				finish();
			}
			break;
		case R.id.pay_style_zfb:
			//选中支付宝时取消其他支付方式
			if(mZFB.isChecked())
			{
				mPayStype = "1";
				mYL.setChecked(false);
				mHDFK.setChecked(false);
			}else{
				// Unchecking clears the choice, so back and confirm prompt again until another box
				// is checked.
				mPayStype = "";
			}
			break;
		case R.id.pay_style_yl:
			if(mYL.isChecked())
			{
				mPayStype = "2";
				mHDFK.setChecked(false);
				mZFB.setChecked(false);
			}else{
				mPayStype = "";
			}
			break;
		case R.id.pay_style_wx:
			if(mWX.isChecked())
			{
				mPayStype = "";
			}else{
				mPayStype = "";
			}
			break;
		case R.id.pay_style_no_pay:
			if(mHDFK.isChecked())
			{
				mPayStype = "3";
				mYL.setChecked(false);
				mZFB.setChecked(false);
			}else{
				mPayStype = "";
			}
			break;
		case R.id.pay_style_sure:
			if(CommHelper.checkNull(mPayStype))
			{
				if(mZFB.isChecked() && mYL.isChecked() && mHDFK.isChecked())
				{
					payType = mPayStype;
					GlobalDataHelper.getInstance().put("returnPayType", payType);
					finish();
				}else{
					CommHelper.showToastShort(this, "请选择支付方式！");
				}
			}else{
				// With a choice, confirm replaces the incoming type with it before storing and
				// finishing.
				payType = mPayStype;
				GlobalDataHelper.getInstance().put("returnPayType", payType);
				finish();
			}
			break;
		}
	}

	
}
