/*
 * Wheel adapter over a fixed string array; it builds centred TextViews, reuses a cached view when
 * one is passed in, and never notifies its registered observers.
 */
package com.drabenix.area;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮的适配器：每项一个字符串
 */
public class StringWheelAdapter implements WheelViewAdapter {
	private final Context mContext;
	private final String[] mItems;
	private final DataSetObservable mObservable = new DataSetObservable();

	public StringWheelAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The cast relies on cached views coming from this adapter; WheelView clears its cache
		// when the adapter is replaced.
		TextView v = (TextView) cachedView;
		if (v == null) {
			v = new TextView(mContext);
			v.setGravity(Gravity.CENTER);
			v.setTextSize(16);
			v.setTextColor(0xFF333333);
		}
		v.setText(mItems[index]);
		return v;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// Null means nothing is drawn for slots beyond either end of the list.
		return null;
	}
}
