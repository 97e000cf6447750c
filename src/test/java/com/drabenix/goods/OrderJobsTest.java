/*
 * Follows the ordering flow from screen to screen: buying one goods from its detail popup,
 * submitting cart rows with an address and a pay style, and the pay style screen on its own. Tests
 * seed server data through api(), which adds the action name and the current user to each request.
 * next() takes the Intent a screen started, and the following activity is built from that Intent.
 * Screens report back through GlobalDataHelper values and toasts, and the submit screen shows a
 * chosen address or pay style only after a pause and resume.
 */
package com.drabenix.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.app.login.AddrActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.order.OrderDetailActivity;
import com.example.nongbangbang1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Buy now, submit order and pay style. */
public class OrderJobsTest extends JobTest {
	/**
	 * This holds the id of the member created at the start of a test. api() adds it to every
	 * request, so it must be set before the first api() call.
	 */
	private String user;

	private String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private void click(View v) {
		v.performClick();
		// Idling the main looper runs the work the click posted before the next assertion reads
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next(final Activity a, Class<?> screen) throws Exception {
		// The helper waits until a start is recorded, then consumes it, so a later next() call
		// sees only the start that follows.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private JSONObject api(String action, Object... kv) throws Exception {
		JSONObject r = new JSONObject().put("action", action).put("userid", user);
		// kv alternates key and value. An odd length throws ArrayIndexOutOfBoundsException on the
		// missing value, and a non-String key throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return api(r);
	}

	private void address() throws Exception {
		// This adds one address for the current user. The buy-now test finds it already in place,
		// while the cart test adds it only after the submit screen has asked for one.
		api("addAddress", "name", "张三", "phone", "13800000000", "area", "陕西省 西安市 高新区", "address", "科技路1号");
	}

	private ListView rows(final SubmitOrderActivity s, final int n) throws Exception {
		final ListView list = (ListView) s.findViewById(R.id.submit_order_1_listview);
		// The wait is for n laid-out rows, not just n adapter items.
		until(() -> list.getChildCount() == n);
		return list;
	}

	@Test
	public void buyNowAmountThenBalanceGivesAnOrderOfOneGoods() throws Exception {
		user = member("13500000081").getString("id");
		address();
		ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 1)).setup();
		final GoodsDetailActivity a = c.get();
		until(() -> a.findViewById(R.id.goods_detail_car_scroll).getVisibility() == View.VISIBLE);
		click(a, R.id.goods_detail_car_buy);
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		View p = popup.getContentView();
		// a resume closes it, and buy opens it again
		c.pause().resume();
		assertFalse(popup.isShowing());
		click(a, R.id.goods_detail_car_buy);
		popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		// The amount starts with minus disabled. Two adds enable minus, and one minus then leaves
		// 2.
		assertFalse(p.findViewById(R.id.buy_goods_minus).isEnabled());
		click(p.findViewById(R.id.buy_goods_add));
		click(p.findViewById(R.id.buy_goods_add));
		assertTrue(p.findViewById(R.id.buy_goods_minus).isEnabled());
		click(p.findViewById(R.id.buy_goods_minus));
		assertEquals("2", text(p.findViewById(R.id.buy_goods_num)));
		click(p.findViewById(R.id.buy_ok));
		Intent next = next(a, SubmitOrderActivity.class);
		// Buy now sends type 2, while the cart flow sends type 1.
		assertEquals("2", next.getStringExtra("type"));
		assertFalse(popup.isShowing());
		// 默认地址
		final SubmitOrderActivity s = Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
		rows(s, 1);
		until(() -> "张三".equals(text(s.findViewById(R.id.submit_order_1_name))));
		// This is two of goods 1 at 82.19 each: 82.19 × 2 = 164.38.
		assertEquals("164.38", text(s.findViewById(R.id.submit_order_1_total_num)));
		click(s, R.id.submit_order_1_btn);
		next = next(s, OrderDetailActivity.class);
		// A buy-now order opens the order detail with tomain set to notok, and the cart order
		// below gets ok.
		assertEquals("notok", next.getStringExtra("tomain"));
		JSONObject order = api("getOrderInfo", "orderid", next.getStringExtra("orderId")).getJSONObject("data");
		assertEquals(1, order.getJSONArray("goodsList").length());
	}

	@Test
	public void submitChoosesAddressAndPayStyleThenOrdersTheCartRows() throws Exception {
		user = member("13500000082").getString("id");
		for (int g : new int[] {11, 8, 3}) { // 64.09 × 2 + 6.52
			api("addCart", "goodsid", g, "amount", g == 11 ? 2 : 1);
		}
		JSONArray cart = api("getCartList").getJSONArray("data");
		// Balance is asked only for the first two cart rows, goods 11 and 8, so goods 3 stays in
		// the cart. This relies on getCartList keeping the order the rows were added in.
		JSONArray goods = api("Balance", "type", "1", "id", cart.getJSONObject(0).getString("id") + "," + cart.getJSONObject(1).getString("id")).getJSONArray("data");
		ActivityController<SubmitOrderActivity> c = Robolectric.buildActivity(SubmitOrderActivity.class,
				new Intent().putExtra("type", "1").putExtra("goodsData", goods.toString())).setup();
		SubmitOrderActivity s = c.get();
		rows(s, 2);
		assertEquals("134.70", text(s.findViewById(R.id.submit_order_1_total_num)));
		assertTrue(s.findViewById(R.id.submit_order_1_address_add).isShown());
		click(s, R.id.submit_order_1_btn);
		// Submitting without an address only shows a toast.
		assertEquals("您还未选择收货地址！", ShadowToast.getTextOfLatestToast());
		click(s, R.id.submit_order_1_address_add);
		// The add-address button stores only = 1 in GlobalDataHelper before it starts the address
		// screen.
		assertEquals("1", GlobalDataHelper.getInstance().get("only"));
		address(); // 在地址管理里新增一条，再选中它
		AddrActivity addr = Robolectric.buildActivity(AddrActivity.class, next(s, AddrActivity.class)).setup().get();
		final ListView list = (ListView) addr.findViewById(R.id.addr_listview);
		until(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The resume is what makes the submit screen show the address picked in AddrActivity.
		c.pause().resume();
		assertEquals("张三", text(s.findViewById(R.id.submit_order_1_name)));
		assertTrue(s.findViewById(R.id.submit_order_1_address_add_1).isShown());
		click(s, R.id.submit_order_1_pay_style);
		PayStyleActivity p = Robolectric.buildActivity(PayStyleActivity.class, next(s, PayStyleActivity.class)).setup().get();
		// With no type extra, zfb is ticked by default.
		assertTrue(checked(p, R.id.pay_style_zfb));
		click(p, R.id.pay_style_no_pay);
		click(p, R.id.pay_style_sure);
		c.pause().resume();
		assertEquals("货到付款", text(s.findViewById(R.id.submit_order_1_pay_style_text)).trim());
		click(s, R.id.submit_order_1_btn);
		Intent next = next(s, OrderDetailActivity.class);
		assertEquals("ok", next.getStringExtra("tomain"));
		JSONObject order = api("getOrderInfo", "orderid", next.getStringExtra("orderId")).getJSONObject("data");
		// Pay type 3 is the no_pay choice, the same value the pay style test reads back.
		assertEquals("3", order.getString("payType"));
		assertEquals("134.70", order.getString("totalMoney"));
		cart = api("getCartList").getJSONArray("data");
		// Only the two ordered rows leave the cart.
		assertEquals(1, cart.length());
		assertEquals(3, cart.getJSONObject(0).getInt("goodsid"));
	}

	@Test
	public void payStyleBackKeepsTheIncomingTypeSureTakesTheChoice() throws Exception {
		PayStyleActivity p = Robolectric.buildActivity(PayStyleActivity.class, new Intent().putExtra("type", "2")).setup().get();
		// An incoming type of 2 ticks yl. The boxes act as one choice, so ticking zfb clears yl.
		assertTrue(checked(p, R.id.pay_style_yl));
		click(p, R.id.pay_style_zfb);
		assertFalse(checked(p, R.id.pay_style_yl));
		// Back finishes the screen and hands back the incoming type, not the box ticked since.
		click(p, R.id.pay_style_back);
		assertTrue(p.isFinishing());
		assertEquals("2", GlobalDataHelper.getInstance().get("returnPayType"));
		// With an empty type, ticking wx and pressing sure still shows the choose-a-pay-style
		// toast and keeps the screen open. no_pay followed by sure finishes the screen and returns
		// 3.
		p = Robolectric.buildActivity(PayStyleActivity.class, new Intent().putExtra("type", "")).setup().get();
		click(p, R.id.pay_style_wx);
		click(p, R.id.pay_style_sure);
		assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		click(p, R.id.pay_style_no_pay);
		click(p, R.id.pay_style_sure);
		assertTrue(p.isFinishing());
		assertEquals("3", GlobalDataHelper.getInstance().get("returnPayType"));
	}
}
