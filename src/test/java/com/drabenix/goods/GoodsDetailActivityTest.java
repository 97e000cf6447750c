/*
 * Tests GoodsDetailActivity for goods 1: its fields, description pictures, the three-page carousel
 * with its dots, the cart badge, share, and what join and buy do when logged out or after a failed
 * load. open builds the screen with goodsId 1 and waits until the detail scroll view is visible,
 * which the other helpers and tests rely on. later advances the main looper clock by whole
 * seconds, driving the carousel and the badge refresh.
 */
package com.drabenix.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.app.widget.AdWidget;
import com.drabenix.app.widget.BadgeView;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailActivityTest extends JobTest {

	/**
	 * The controller is kept so a test can pause, stop and destroy the screen later.
	 */
	private ActivityController<GoodsDetailActivity> c;
	private GoodsDetailActivity a;

	/** Goods 1 as the goods list opens it, details loaded. */
	private void open() throws Exception {
		c = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 1)).setup();
		a = c.get();
		until(() -> a.findViewById(R.id.goods_detail_car_scroll).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void badgeCountsCartRowsAfterJoiningTwice() throws Exception {
		JSONObject user = member("13500000051");
		open();
		// The badge is the second child of the cart icon's parent view.
		final BadgeView badge = (BadgeView) ((ViewGroup) a.findViewById(R.id.goods_detail_car_car).getParent()).getChildAt(1);
		// Two seconds are advanced before waiting, so the badge's delayed refresh can run.
		later(2);
		until(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("0", badge.getText().toString());
		for (int i = 0; i < 2; i++) {
			// Resetting toasts before each click makes untilToast wait for this join's toast, not
			// the previous one.
			ShadowToast.reset();
			a.findViewById(R.id.goods_detail_car_join).performClick();
			untilToast("添加购物车成功！");
			later(1);
			// The badge must read "1" after both joins, since joining the same goods again adds to
			// that row's amount rather than adding a row.
			until(() -> "1".equals(badge.getText().toString()));
		}
		JSONObject cart = api(new JSONObject().put("action", "getCartList").put("userid", user.getString("id")));
		// The single cart row must hold amount 2 after the two joins.
		assertEquals(2, cart.getJSONArray("data").getJSONObject(0).getInt("amount"));
	}

	@Test
	public void showsFieldsPicturesAndAdvancingCarousel() throws Exception {
		open();
		assertEquals("上海青种子", text(R.id.goods_detail_car_name));
		assertEquals("82.19", text(R.id.goods_detail_car_price));
		assertEquals("NB10001", text(R.id.goods_detail_car_code));
		assertEquals("品名：上海青种子\n类别：蔬菜种子\n销量：183\n", text(R.id.goods_detail_car_desc));
		// Two description pictures are expected in the picture container.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.goods_detail_car_desc_pic)).getChildCount());
		AdWidget ad = (AdWidget) a.findViewById(R.id.goods_detail_car_viewpager);
		assertEquals(3, ad.getViewPagerChildNum());
		ViewGroup dots = (ViewGroup) ad.getChildAt(1);
		// Each 5-second step advances the carousel by one page, wrapping after three: steps 0 to 3
		// select pages 0, 1, 2, 0, and only the matching dot uses points_selected.
		for (int step = 0; step < 4; step++) {
			for (int i = 0; i < 3; i++) {
				int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
				assertEquals(i == step % 3 ? R.drawable.points_selected : R.drawable.points_no, dot);
			}
			assertEquals(step % 3, ad.getSelectId());
			later(5);
		}
		// leaving the page stops the carousel
		c.pause().stop().destroy();
		later(10);
		// The loop advanced the carousel four times, 0 to 1 to 2 to 0 to 1, and ten more seconds
		// after destroy must leave it at 1.
		assertEquals(1, ad.getSelectId());
	}

	@Test
	public void failedDetailTurnsJoinAndBuyOff() throws Exception {
		member("13500000052");
		// The http.proxyPort system property is set to 1 before the screen opens; the test then
		// expects the network-error toast.
		System.setProperty("http.proxyPort", "1");
		a = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 1)).setup().get();
		untilToast("网络异常，请稍后重试！");
		// After the failed load both join and buy must be disabled.
		assertFalse(a.findViewById(R.id.goods_detail_car_join).isEnabled());
		assertFalse(a.findViewById(R.id.goods_detail_car_buy).isEnabled());
	}

	@Test
	public void loggedOutJoinAndBuyGoToLogin() throws Exception {
		open();
		a.findViewById(R.id.goods_detail_car_join).performClick();
		// When logged out, join shows this toast at once and both buttons start LoginActivity.
		assertEquals("您还未登录，不能进行此操作！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.goods_detail_car_buy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensChooserAndCartIconGoesBackToCart() throws Exception {
		open();
		a.findViewById(R.id.goods_detail_car_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share text is read from the send intent wrapped inside the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("快来下载农帮帮客服端，让农业更快，更好，更轻松！ http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.goods_detail_car_car).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Going to the cart must also put "refresh" under "refresh_car" in GlobalDataHelper.
		assertEquals("refresh", GlobalDataHelper.getInstance().get("refresh_car"));
	}
}
