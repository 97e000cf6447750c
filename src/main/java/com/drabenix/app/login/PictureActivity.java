/*
 * Lets the user choose one of three image options and clears the image loader's caches. The three
 * check boxes act as a single choice: each click leaves exactly one box checked and writes its
 * code to the global data store, and init reads the same key to restore the choice. mZhiNengCheck
 * stores 1, mPuTongCheck 2 and mGaoZhiLiangCheck 3, so the codes don't follow the field order.
 */
package com.drabenix.app.login;

import android.view.View;
import android.widget.CheckBox;

import com.drabenix.app.util.CommHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片选项
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener{

	// 后退
	private View mBack;
	// 智能
	private CheckBox mZhiNengCheck;
	// 高质量
	private CheckBox mGaoZhiLiangCheck;
	// 普通
	private CheckBox mPuTongCheck;
	// 清除
	private View mClean;
	@Override
	public void loadView() {
		setContentView(R.layout.picture_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.picture_back);
		mZhiNengCheck=(CheckBox)findViewById(R.id.picture_zhineng_check);
		mGaoZhiLiangCheck=(CheckBox)findViewById(R.id.picture_gaozhiliang_check);
		mPuTongCheck=(CheckBox)findViewById(R.id.picture_putong_check);
		mClean = findViewById(R.id.picture_clean);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mClean.setOnClickListener(this);
		mZhiNengCheck.setOnClickListener(this);
		mGaoZhiLiangCheck.setOnClickListener(this);
		mPuTongCheck.setOnClickListener(this);
	}

	@Override
	public void init() {
		// The key includes a trailing space and must match the key written in onClick exactly, or
		// the stored choice is not found.
		String netType=GlobalDataHelper.getInstance().get("app_netType ");
		// Any other value, null included, leaves the boxes as the layout sets them.
		if("1".equals(netType)){
			mZhiNengCheck.setChecked(true);
			mGaoZhiLiangCheck.setChecked(false);
			mPuTongCheck.setChecked(false);
		}else if("2".equals(netType)){
			mZhiNengCheck.setChecked(false);
			mGaoZhiLiangCheck.setChecked(false);
			mPuTongCheck.setChecked(true);
		}else if("3".equals(netType)){
			mZhiNengCheck.setChecked(false);
			mGaoZhiLiangCheck.setChecked(true);
			mPuTongCheck.setChecked(false);
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.picture_back:
			finish();
			break;
		case R.id.picture_zhineng_check:
			// The click has already toggled this box, so a click on a checked box would uncheck
			// it; setting it true keeps one box selected.
			mZhiNengCheck.setChecked(true);
			mGaoZhiLiangCheck.setChecked(false);
			mPuTongCheck.setChecked(false);
			GlobalDataHelper.getInstance().put("app_netType ", "1");
			break;
		case R.id.picture_gaozhiliang_check:
			mZhiNengCheck.setChecked(false);
			mGaoZhiLiangCheck.setChecked(true);
			mPuTongCheck.setChecked(false);
			GlobalDataHelper.getInstance().put("app_netType ", "3");
			break;
		case R.id.picture_putong_check:
			mZhiNengCheck.setChecked(false);
			mGaoZhiLiangCheck.setChecked(false);
			mPuTongCheck.setChecked(true);
			GlobalDataHelper.getInstance().put("app_netType ", "2");
			break;
		case R.id.picture_clean:
			// Both the disk and the memory caches are cleared, so later displays cannot reuse
			// cached images.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			CommHelper.showToastShort(this, "清除缓存成功！");
			break;
		}
	}

}
