/*
 * Adapts a JSONArray of objects to grid cells, loading each object's "sortPic" image from the
 * server host and showing its "sortName" text. Cells are recycled through a ViewHolder kept in the
 * view tag, so only newly inflated cells look up their child views.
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
import android.widget.ViewFlipper;

import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

public class MainGridViewAdapter extends BaseAdapter {

	private Context mContext;
	
	private JSONArray mData;
	
	public MainGridViewAdapter(Context context, JSONArray data)
	{
		mContext = context;
		mData = data;
	}
	
	@Override
	public int getCount() {
		// mData must be non-null; the count is the array length.
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for a position whose element is not a JSONObject.
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v_holder;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_goods_item, null);
			v_holder = new ViewHolder();
			v_holder.mFlipper = (ViewFlipper) convertView.findViewById(R.id.gridview_goods_item_viewfilpper);
			v_holder.mIcon = (ImageView) convertView.findViewById(R.id.gridview_goods_item_photo);
			v_holder.mGoodsDetail = (TextView) convertView.findViewById(R.id.gridview_goods_item_detail);
			v_holder.mIcon1 = (ImageView) convertView.findViewById(R.id.gridview_goods_item_photo_1);
			v_holder.mGoodsName1 = (TextView) convertView.findViewById(R.id.gridview_goods_item_name_1);
			convertView.setTag(v_holder);
		}else{
			v_holder = (ViewHolder) convertView.getTag();
		}
		
		// The loading placeholder is also shown on failure; RGB_565 uses two bytes per pixel
		// instead of four for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.comm_loading) // resource or drawable
		.showImageOnFail(R.drawable.comm_loading) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Only the host of the interface URL is kept, so a "sortPic" of "img/a.jpg" loads from the
		// same host under "/img/a.jpg".
		Uri mThumbUri = Uri.parse("http://203.0.113.10/Interface/apppost");

		ImageLoader.getInstance().displayImage
		("http://" + mThumbUri.getHost() + "/" + mData.optJSONObject(position).optString("sortPic"),
				v_holder.mIcon, options);
		
		v_holder.mGoodsDetail.setText(mData.optJSONObject(position).optString("sortName"));
		
		return convertView;
	}
	
	/**
	 * Held in the cell's tag so a recycled convertView reuses its looked-up children.
	 */
	private class ViewHolder
	{
		public ImageView mIcon;
		public TextView mGoodsDetail;
		public ViewFlipper mFlipper;
		public ImageView mIcon1;
		public TextView mGoodsName1;
	}

}
