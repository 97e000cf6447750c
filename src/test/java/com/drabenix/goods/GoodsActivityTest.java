/*
 * Opens GoodsActivity, waits for its four category cells, checks the second cell's name and that
 * its picture replaces the loading placeholder, then clicks it and expects a GoodsListActivity
 * intent carrying that category's name and sortid.
 */
package com.drabenix.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsActivityTest extends JobTest {

	@Test
	public void categoriesShowAndOpenTheirGoodsList() throws Exception {
		GoodsActivity a = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		final GridView grid = (GridView) a.findViewById(R.id.goods_gridview);
		// Waiting on the child count rather than the adapter ensures the cells are laid out before
		// getChildAt is used.
		until(() -> grid.getChildCount() == 4);
		assertEquals("肥料", ((TextView) grid.getChildAt(1).findViewById(R.id.gridview_goods_item_detail)).getText().toString());
		final ImageView pic = (ImageView) grid.getChildAt(1).findViewById(R.id.gridview_goods_item_photo);
		// The picture counts as loaded once its drawable no longer comes from comm_loading.
		until(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.comm_loading);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("肥料", list.getStringExtra("name"));
		// getIntExtra falls back to 0, so a missing sortid would fail against the expected 2.
		assertEquals(2, list.getIntExtra("sortid", 0));
	}
}
