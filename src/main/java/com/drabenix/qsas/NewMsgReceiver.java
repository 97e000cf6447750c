/*
 * Turns a new-message broadcast into a system notification that opens the chat screen for the
 * sender. It builds a notification that plays the default sound and clears itself when tapped,
 * wraps an intent carrying the sender id in a PendingIntent, and posts it.
 */
package com.drabenix.qsas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.nongbangbang1.R;

public class NewMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("sss", "hasnewmgs");
		String from = intent.getStringExtra("from");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);  
		Notification notification = new Notification();
        notification.icon = R.drawable.logo;   
        notification.tickerText = "收到新消息";   
        notification.flags=Notification.FLAG_AUTO_CANCEL;   
        notification.defaults = Notification.DEFAULT_SOUND;
          
        Intent it = new Intent("com.drabenix.qsas.chat");   
        it.putExtra("userId", from);   
        it.putExtra("userName", "对话中...");   
        // A receiver context has no activity task of its own, so the chat screen it launches needs
        // NEW_TASK.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        // The pending intent can be sent only once; a newer message replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);   
        notification.contentIntent = pi;   
        notification.setLatestEventInfo(context, "你有新的消息/回复", "点击查看详细内容", pi);   
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notification);
	}
}
