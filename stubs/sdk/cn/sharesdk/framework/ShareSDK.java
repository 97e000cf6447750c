/*
 * Stand-in for ShareSDK (not served by any registry): sharing goes through Android's own share
 * chooser, which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
