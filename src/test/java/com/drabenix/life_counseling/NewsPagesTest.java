package com.drabenix.life_counseling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.drabenix.JobTest;
import com.drabenix.app.login.LoginActivity;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class NewsPagesTest extends JobTest {

	private Activity open(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(Robolectric.setupActivity(MainActivity.class), cls)).setup().get();
	}

	private ShadowWebView web(Activity page, int id) {
		return shadowOf((WebView) page.findViewById(id));
	}

	@Test
	public void homeOpensDefaultPagesAndBackStepsBackThenCloses() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_life_item).performClick();
		Activity life = Robolectric.buildActivity(LifeCounselingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowWebView web = web(life, R.id.life_webview);
		assertEquals("http://203.0.113.10/News/zixun", web.getLastLoadedUrl());
		web.pushEntryToHistory("http://203.0.113.10/News/zixun");
		web.pushEntryToHistory("http://203.0.113.10/News/baike");
		life.findViewById(R.id.life_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(life.isFinishing());
		life.findViewById(R.id.life_back).performClick();
		assertTrue(life.isFinishing());

		main.findViewById(R.id.main_agricultural_item).performClick();
		Activity agri = Robolectric.buildActivity(AgriculturalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		web = web(agri, R.id.agricultural_webview);
		assertEquals("http://203.0.113.10/News/baike", web.getLastLoadedUrl());
		web.pushEntryToHistory("http://203.0.113.10/News/baike");
		web.pushEntryToHistory("http://203.0.113.10/News/zixun");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(agri.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(agri.isFinishing());
		agri.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(agri.isFinishing());
	}

	@Test
	public void linkedPageBackOpensLoginOrMainByStoredLogin() throws Exception {
		Activity life = open(LifeCounselingActivity.class, new Intent().putExtra("linkurl", "News/show?id=3"));
		assertEquals("http://203.0.113.10/News/show?id=3", web(life, R.id.life_webview).getLastLoadedUrl());
		life.findViewById(R.id.life_back).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(life).getNextStartedActivity().getComponent().getClassName());

		member("13500000101");
		Activity agri = open(AgriculturalActivity.class, new Intent().putExtra("linkurl", "News/show?id=4"));
		assertEquals("http://203.0.113.10/News/show?id=4", web(agri, R.id.agricultural_webview).getLastLoadedUrl());
		agri.findViewById(R.id.agricultural_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(agri).getNextStartedActivity().getComponent().getClassName());
	}
}
