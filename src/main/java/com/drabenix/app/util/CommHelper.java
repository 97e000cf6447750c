/*
 * Static helpers shared by the screens: blank checks, toasts, an exit confirmation that finishes
 * every open BaseActivity, and saving the login result to the memory cache and the preference
 * store before logging into the chat service.
 */
package com.drabenix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.drabenix.cache.GlobalDataHelper;
import com.easemob.chat.EMChatManager;

/**
 * 常用工具：判空、提示、退出确认、保存登录信息
 */
public class CommHelper {

	public static boolean checkNull(String str) {
		// True for null, for "" and for whitespace-only strings such as "  ".
		return str == null || str.trim().length() == 0;
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShutDownApp(Activity activity) {
		DialogHelper.createHintDialog(activity, "退出", "您确定要退出软件吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Finishes every screen tracked by BaseActivity.
						IntentHelper.ShutDownAPP();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 保存登录信息：内存（各界面读取）和配置（下次启动读取）
	 */
	public static void saveLoginData(Context context, String id, String phone, String pwd,
			String userType, String easemobname, String userAvatar) {
		GlobalDataHelper data = GlobalDataHelper.getInstance();
		data.put("login_id", id);
		data.put("login_phone", phone);
		data.put("login_userType ", userType);
		// init runs again here so the preference store is ready whichever caller reaches this
		// first; it always resolves to the application context.
		PreferenceUtils.init(context);
		// Only the id goes to preferences; phone and type live only in memory and are gone after
		// the process restarts.
		PreferenceUtils.putString("login_id", id);
		EMChatManager.getInstance().login(easemobname);
	}
}
