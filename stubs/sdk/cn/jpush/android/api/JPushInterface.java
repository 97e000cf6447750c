/*
 * Stand-in for the JPush Android SDK (not served by any registry): the extras keys the app reads
 * and the action the push service sends when the user opens a notification.
 */
package cn.jpush.android.api;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
