/*
 * Handles incoming-call broadcasts: it ignores them unless the chat SDK helper reports a logged-in
 * user, then reads the caller and call-type extras and logs that a call arrived.
 */
package com.drabenix.qsas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabenix.qsas.applib.DemoHXSDKHelper;
import com.easemob.util.EMLog;

public class CallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!DemoHXSDKHelper.getInstance().isLogined()){
			return;
		}
		// 拨打方username
		String from = intent.getStringExtra("from");
		// 呼叫类型
		String type = intent.getStringExtra("type");
		if ("video".equals(type)) { // 视频通话
		} else { // 音频通话
		}
		EMLog.d("CallReceiver", "app received a incoming call");
	}
}
