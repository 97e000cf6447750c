/*
 * Exercises the cart tab of the main screen: ticking rows into a total, deleting a row behind a
 * confirm dialog, edit mode with amount buttons and batch delete, checkout, and reloading on
 * resume. open() seeds a new member with one of goods 1 and two of goods 2, starts MainActivity
 * and switches to the cart tab. It then waits for both rows, so every test begins from the same
 * two-row cart. Row views are reached by numeric ids, and cart() reads the server's cart back to
 * check what a click changed.
 */
package com.drabenix.goods_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.goods.SubmitOrderActivity;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsCarTest extends JobTest {
	/**
	 * open() sets these fields. The refresh test reuses controller to pause and resume the same
	 * screen.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private String user;

	// 购物车：商品1（82.19）×1、商品2（71.38）×2，打开购物车标签
	private ListView open() throws Exception {
		user = member("13500000061").getString("id");
		for (int g = 1; g <= 2; g++) {
			api(new JSONObject().put("action", "addCart").put("userid", user).put("goodsid", g).put("amount", g));
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		click(main.findViewById(R.id.main_bottom_car));
		return rows(R.id.goods_car_listview, 2);
	}

	private ListView rows(int id, final int n) throws Exception {
		final ListView list = (ListView) main.findViewById(id);
		// All three conditions must hold, because row() reads child views by position and needs
		// every row laid out.
		until(() -> list.isShown() && list.getAdapter().getCount() == n && list.getChildCount() == n);
		return list;
	}

	// 条目里的 id 按适配器的编号
	private View row(ListView list, int row, int id) {
		// Ids here are a base plus the row position. For example, the ticks of rows 0 and 1 are 0
		// and 1, and row 0's delete is 10000.
		return list.getChildAt(row).findViewById(id);
	}

	private void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private void assertTotal(String total) {
		assertEquals(total, text(main.findViewById(R.id.goods_car_total_num)));
	}

	private void clickAndConfirm(View v) throws Exception {
		click(v);
		// This presses the positive button of the latest dialog and counts the delete as done only
		// once the success toast shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast("删除成功");
	}

	private JSONArray cart() throws Exception {
		return api(new JSONObject().put("action", "getCartList").put("userid", user)).getJSONArray("data");
	}

	@Test
	public void ticksMakeTheTotalAndRowDeleteAsks() throws Exception {
		ListView list = open();
		// Row 1 is goods 2, with amount 2.
		assertEquals("数量：2", text(row(list, 1, R.id.goods_car_item_num)));
		// Ticking row 0 gives 82.19. Ticking row 1 adds 71.38 × 2 = 142.76, for a total of 224.95.
		click(row(list, 0, 0));
		assertTotal("82.19");
		click(row(list, 1, 1));
		assertTotal("224.95");
		CheckBox all = (CheckBox) main.findViewById(R.id.goods_car_check);
		// Once every row is ticked, the all box is ticked too. Unticking it clears each row and
		// sets the total to 0.00, and ticking it again restores 224.95.
		assertTrue(all.isChecked());
		click(all);
		assertTotal("0.00");
		assertFalse(((CheckBox) row(list, 0, 0)).isChecked());
		click(all);
		assertTotal("224.95");
		// Row 0's delete removes goods 1 after the confirm, leaving goods 2.
		clickAndConfirm(row(list, 0, 10000));
		rows(R.id.goods_car_listview, 1);
		assertEquals(2, cart().getJSONObject(0).getInt("goodsid"));
	}

	@Test
	public void editModeChangesAmountsAndDeletesTickedRows() throws Exception {
		ListView list = open();
		// Clicking 5001 on row 1 of the normal list switches to edit mode, which hides the normal
		// list.
		click(row(list, 1, 5001));
		final ListView edit = rows(R.id.goods_car_edit_listview, 2);
		assertFalse(list.isShown());
		assertFalse(row(edit, 0, 5000).isEnabled());
		// In the edit list, 10000 raises row 0 from 1 to 2. Its minus, 5000, is disabled at 1 and
		// enabled at 2, and row 1's minus, 5001, lowers row 1 from 2 to 1.
		click(row(edit, 0, 10000));
		click(row(edit, 1, 5001));
		until(() -> "2".equals(text(row(edit, 0, R.id.goods_car_edit_item_num))) && "1".equals(text(row(edit, 1, R.id.goods_car_edit_item_num))));
		assertTrue(row(edit, 0, 5000).isEnabled());
		assertFalse(row(edit, 1, 5001).isEnabled());
		// The minus reached the server, so goods 2 now has amount 1.
		assertEquals(1, cart().getJSONObject(1).getInt("amount"));
		click(main.findViewById(R.id.goods_car_edit_del));
		// Delete with nothing ticked only shows a toast. 1000 is row 0's tick in edit mode.
		assertEquals("请选择要删除的商品！", ShadowToast.getTextOfLatestToast());
		click(row(edit, 0, 1000));
		clickAndConfirm(main.findViewById(R.id.goods_car_edit_del));
		rows(R.id.goods_car_edit_listview, 1);
		click(main.findViewById(R.id.goods_car_edit_finish));
		list = rows(R.id.goods_car_listview, 1);
		// Finishing edit mode shows the normal list with the amount changed in edit mode.
		assertEquals("数量：1", text(row(list, 0, R.id.goods_car_item_num)));
		assertEquals(2, cart().getJSONObject(0).getInt("goodsid"));
	}

	@Test
	public void checkoutSendsTheTickedRows() throws Exception {
		ListView list = open();
		// Checkout with nothing ticked only shows a toast. After row 1 is ticked, it starts
		// SubmitOrderActivity with type 1 and just that row, at amount 2.
		click(main.findViewById(R.id.goods_car_jiesuan));
		assertEquals("请选择要结算的商品！", ShadowToast.getTextOfLatestToast());
		click(row(list, 1, 1));
		click(main.findViewById(R.id.goods_car_jiesuan));
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		JSONArray goods = new JSONArray(next.getStringExtra("goodsData"));
		assertEquals(1, goods.length());
		assertEquals(2, goods.getJSONObject(0).getInt("amount"));
	}

	@Test
	public void refreshCarOpensOnTheCartReloaded() throws Exception {
		open();
		click(main.findViewById(R.id.main_bottom_home));
		// The row is removed on the server while the home tab shows. Only the refresh_car flag
		// makes the cart reload on resume, and the screen clears the flag once it has used it.
		api(new JSONObject().put("action", "cartDel").put("userid", user).put("id", cart().getJSONObject(0).getString("id")));
		GlobalDataHelper.getInstance().put("refresh_car", "refresh");
		controller.pause().resume();
		rows(R.id.goods_car_listview, 1);
		assertNull(GlobalDataHelper.getInstance().get("refresh_car"));
	}
}
