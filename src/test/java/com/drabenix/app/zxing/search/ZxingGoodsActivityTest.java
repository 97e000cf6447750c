/*
 * Opens ZxingGoodsActivity with the extras a barcode scan passes and checks the labelled code,
 * name and price fields, then the picture: a given imgurl must end up shown from the image cache,
 * while an empty one leaves the loading placeholder.
 */
package com.drabenix.app.zxing.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZxingGoodsActivityTest extends JobTest {

	private Activity open(String imgurl) {
		Intent intent = new Intent().putExtra("barcode", "690123").putExtra("name", "尿素").putExtra("interval", "80-95").putExtra("imgurl", imgurl);
		// Each call builds a new activity, so both halves of the test read their own screen.
		return Robolectric.buildActivity(ZxingGoodsActivity.class, intent).setup().get();
	}

	@Test
	public void scannedGoodsShowExtrasAndPictureOrPlaceholder() throws Exception {
		Activity goods = open("http://203.0.113.10/goods/7.png");
		assertEquals("商品编号：690123", ((TextView) goods.findViewById(R.id.zxing_code)).getText().toString());
		assertEquals("商品名称：尿素", ((TextView) goods.findViewById(R.id.zxing_name)).getText().toString());
		assertEquals("商品价格：80-95", ((TextView) goods.findViewById(R.id.zxing_price)).getText().toString());
		ImageView image = (ImageView) goods.findViewById(R.id.zxing_image);
		// The image view must show exactly the bitmap cached for that URL.
		until(() -> MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.10/goods/7.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
		ImageView none = (ImageView) open("").findViewById(R.id.zxing_image);
		// With an empty imgurl the drawable must still come from comm_loading.
		assertEquals(R.drawable.comm_loading, shadowOf(none.getDrawable()).getCreatedFromResId());
	}
}
