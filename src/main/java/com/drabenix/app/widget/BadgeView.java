/*
 * Badge text that places itself over a target view: it wraps the target in a new FrameLayout at
 * the target's old index with the target's layout params, adds itself on top, and stays hidden
 * until show is called. The target must already have a parent ViewGroup.
 */
package com.drabenix.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件上的数字角标
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// 用FrameLayout在原位置替换目标控件，角标叠在目标上
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target is removed before the container is inserted at its index, so the container
		// takes exactly its old slot and size rules.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 4 dp of horizontal padding, e.g. 8 px at density 2.0.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	/** 1 左上，2 右上，3 左下，4 右下，5 居中 */
	public void setBadgePosition(int position) {
		// Position p picks gravity[p - 1], so valid values are 1 to 5; e.g. 2 gives top right. The
		// cast holds because the constructor added this view with FrameLayout params.
		int[] gravity = {Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM,
				Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER};
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity[position - 1];
		requestLayout();
	}

	public void show() {
		setVisibility(VISIBLE);
	}
}
