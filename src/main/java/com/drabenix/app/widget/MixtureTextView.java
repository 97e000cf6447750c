/*
 * TextView subclass adding nothing beyond its layout-inflation constructor.
 */
package com.drabenix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 推送消息的正文
 */
public class MixtureTextView extends TextView {

	public MixtureTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
