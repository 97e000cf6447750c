/*
 * Binds a JSONArray of goods objects to grid cells, reusing inflated cells through ViewHolder
 * tags. Each cell shows goodsName and price and loads a cover image. The image URL is built from
 * the host of the interface URL plus the item's goodsCover path. setData swaps the array, and
 * addData appends into the array currently held, which is the same object passed in.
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
import org.json.JSONObject;

/**
 * 商品子列表Adapter
 */
public class GoodsGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mData;

	private class ViewHolder {
		public ImageView mIcon;
		public TextView mName,mPrice,mCode;
	}

	public GoodsGridViewAdapter(Context context, JSONArray mData) {
		mContext = context;
		this.mData = mData;
	}

	/**
	 * notifyDataSetInvalidated tells the grid the old data is no longer valid, not just that it
	 * changed.
	 */
	public void setData(JSONArray data) {
		mData = data;
		notifyDataSetInvalidated();
	}

	/**
	 * Each object in data is appended in order, and the grid is notified once at the end.
	 */
	public void addData(JSONArray data) {
		for (int i = 0; i < data.length(); i++) {
			String msgID = data.optJSONObject(i).optString("id");
			if (!contain(msgID)) {
				mData.put(data.optJSONObject(i));
			}else {
				mData.put(data.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear scan comparing "id" as strings; optString turns a missing id into "". It returns true
	 * on the first match, so a duplicate id is found once.
	 */
	private boolean contain(String msgId) {
		boolean found = false;
		for (int i = 0; i < mData.length(); i++) {
			JSONObject ldata = mData.optJSONObject(i);
			if (ldata.optString("id").equals(msgId)) {
				found = true;
				break;
			}
		}
		return found;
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
		ViewHolder v_holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_detail_gridview_item, null);
			v_holder = new ViewHolder();
			
			v_holder.mIcon = (ImageView) convertView.findViewById(R.id.goods_detail_gridview_icon);
			v_holder.mName = (TextView) convertView.findViewById(R.id.goods_detail_gridview_name);
			v_holder.mPrice = (TextView) convertView.findViewById(R.id.goods_detail_gridview_price);
			v_holder.mCode = (TextView) convertView.findViewById(R.id.goods_detail_gridview_code);

			convertView.setTag(v_holder);
		} else {
			v_holder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind because recycled cells come back with whatever state they last had.
		v_holder.mCode.setVisibility(View.GONE);
		v_holder.mName.setText(mData.optJSONObject(position).optString("goodsName"));
		v_holder.mPrice.setText(mData.optJSONObject(position).optString("price"));
		
		/* 商品图片加载 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.comm_loading)
				.showImageOnFail(R.drawable.comm_loading).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Uri uri = Uri.parse("http://203.0.113.1/Interface/apppost");
		String mIconUrl = "http://"+uri.getHost()+ "/" +mData.optJSONObject(position).optString("goodsCover");
		ImageLoader.getInstance().displayImage(mIconUrl, v_holder.mIcon, options);

		return convertView;
	}

}
