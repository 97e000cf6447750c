package com.drabenix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.json.JSONArray;

/**
 * 图片轮播
 */
public class AdWidget extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(int position, String action);
	}

	public AdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(JSONArray paths, int selectedDot, int normalDot, int loadingImage) {
	}

	public int getViewPagerChildNum() {
		return 0;
	}

	public int getSelectId() {
		return 0;
	}

	public void setSelectId(int id) {
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
	}
}
