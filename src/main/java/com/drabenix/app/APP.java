/*
 * Application subclass that, when the process starts, stores itself as the singleton, opens the
 * preference store, sets up the image loader with default settings and caches the agreement text
 * in memory; screens then share one Volley queue through getInstance().
 */
package com.drabenix.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器、配置存储和用户协议文本
 */
public class APP extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static APP instance;
	// 请求队列：所有界面共用一个，免得每次打开界面都新建一组线程
	private RequestQueue requestQueue;

	public static APP getInstance() {
		return instance;
	}

	/**
	 * The queue is created on the first call; synchronized so two threads calling at once still
	 * end up sharing one queue.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PreferenceUtils.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		GlobalDataHelper.getInstance().put("app_agreement ", getString(R.string.argeement_text_content));
	}
}
