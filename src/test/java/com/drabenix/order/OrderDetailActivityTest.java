/*
 * Places an order through the API for a new member and opens the detail screen on it, then checks
 * the header fields, the address, the one goods row and the back button. What the back button does
 * depends on the tomain extra that open passes: with "ok" it returns to the main screen, and with
 * "notok" it only finishes the screen.
 */
package com.drabenix.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderDetailActivityTest extends JobTest {
	private OrderDetailActivity a;

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call builds and sets up a new activity and replaces the previous one, so text always
	 * reads from the screen opened last.
	 */
	private void open(String orderId, String tomain) {
		a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId).putExtra("tomain", tomain)).setup().get();
	}

	@Test
	public void showsTheOrderAndBackFollowsTomain() throws Exception {
		String user = member("13500000091").getString("id");
		api(new JSONObject().put("action", "addAddress").put("userid", user).put("name", "张三").put("phone", "13800000000")
				.put("area", "高新区").put("address", "科技路1号"));
		// The order's one goods line carries amount 2, which the detail row shows as its quantity
		// further down.
		JSONObject order = api(new JSONObject().put("action", "addOrder").put("type", "2").put("userid", user).put("payType", "3")
				.put("addressid", 1).put("goodsList", new JSONArray().put(new JSONObject().put("id", 1).put("amount", 2))));
		open(order.getJSONObject("data").getString("id"), "ok");
		final ListView list = (ListView) a.findViewById(R.id.order_detail_listview);
		// The list fills in after setup returns, so the test polls until the single goods row is
		// there before it reads any field.
		until(() -> list.getChildCount() == 1);
		assertTrue(text(R.id.order_detail_order_code).endsWith("0001"));
		assertTrue(text(R.id.order_detail_order_date).startsWith("20"));
		// Three fields are joined with spaces, so one assertion covers the state, the pay style
		// and the total.
		assertEquals("待发货 货到付款 164.38", text(R.id.order_detail_order_state) + " " + text(R.id.order_detail_pay_style) + " " + text(R.id.order_detail_total_money));
		// The address view shows the area and the street joined with no space, unlike the name and
		// phone fields.
		assertEquals("张三 13800000000 高新区科技路1号", text(R.id.order_detail_addr_name) + " " + text(R.id.order_detail_addr_phone) + " " + text(R.id.order_detail_addr_addr));
		assertEquals("数量：2", ((TextView) list.getChildAt(0).findViewById(R.id.submit_order_item_num)).getText().toString());
		a.findViewById(R.id.order_detail_back).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		open("1", "notok");
		a.findViewById(R.id.order_detail_back).performClick();
		assertTrue(a.isFinishing());
	}
}
