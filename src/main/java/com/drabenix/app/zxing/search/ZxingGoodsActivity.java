/*
 * Shows one scanned product's details from the launching intent's extras and lets the user go
 * back. init reads barcode, name, imgurl and interval, writes them as labelled text, then loads
 * the image. The view fields are filled in findViewsById and used later by setListeners and init,
 * so those must run after it.
 */
package com.drabenix.app.zxing.search;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.app.util.CommHelper;
import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ZxingGoodsActivity extends BaseActivity implements View.OnClickListener {

	private View mBack;

	private ImageView mIcon;
	private TextView mCode, mName, mPrice;

	@Override
	public void loadView() {
		setContentView(R.layout.zxing_goods_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.zxing_back);
		mIcon = (ImageView) findViewById(R.id.zxing_image);
		mCode = (TextView) findViewById(R.id.zxing_code);
		mName = (TextView) findViewById(R.id.zxing_name);
		mPrice = (TextView) findViewById(R.id.zxing_price);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void init() {

		// getExtras() is dereferenced directly, so this screen needs a Bundle in its intent. A
		// missing key gives null, which string concatenation shows as "null".
		String barcode = getIntent().getExtras().getString("barcode");
		String name  = getIntent().getExtras().getString("name");
		String imgurl = getIntent().getExtras().getString("imgurl");
		String interval = getIntent().getExtras().getString("interval");

		mCode.setText("商品编号："+barcode);
		mName.setText("商品名称："+name);
		// The price line is filled from the "interval" extra, not from a key named price.
		mPrice.setText("商品价格："+interval);

		// The loading placeholder is also used on failure. Images are cached in memory and on
		// disk, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comm_loading).showImageOnFail(R.drawable.comm_loading).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// When CommHelper.checkNull reports no URL, the placeholder is set directly and the image
		// loader is skipped.
		if (CommHelper.checkNull(imgurl)) {
			mIcon.setImageResource(R.drawable.comm_loading);
		} else {
			ImageLoader.getInstance().displayImage(imgurl,
					mIcon, options);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.zxing_back:
			finish();
			break;
		}
	}

}
