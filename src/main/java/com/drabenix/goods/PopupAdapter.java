/*
 * Feeds a ListView with one row per element of a JSONArray, showing each element's sortName text.
 */
package com.drabenix.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nongbangbang1.R;

import org.json.JSONArray;

/**
 * 分类弹框的列表
 */
public class PopupAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mData;

	public PopupAdapter(Context context, JSONArray data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		// Every element must be a JSON object: optJSONObject returns null for anything else, and
		// getView would then throw.
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. The root of the inflated layout must itself be a
		// TextView, because the whole row is cast to one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_popupwindow_item, parent, false);
		}
		((TextView) convertView).setText(mData.optJSONObject(position).optString("sortName"));
		return convertView;
	}
}
