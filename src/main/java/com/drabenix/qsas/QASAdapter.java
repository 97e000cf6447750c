/*
 * Binds a list of string maps to list rows, filling the name from the key Name and the time from
 * the key addtime. Rows are recycled through a static ViewHolder saved in each view's tag, so the
 * child views are looked up only when a row is first inflated.
 */
package com.drabenix.qsas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nongbangbang1.R;

import java.util.List;
import java.util.Map;

public class QASAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private LayoutInflater inflater;

	public QASAdapter(LayoutInflater inflater, List<Map<String, String>> data) {
		this.inflater = inflater;
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must be non-null, and each map yields one row in list order.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.qsas_list_item, null);
			mHolder.tName = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tNewMsg = (TextView) convertView.findViewById(R.id.tv_new_msg);
			mHolder.tEndTime = (TextView) convertView.findViewById(R.id.tv_uptime);
			mHolder.iIco = (ImageView) convertView.findViewById(R.id.iv_ico);
			mHolder.iHasNewMsg = (ImageView) convertView.findViewById(R.id.iv_has_newmsg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// A key missing from the map gives null, which TextView.setText shows as empty text.
		Map<String, String> map = data.get(position);
		mHolder.tName.setText(map.get("Name"));
		mHolder.tEndTime.setText(map.get("addtime"));
		return convertView;
	}

	/**
	 * Being static, each holder keeps no reference to the enclosing adapter.
	 */
	private static class ViewHolder {
		TextView tName, tEndTime,tNewMsg;
		ImageView iHasNewMsg,iIco;
	}
}
