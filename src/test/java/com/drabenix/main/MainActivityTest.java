/*
 * Checks where each entry of the home and my tabs leads, both for a logged-in member and with
 * nobody logged in, and checks that exit logs out. assertOpens() clicks a view and compares the
 * class of the Intent the activity started next. It consumes that Intent, so each call sees only
 * its own start. Tests that need a logged-in user call member() before building MainActivity, so
 * the screen is created already logged in.
 */
package com.drabenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.app.login.AccountActivity;
import com.drabenix.app.login.AddrActivity;
import com.drabenix.app.login.AgrementActivity;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.app.login.NeedActivity;
import com.drabenix.app.login.PictureActivity;
import com.drabenix.app.login.UpdateAPKActivity;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.goods.GoodsActivity;
import com.drabenix.life_counseling.AgriculturalActivity;
import com.drabenix.life_counseling.LifeCounselingActivity;
import com.drabenix.qsas.activity.QuAndAnsAcitivity;
import com.drabenix.you_buy_me_sale.YouBuyMeSaleActivity;
import com.example.nongbangbang1.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends JobTest {

	private void assertOpens(MainActivity main, int id, Class<?> screen) {
		main.findViewById(id).performClick();
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyHomeAndMyEntryOpensItsScreen() throws Exception {
		member("13500000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertOpens(main, R.id.main_goods_item, GoodsActivity.class);
		assertOpens(main, R.id.main_life_item, LifeCounselingActivity.class);
		assertOpens(main, R.id.main_agricultural_item, AgriculturalActivity.class);
		assertOpens(main, R.id.main_answer_item, QuAndAnsAcitivity.class);
		assertOpens(main, R.id.main_buy_sale_item, YouBuyMeSaleActivity.class);
		// The my tab shows the number given to member() in place of the login text.
		main.findViewById(R.id.main_bottom_my).performClick();
		assertEquals("13500000001", ((TextView) main.findViewById(R.id.my_login)).getText().toString());
		assertOpens(main, R.id.my_addr, AddrActivity.class);
		assertOpens(main, R.id.my_picture, PictureActivity.class);
		assertOpens(main, R.id.my_need, NeedActivity.class);
		assertOpens(main, R.id.my_agrement, AgrementActivity.class);
		assertOpens(main, R.id.my_account, AccountActivity.class);
		assertOpens(main, R.id.my_about, UpdateAPKActivity.class);
	}

	@Test
	public void loggedOutProtectedEntriesLeadToLogin() {
		// With no member(), the protected entries, the cart tab among them, start LoginActivity
		// instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertOpens(main, R.id.my_login, LoginActivity.class);
		assertOpens(main, R.id.main_answer_item, LoginActivity.class);
		assertOpens(main, R.id.my_addr, LoginActivity.class);
		assertOpens(main, R.id.my_account, LoginActivity.class);
		assertOpens(main, R.id.main_bottom_car, LoginActivity.class);
	}

	@Test
	public void exitLogsOut() throws Exception {
		member("13500000002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_exit).performClick();
		// Exit clears login_id both in GlobalDataHelper and in the stored preferences, and the
		// login label goes back to its logged-out text.
		assertNull(GlobalDataHelper.getInstance().get("login_id"));
		assertNull(PreferenceUtils.getString("login_id", null));
		assertEquals("登录/注册", ((TextView) main.findViewById(R.id.my_login)).getText().toString());
	}
}
