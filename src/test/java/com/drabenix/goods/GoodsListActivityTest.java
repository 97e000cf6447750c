/*
 * Drives the goods list screen for category 1 through Robolectric and checks its paged grid,
 * keyword search, price ordering and sub-category popup against the data the server returns. Each
 * test first calls open(), which builds the activity with the extras the category screen sends and
 * waits for the grid to get an adapter. reload() and scrollToEnd() then act for the user, and
 * names() turns the grid into one string to compare. A fresh first page is detected by a new
 * adapter object, while a further page is awaited by the grid's count.
 */
package com.drabenix.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GoodsListActivityTest extends JobTest {

	/**
	 * These three fields are set by open() and read by every helper, so each test must call open()
	 * before anything else.
	 */
	private ActivityController<GoodsListActivity> c;
	private GoodsListActivity a;
	private GridView grid;

	/** Category 1 as GoodsActivity opens it. */
	private void open() throws Exception {
		c = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("name", "种子种苗").putExtra("sortid", 1)).setup();
		a = c.get();
		grid = (GridView) a.findViewById(R.id.goods_detail_gridview);
		until(() -> grid.getAdapter() != null);
	}

	/** Clicks and waits for the new first page. */
	private void reload(View v) throws Exception {
		// The old adapter is captured before the click so the wait can notice the new page's
		// adapter; this is how a reload is told apart from a page appended by scrolling.
		final ListAdapter old = grid.getAdapter();
		v.performClick();
		until(() -> grid.getAdapter() != old);
	}

	/** The user scrolls to the grid's end and lets go. */
	private void scrollToEnd() {
		// This selects the last item and idles the main looper so layout settles. The idle state
		// is then delivered by hand to the scroll listener the screen registered, which is what
		// asks for the next page.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(a.getMainLooper()).idle();
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private String names() {
		String s = "";
		for (int i = 0; i < grid.getCount(); i++) {
			// The shared 种子 text is dropped from each name to keep the expected strings short. The
			// cast assumes the adapter's items are JSONObject rows.
			s += " " + ((JSONObject) grid.getItemAtPosition(i)).optString("goodsName").replace("种子", "");
		}
		return s.trim();
	}

	@Test
	public void firstPageSearchAndTapOpensDetail() throws Exception {
		open();
		// The first page holds six goods, and the scroll to the end brings five more, for 11 in
		// all.
		assertEquals("南瓜 西瓜 芹菜 菠菜 黄瓜 韭菜", names());
		scrollToEnd();
		until(() -> grid.getCount() == 11);
		EditText box = (EditText) a.findViewById(R.id.goods_detail_search_content);
		View search = a.findViewById(R.id.goods_detail_search);
		box.setText("瓜");
		reload(search);
		assertEquals("南瓜 西瓜 黄瓜 甜瓜", names());
		// A keyword with no matches is awaited by its toast rather than by reload(), and it leaves
		// the grid empty.
		box.setText("复合肥");
		search.performClick();
		untilToast("暂无数据！");
		assertEquals(0, grid.getCount());
		box.setText("");
		reload(search);
		assertEquals(6, grid.getCount());
		// Position 0 of the unfiltered first page opens the detail screen and passes that item's
		// goodsId, which is 11 here.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(11, detail.getIntExtra("goodsId", 0));
	}

	@Test
	public void priceOrderTogglesAndPagingEnds() throws Exception {
		open();
		TextView price = (TextView) a.findViewById(R.id.goods_detail_price_text);
		// The first price click gives one order and the price_down icon, and the second click
		// reverses both. Index 2 of the compound drawables is the right-hand icon.
		reload(a.findViewById(R.id.goods_detail_price));
		assertEquals("甜瓜 上海青 黄瓜 菠菜 南瓜 生菜", names());
		assertEquals(R.drawable.price_down, shadowOf(price.getCompoundDrawables()[2]).getCreatedFromResId());
		reload(a.findViewById(R.id.goods_detail_price));
		assertEquals("西瓜 韭菜 香菜 芹菜 小白菜 生菜", names());
		assertEquals(R.drawable.price_up, shadowOf(price.getCompoundDrawables()[2]).getCreatedFromResId());
		scrollToEnd();
		until(() -> grid.getCount() == 11);
		assertEquals("西瓜 韭菜 香菜 芹菜 小白菜 生菜 南瓜 菠菜 黄瓜 上海青 甜瓜", names());
		// A scroll past the last page only shows the no-more-data toast, and the count stays at
		// 11.
		scrollToEnd();
		untilToast("没有更多数据啦！");
		assertEquals(11, grid.getCount());
	}

	@Test
	public void popupNarrowsToSubCategoryAndAllRestores() throws Exception {
		open();
		a.findViewById(R.id.goods_detail_classify).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// a resume closes it, and the category button opens it again
		c.pause().resume();
		assertFalse(popup.isShowing());
		a.findViewById(R.id.goods_detail_classify).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView list = (ListView) popup.getContentView().findViewById(R.id.popupwindow_list);
		until(() -> list.getAdapter() != null);
		// Row 1 of the popup list is checked by its text, and row 0 is then clicked to narrow the
		// grid to that sub-category.
		assertEquals("瓜果种子", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		final ListAdapter old = grid.getAdapter();
		list.performItemClick(null, 0, 0);
		until(() -> grid.getAdapter() != old);
		assertFalse(popup.isShowing());
		assertEquals("芹菜 菠菜 韭菜 小白菜 上海青 香菜", names());
		scrollToEnd();
		until(() -> grid.getCount() == 7);
		// Re-sorting by the num button keeps the sub-category filter, so the first page shows the
		// same six names.
		reload(a.findViewById(R.id.goods_detail_num));
		assertEquals("芹菜 菠菜 韭菜 小白菜 上海青 香菜", names());
		reload(a.findViewById(R.id.goods_detail_price));
		a.findViewById(R.id.goods_detail_classify).performClick();
		// The popup's all entry drops the sub-category but keeps the price order set at the line
		// above. The grid then matches the first page after one price click in the other test.
		reload(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_all));
		assertEquals("甜瓜 上海青 黄瓜 菠菜 南瓜 生菜", names());
		scrollToEnd();
		until(() -> grid.getCount() == 11);
		assertEquals("甜瓜 上海青 黄瓜 菠菜 南瓜 生菜 小白菜 芹菜 香菜 韭菜 西瓜", names());
	}
}
