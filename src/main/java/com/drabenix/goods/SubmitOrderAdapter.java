/*
 * Feeds the order screen's list from a JSONArray of goods, one row per object showing its cover
 * image, name, amount and price. getView inflates a row only when none is recycled and keeps its
 * four views in a ViewHolder tag, so reused rows skip the view lookups.
 */
package com.drabenix.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

public class SubmitOrderAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mData;

	public SubmitOrderAdapter(Context context, JSONArray data) {
		this.mContext = context;
		this.mData = data;
	}

	/**
	 * Swapping the array calls notifyDataSetInvalidated, so the list rebuilds its rows from the
	 * new data.
	 */
	public void setData(JSONArray data) {
		this.mData = data;
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return this.mData.length();
	}

	@Override
	public Object getItem(int i) {
		return this.mData.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		// Item ids are just positions, so they do not follow a row if the array is reordered.
		return i;
	}

	private class ViewHolder {
		public ImageView mIcon;
		public TextView mGoodsName;
		public TextView mBuyNum;
		public TextView mPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder v_holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.submit_order_item, null);
			v_holder = new ViewHolder();
			v_holder.mIcon = (ImageView) convertView
					.findViewById(R.id.submit_order_item_photo);
			v_holder.mGoodsName = (TextView) convertView
					.findViewById(R.id.submit_order_item_name);
			v_holder.mBuyNum = (TextView) convertView
					.findViewById(R.id.submit_order_item_num);
			v_holder.mPrice = (TextView) convertView
					.findViewById(R.id.submit_order_item_price);
			convertView.setTag(v_holder);
		} else {
			v_holder = (ViewHolder) convertView.getTag();
		}
		// 取图
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comm_loading)
				.showImageOnFail(R.drawable.comm_loading).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The loading drawable serves as both loading and failure image, cached in memory and on
		// disk and decoded as RGB_565.
		Uri uri = Uri.parse("http://203.0.113.10/Interface/apppost");
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+mData.optJSONObject(position).optString("goodsCover"),
				v_holder.mIcon, options);
		v_holder.mGoodsName.setText(mData.optJSONObject(position).optString("goodsName"));
		// Amount follows a fixed label; price is shown as the raw string from the row, not
		// formatted.
		v_holder.mBuyNum.setText("\u6570\u91cf\uff1a"+mData.optJSONObject(position).optString("amount"));
		v_holder.mPrice.setText(mData.optJSONObject(position).optString("price"));
		return convertView;
	}

}
