/*
 * ListView that measures itself to the full height of all its rows so it can sit inside a
 * scrolling parent.
 */
package com.drabenix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动页面中的 ListView：按全部行的高度显示
 */
public class ComListView extends ListView {

	public ComListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes ListView measure every row and take their total;
		// the shift keeps the value within the 30 bits a MeasureSpec has for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
