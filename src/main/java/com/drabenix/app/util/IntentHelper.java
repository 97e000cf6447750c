/*
 * Thin wrappers around startActivity: a plain start with optional extras, a return to an existing
 * screen that closes those above it, and an app exit delegated to BaseActivity.finishAll.
 */
package com.drabenix.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabenix.app.widget.BaseActivity;

/**
 * 界面跳转
 */
public class IntentHelper {

	public static void startIntent2Activity(Context context, Class<?> cls) {
		startIntent2Activity(context, cls, null);
	}

	public static void startIntent2Activity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 回到已打开的界面，并关闭它上面的界面
	 */
	public static void backIntent2Activity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// CLEAR_TOP finishes the screens above an existing instance of cls and SINGLE_TOP hands it
		// the intent instead of recreating it; if none exists a new one starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 退出应用
	 */
	public static void ShutDownAPP() {
		BaseActivity.finishAll();
	}
}
