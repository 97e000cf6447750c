/*
 * Shows a consulting web page in a WebView. The "linkurl" extra from the launching intent is
 * appended to the server root; when CommHelper.checkNull reports it empty, the default
 * news-consulting page loads instead. init sets single-column layout, wide viewport, JavaScript,
 * zoom controls and blocked file access. Hardware back steps through web history, then finishes.
 * The on-screen back button also steps through history first; once history runs out it finishes,
 * or, when a link was given, opens the login or main screen depending on the saved login id.
 */
package com.drabenix.life_counseling;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenix.app.login.LoginActivity;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

public class LifeCounselingActivity extends BaseActivity implements View.OnClickListener {

	private View mBack;
	private WebView mWebView;
	/**
	 * Link path from the intent. It picks the page to load and the final target of the on-screen
	 * back button.
	 */
	private String linkurl;
	@Override
	public void loadView() {
		setContentView(R.layout.life_counseling_activity);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.life_back);
		mWebView = (WebView)findViewById(R.id.life_webview);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		WebSettings settings = mWebView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		linkurl = getIntent().getExtras().getString("linkurl");
		if(CommHelper.checkNull(linkurl)){
			mWebView.loadUrl("http://203.0.113.10/News/zixun");
		}else{
			mWebView.loadUrl("http://203.0.113.10/"+linkurl);
		}
		// Returning false keeps every clicked link loading inside this WebView, which builds the
		// history that both back handlers rely on.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		// 设置是否支持变焦 支持更换屏幕大小
		settings.setBuiltInZoomControls(true);
		// 设置是否支持变焦
		settings.setSupportZoom(true);
	}

	
	/**
	 * 手机物理按键back监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With web history, back goes one page back and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// Keys other than back are handed to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back with no page history finishes the activity.
		finish();
		// The event is reported unhandled even though the activity was finished just before.
		return false;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.life_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else{
				// With no history left and no link, the screen simply closes. With a link, it goes
				// to a screen chosen by login state.
				if(CommHelper.checkNull(linkurl)){
					finish();
				}else{
					//获取登录授权id
					PreferenceUtils.init(this);
					// Reads the login id after PreferenceUtils.init. An empty result, the default
					// when the key is absent, leads to LoginActivity and any other value to
					// MainActivity.
					String loginId = PreferenceUtils.getString("login_id", "");
					if(CommHelper.checkNull(loginId)){
						IntentHelper.startIntent2Activity(this, LoginActivity.class);
					}else{
						IntentHelper.startIntent2Activity(this, MainActivity.class);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
