package com.drabenix.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
	private String user;

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next(final Activity a, Class<?> screen) throws Exception {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private JSONObject api(String action, Object... kv) throws Exception {
		JSONObject r = new JSONObject().put("action", action).put("userid", user);
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return api(r);
	}

	private void address() throws Exception {
		api("addAddress", "name", "张三", "phone", "13800000000", "area", "陕西省 西安市 高新区", "address", "科技路1号");
	}

	private ActivityController<SubmitOrderActivity> submit(String type, JSONObject balance) {
		return Robolectric.buildActivity(SubmitOrderActivity.class, new Intent()
				.putExtra("type", type).putExtra("goodsData", balance.optJSONArray("data").toString())).setup();
	}

	@Test
	public void buyNowAmountThenBalanceOpensSubmitTypeTwo() throws Exception {
		member("13500000081");
		final GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 1)).setup().get();
		until(() -> a.findViewById(R.id.goods_detail_car_scroll).getVisibility() == View.VISIBLE);
		click(a.findViewById(R.id.goods_detail_car_buy));
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		View p = popup.getContentView();
		TextView num = (TextView) p.findViewById(R.id.buy_goods_num);
		assertEquals("1", num.getText().toString());
		assertFalse(p.findViewById(R.id.buy_goods_minus).isEnabled());
		click(p.findViewById(R.id.buy_goods_add));
		click(p.findViewById(R.id.buy_goods_add));
		assertTrue(p.findViewById(R.id.buy_goods_minus).isEnabled());
		click(p.findViewById(R.id.buy_goods_minus));
		assertEquals("2", num.getText().toString());
		click(p.findViewById(R.id.buy_ok));
		Intent next = next(a, SubmitOrderActivity.class);
		assertEquals("2", next.getStringExtra("type"));
		JSONObject row = new JSONArray(next.getStringExtra("goodsData")).getJSONObject(0);
		assertEquals(1, row.getInt("id"));
		assertEquals(2, row.getInt("amount"));
		assertFalse(popup.isShowing());
	}

	@Test
	public void submitShowsRowsAddressAndPayStyleThenOrders() throws Exception {
		user = member("13500000082").getString("id");
		address();
		for (int g = 1; g <= 3; g++) {
			api("addCart", "goodsid", g, "amount", g == 2 ? 2 : 1);
		}
		JSONArray cart = api("getCartList").getJSONArray("data");
		ActivityController<SubmitOrderActivity> c = submit("1", api("Balance", "type", "1", "id",
				cart.getJSONObject(0).getString("id") + "," + cart.getJSONObject(1).getString("id")));
		final SubmitOrderActivity s = c.get();
		final ListView list = (ListView) s.findViewById(R.id.submit_order_1_listview);
		until(() -> list.getChildCount() == 2 && "张三".equals(text(s, R.id.submit_order_1_name)));
		assertEquals("224.95", text(s, R.id.submit_order_1_total_num));
		assertEquals("陕西省 西安市 高新区科技路1号", text(s, R.id.submit_order_1_addr));
		assertFalse(s.findViewById(R.id.submit_order_1_address_add).isShown());
		click(s.findViewById(R.id.submit_order_1_pay_style));
		PayStyleActivity p = Robolectric.buildActivity(PayStyleActivity.class, next(s, PayStyleActivity.class)).setup().get();
		assertTrue(((CheckBox) p.findViewById(R.id.pay_style_zfb)).isChecked());
		click(p.findViewById(R.id.pay_style_no_pay));
		click(p.findViewById(R.id.pay_style_sure));
		assertTrue(p.isFinishing());
		c.pause().resume();
		assertEquals("货到付款", text(s, R.id.submit_order_1_pay_style_text).trim());
		click(s.findViewById(R.id.submit_order_1_btn));
		Intent next = next(s, OrderDetailActivity.class);
		assertEquals("ok", next.getStringExtra("tomain"));
		JSONObject order = api("getOrderInfo", "orderid", next.getStringExtra("orderId")).getJSONObject("data");
		assertEquals("3", order.getString("payType"));
		assertEquals("224.95", order.getString("totalMoney"));
		cart = api("getCartList").getJSONArray("data");
		assertEquals(1, cart.length());
		assertEquals(3, cart.getJSONObject(0).getInt("goodsid"));
	}

	@Test
	public void withoutAddressSubmitToastsAndTheAddLineChoosesOne() throws Exception {
		user = member("13500000083").getString("id");
		ActivityController<SubmitOrderActivity> c = submit("2", api("Balance", "type", "2", "goodsid", 1, "amount", 1));
		SubmitOrderActivity s = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.findViewById(R.id.submit_order_1_address_add).isShown());
		click(s.findViewById(R.id.submit_order_1_btn));
		assertEquals("您还未选择收货地址！", ShadowToast.getTextOfLatestToast());
		click(s.findViewById(R.id.submit_order_1_address_add));
		assertEquals("1", GlobalDataHelper.getInstance().get("only"));
		// 在地址管理里新增一条后回到列表
		address();
		AddrActivity addr = Robolectric.buildActivity(AddrActivity.class, next(s, AddrActivity.class)).setup().get();
		final ListView list = (ListView) addr.findViewById(R.id.addr_listview);
		until(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		c.pause().resume();
		assertEquals("张三", text(s, R.id.submit_order_1_name));
		assertTrue(s.findViewById(R.id.submit_order_1_address_add_1).isShown());
		click(s.findViewById(R.id.submit_order_1_btn));
		assertEquals("notok", next(s, OrderDetailActivity.class).getStringExtra("tomain"));
	}

	@Test
	public void payStyleBackKeepsTheIncomingTypeSureTakesTheChoice() throws Exception {
		Bundle b = new Bundle();
		b.putString("type", "2");
		PayStyleActivity p = Robolectric.buildActivity(PayStyleActivity.class, new Intent().putExtras(b)).setup().get();
		assertTrue(((CheckBox) p.findViewById(R.id.pay_style_yl)).isChecked());
		click(p.findViewById(R.id.pay_style_zfb));
		assertFalse(((CheckBox) p.findViewById(R.id.pay_style_yl)).isChecked());
		click(p.findViewById(R.id.pay_style_back));
		assertTrue(p.isFinishing());
		assertEquals("2", GlobalDataHelper.getInstance().get("returnPayType"));
		p = Robolectric.buildActivity(PayStyleActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		click(p.findViewById(R.id.pay_style_wx));
		click(p.findViewById(R.id.pay_style_sure));
		assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		click(p.findViewById(R.id.pay_style_yl));
		click(p.findViewById(R.id.pay_style_sure));
		assertTrue(p.isFinishing());
		assertEquals("2", GlobalDataHelper.getInstance().get("returnPayType"));
	}
}
