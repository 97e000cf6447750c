/*
 * Backs a grid of goods listings with a JSONArray of objects that share keys such as msgId,
 * goodsName, price, unit, amount, phone and goodsCover. setData swaps the whole array, while
 * addData merges in a new page and skips entries whose msgId is already present. getView reuses
 * row views through a ViewHolder kept in the view's tag. It fills the text fields from the object
 * at that position and hands the cover image to the shared ImageLoader.
 */
package com.drabenix.you_buy_me_sale;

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

public class BuySaleGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared by every getter and getView, and appended to in place by addData, so a count taken
	 * from it always matches the rows shown.
	 */
	private JSONArray mData;

	public BuySaleGridViewAdapter(Context context, JSONArray data) {
		this.mContext = context;
		this.mData = data;
	}

	/**
	 * Replaces the reference instead of merging, and invalidates the adapter so the grid rebuilds
	 * from the new array.
	 */
	public void setData(JSONArray data) {
		this.mData = data;
		notifyDataSetInvalidated();
	}

	/**
	 * Each candidate is checked against mData as it grows, so duplicates inside one batch are
	 * dropped too: with existing msgIds [a, b] and incoming [b, c, c], only one c is appended.
	 */
	public void addData(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			if (!contain(array.optJSONObject(i).optString(
					"msgId"))) {
				mData.put(array.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear scan comparing msgId strings, so each addData call costs roughly existing size times
	 * batch size comparisons.
	 */
	private boolean contain(String msgId) {
		for (int i = 0; i < mData.length(); i++) {
			if ((mData.optJSONObject(i).optString("msgId")).equals(msgId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder v_holder;
		// A new row is inflated and its child views are looked up once; recycled rows get their
		// holder back from the tag and skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.buy_sale_gridview_item, null);
			v_holder = new ViewHolder();
			v_holder.mIcon = (ImageView) convertView
					.findViewById(R.id.buy_sale_gridview_icon);
			v_holder.mName = (TextView) convertView
					.findViewById(R.id.buy_sale_gridview_name);
			v_holder.mPrice = (TextView) convertView
					.findViewById(R.id.buy_sale_gridview_price);
			v_holder.mCode = (TextView) convertView
					.findViewById(R.id.buy_sale_gridview_code);
			v_holder.mPhone = (TextView) convertView
					.findViewById(R.id.buy_sale_gridview_phone);
			convertView.setTag(v_holder);
		} else {
			v_holder = (ViewHolder) convertView.getTag();
		}

		v_holder.mName.setText(mData.optJSONObject(position)
				.optString("goodsName"));
		// Price and unit are joined with fixed currency text, e.g. price "12.5" and unit "kg" show
		// as "12.5元/kg".
		v_holder.mPrice.setText(mData.optJSONObject(position)
				.optString("price") + "元/" + mData.optJSONObject(position).optString("unit"));
		v_holder.mCode.setText(mData.optJSONObject(position).optString(
				"amount")
				+ "件");
		v_holder.mPhone.setText(mData.optJSONObject(position).optString(
				"phone"));

		// The loading image also serves as the failure image, and RGB_565 stores two bytes per
		// pixel instead of four, with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comm_loading)
				.showImageOnFail(R.drawable.comm_loading).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Uri uri = Uri.parse("http://203.0.113.1/Interface/apppost");
		ImageLoader.getInstance().displayImage(
				"http://" + uri.getHost() + "/"
						+ mData.optJSONObject(position).optString("goodsCover"),
				v_holder.mIcon, options);
		return convertView;
	}

	private class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mPrice;
		public TextView mCode;
		public TextView mPhone;
	};
}
