/*
 * Checks the two web news screens and the counseling tabs: which page each loads, how back steps
 * through web history or leaves, and how the counseling adapter fills a row. open() points an
 * Intent at the app package and the wanted class before building the activity. That lets it take
 * both the intents MainActivity starts and hand-made ones carrying a linkurl extra. web() returns
 * the shadow of a screen's WebView, whose recorded loads, history and goBack count the tests read.
 */
package com.drabenix.life_counseling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class LifeCounselingTest extends JobTest {

	private Activity open(Class<? extends Activity> cls, Intent intent) {
		// setClassName changes the given Intent and returns it, so the caller's intent is changed
		// too.
		return Robolectric.buildActivity(cls, intent.setClassName("com.example.nongbangbang1", cls.getName())).setup().get();
	}

	private ShadowWebView web(Activity page, int id) {
		return shadowOf((WebView) page.findViewById(id));
	}

	@Test
	public void homePagesLoadTheirDefaultAndBackStepsBackThenCloses() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_life_item).performClick();
		Activity life = open(LifeCounselingActivity.class, shadowOf(main).getNextStartedActivity());
		ShadowWebView web = web(life, R.id.life_webview);
		// When opened from home, each screen loads its own default news page on the server.
		assertEquals("http://203.0.113.10/News/zixun", web.getLastLoadedUrl());
		// A key other than back does not finish the screen.
		life.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(life.isFinishing());
		// With two history entries, the first back press goes back once. After that there is
		// nothing left to go back to, so the second press finishes the screen.
		web.pushEntryToHistory("a");
		web.pushEntryToHistory("b");
		life.findViewById(R.id.life_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		life.findViewById(R.id.life_back).performClick();
		assertTrue(life.isFinishing());

		main.findViewById(R.id.main_agricultural_item).performClick();
		Activity agri = open(AgriculturalActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("http://203.0.113.10/News/baike", web(agri, R.id.agricultural_webview).getLastLoadedUrl());
		agri.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(agri.isFinishing());
		// Back finishes the screen even when the key event passed is null.
		agri.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(agri.isFinishing());
	}

	@Test
	public void linkedPageBackOpensLoginOrMainByStoredLogin() throws Exception {
		// A linkurl extra is loaded after the server base in place of the default page. Back from
		// such a page starts a screen chosen by login state: LoginActivity with no member, and
		// MainActivity once member() has stored one.
		Activity life = open(LifeCounselingActivity.class, new Intent().putExtra("linkurl", "News/a"));
		assertEquals("http://203.0.113.10/News/a", web(life, R.id.life_webview).getLastLoadedUrl());
		life.findViewById(R.id.life_back).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(life).getNextStartedActivity().getComponent().getClassName());
		member("13500000101");
		Activity agri = open(AgriculturalActivity.class, new Intent().putExtra("linkurl", "News/b"));
		assertEquals("http://203.0.113.10/News/b", web(agri, R.id.agricultural_webview).getLastLoadedUrl());
		agri.findViewById(R.id.agricultural_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(agri).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsOpenOnFirstTabAndBothScreensCloseOnBack() {
		Activity tabs = Robolectric.setupActivity(LifeCounselingActivity1.class);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.life_counseling_jishu_line).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.life_counseling_zhengce_line).getVisibility());
		tabs.findViewById(R.id.life_counseling_back).performClick();
		assertTrue(tabs.isFinishing());
		Activity detail = Robolectric.setupActivity(LifeCounselingDetailActivity.class);
		detail.findViewById(R.id.life_counseling_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void adapterRowShowsNameDateTextAndPicture() throws Exception {
		Activity tabs = Robolectric.setupActivity(LifeCounselingActivity1.class);
		JSONArray rows = new JSONArray().put(new JSONObject().put("goodsName", "备肥").put("date", "2026-03-05 08:30:00")
				.put("msg", "施基肥").put("goodsCover", "news/1.png"));
		// With no recycled view and no parent, getView builds a fresh row.
		View row = new LifeCounselingAdapter(tabs, rows).getView(0, null, null);
		assertEquals("备肥", ((TextView) row.findViewById(R.id.life_counseling_item_name)).getText().toString());
		// The date shows only month, day, hours and minutes, dropping the year and the seconds.
		assertEquals("03-05 08:30", ((TextView) row.findViewById(R.id.life_counseling_item_date)).getText().toString());
		assertEquals("施基肥", ((TextView) row.findViewById(R.id.life_counseling_item_content)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.life_counseling_item_icon);
		// The cover path is joined to the server base and loaded through the universal image
		// loader. The wait ends when the icon's bitmap is the one held in the memory cache for
		// that URI.
		until(() -> MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.10/news/1.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) icon.getDrawable()).getBitmap()));
	}
}
