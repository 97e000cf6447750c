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

/** The cart tab of MainActivity. */
public class GoodsCarTest extends JobTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private String user;

	/** A member whose cart holds goods 1 (82.19) x1 and goods 2 (71.38) x2, on the cart tab. */
	private ListView open() throws Exception {
		user = member("13500000061").getString("id");
		for (int g = 1; g <= 2; g++) {
			api(new JSONObject().put("action", "addCart").put("userid", user).put("goodsid", g).put("amount", g));
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		click(R.id.main_bottom_car);
		return rows(R.id.goods_car_listview, 2);
	}

	private ListView rows(int id, final int n) throws Exception {
		final ListView list = (ListView) main.findViewById(id);
		until(() -> list.isShown() && list.getAdapter().getCount() == n && list.getChildCount() == n);
		return list;
	}

	/** Clicks the view of that id in a row, as the adapters number them. */
	private void click(ListView list, int row, int id) {
		click(list.getChildAt(row).findViewById(id));
	}

	private void click(int id) {
		click(main.findViewById(id));
	}

	private void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private String total() {
		return ((TextView) main.findViewById(R.id.goods_car_total_num)).getText().toString();
	}

	private void confirm(String toast) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast(toast);
	}

	private JSONArray cart() throws Exception {
		return api(new JSONObject().put("action", "getCartList").put("userid", user)).getJSONArray("data");
	}

	@Test
	public void ticksMakeTheTotalAndRowDeleteAsks() throws Exception {
		ListView list = open();
		assertEquals("数量：2", text(list, 1, R.id.goods_car_item_num));
		assertEquals("0.00", total());
		click(list, 0, 0);
		assertEquals("82.19", total());
		click(list, 1, 1);
		assertEquals("224.95", total());
		assertTrue(((CheckBox) main.findViewById(R.id.goods_car_check)).isChecked());
		click(R.id.goods_car_check);
		assertEquals("0.00", total());
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(0)).isChecked());
		click(R.id.goods_car_check);
		assertEquals("224.95", total());
		click(list, 0, 10000);
		confirm("删除成功");
		rows(R.id.goods_car_listview, 1);
		assertEquals(2, cart().getJSONObject(0).getInt("goodsid"));
		assertEquals("0.00", total());
	}

	@Test
	public void editModeChangesAmountsAndDeletesTickedRows() throws Exception {
		ListView list = open();
		click(list, 1, 5001);
		ListView edit = rows(R.id.goods_car_edit_listview, 2);
		assertFalse(list.isShown());
		assertFalse(edit.getChildAt(0).findViewById(5000).isEnabled());
		click(edit, 0, 10000);
		until(() -> "2".equals(text(edit, 0, R.id.goods_car_edit_item_num)));
		assertTrue(edit.getChildAt(0).findViewById(5000).isEnabled());
		click(edit, 1, 5001);
		until(() -> "1".equals(text(edit, 1, R.id.goods_car_edit_item_num)));
		assertFalse(edit.getChildAt(1).findViewById(5001).isEnabled());
		assertEquals(2, cart().getJSONObject(0).getInt("amount"));
		assertEquals(1, cart().getJSONObject(1).getInt("amount"));
		click(R.id.goods_car_edit_del);
		assertEquals("请选择要删除的商品！", ShadowToast.getTextOfLatestToast());
		click(edit, 0, 1000);
		click(R.id.goods_car_edit_del);
		confirm("删除成功");
		rows(R.id.goods_car_edit_listview, 1);
		click(R.id.goods_car_edit_finish);
		list = rows(R.id.goods_car_listview, 1);
		assertEquals("数量：1", text(list, 0, R.id.goods_car_item_num));
		assertEquals(2, cart().getJSONObject(0).getInt("goodsid"));
	}

	@Test
	public void checkoutSendsTheTickedRows() throws Exception {
		ListView list = open();
		click(R.id.goods_car_jiesuan);
		assertEquals("请选择要结算的商品！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(list, 1, 1);
		click(R.id.goods_car_jiesuan);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		JSONArray goods = new JSONArray(next.getStringExtra("goodsData"));
		assertEquals(1, goods.length());
		assertEquals(2, goods.getJSONObject(0).getInt("id"));
		assertEquals(2, goods.getJSONObject(0).getInt("amount"));
	}

	@Test
	public void refreshCarOpensOnTheCartWhichReloadsWhenShownAgain() throws Exception {
		ListView list = open();
		click(R.id.main_bottom_home);
		api(new JSONObject().put("action", "cartDel").put("userid", user).put("id", cart().getJSONObject(0).getString("id")));
		GlobalDataHelper.getInstance().put("refresh_car", "refresh");
		controller.pause().resume();
		rows(R.id.goods_car_listview, 1);
		assertNull(GlobalDataHelper.getInstance().get("refresh_car"));
		api(new JSONObject().put("action", "addCart").put("userid", user).put("goodsid", 3).put("amount", 1));
		controller.pause().resume();
		rows(R.id.goods_car_listview, 2);
	}
}
