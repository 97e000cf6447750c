/*
 * Reports connectivity from ConnectivityManager's active network and maps it to the codes "1" for
 * mobile and "2" for wifi. getNetType first reads the stored "nettype" preference, which defaults
 * to "3". For "1" or "2" it returns that code. For "3" it detects the code through
 * getNetworkStatus. A null context makes the checks return false.
 */
package com.drabenix.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * @description 网络、链接工具类
 */
public class InternetUtil {
	/**
	 * 判断是否有网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any active NetworkInfo counts as connected; its connection state is not checked
			// further.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断WIFI网络是否可用
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Only the active network's type is tested, so wifi and mobile cannot both report
			// true.
			if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断GPRS网络是否可用
	 */
	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mMobileNetworkInfo != null && mMobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	private static String getNetworkStatus(Context mContext){
		String netStatus = "";
		// Mobile is checked before wifi. When neither is active, the result is "".
		if(isMobileConnected(mContext)){
			//1，手机网络 
			netStatus = "1";
		}else if(isWifiConnected(mContext)){
			//2,wifi网络
			netStatus = "2";
		}else{
			netStatus = "";
		}
		return netStatus;
	}
	
	public static String getNetType(Context context) {
		String netType = "";
		// Example: with "3" stored and wifi active, the result is "2". Any unrecognised stored
		// value yields "".
		if("1".equals(PreferenceUtils.getString("nettype", "3"))){
			//1   为手机网络
			netType = "1";
		}else if("2".equals(PreferenceUtils.getString("nettype", "3"))){
			//2   为wifi
			netType = "2";
		}else if("3".equals(PreferenceUtils.getString("nettype", "3"))){
			//3   为自动判断
			netType = getNetworkStatus(context);
		}else{
			netType = "";
		}
		return netType;
	}
}
