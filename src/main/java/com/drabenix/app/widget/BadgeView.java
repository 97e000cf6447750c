package com.drabenix.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 目标控件上的数字角标
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
	}

	public void setBadgePosition(int position) {
	}

	public void show() {
	}
}
