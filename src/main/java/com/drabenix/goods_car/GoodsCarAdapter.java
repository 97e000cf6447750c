/*
 * Shows each shopping-cart entry of a JSON array as a row with a check box, cover image, name,
 * quantity and price, and sends every click on a row control to the hosting MainActivity. The
 * activity can tell which row and which control was tapped from the view id set here: the row
 * position for the check box, position plus 5000 for the edit control and position plus 10000 for
 * the delete control. setData swaps in a new array and invalidates the list, so every row is bound
 * again from the new data.
 */
package com.drabenix.goods_car;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

public class GoodsCarAdapter extends BaseAdapter{
	/**
	 * Host activity: it supplies the inflater context and is the click listener for all three row
	 * controls, so it must implement View.OnClickListener.
	 */
	private MainActivity mContext;
	private JSONArray mData;
	public GoodsCarAdapter(MainActivity mContext, JSONArray mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}

	public void setData(JSONArray data) {
		this.mData = data;
		notifyDataSetInvalidated();
	}
	@Override
	public int getCount() {
		// One row per array element; an empty array gives an empty list.
		return mData.length();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.optJSONObject(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		// Child views are looked up and cached in a ViewHolder only when a row is first inflated;
		// a recycled row reuses the holder kept in its tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.goods_car_item, null);
			holder = new ViewHolder();
			holder.mCheck = (CheckBox) view.findViewById(R.id.goods_car_item_check);
			holder.mIcon = (ImageView) view.findViewById(R.id.goods_car_item_photo);
			holder.mGoodsName = (TextView) view.findViewById(R.id.goods_car_item_name);
			holder.mBuyNum = (TextView) view.findViewById(R.id.goods_car_item_num);
			holder.mGoodsPrice = (TextView) view.findViewById(R.id.goods_car_item_price);
			holder.mEdit = view.findViewById(R.id.goods_car_item_edit);
			holder.mDel = view.findViewById(R.id.goods_car_item_del);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Only an isCheck value of exactly "1" checks the box, and a missing key reads as an empty
		// string. Setting the state on every bind clears whatever a recycled row showed before.
		String check = mData.optJSONObject(position).optString("isCheck");
		holder.mCheck.setChecked("1".equals(check));
		holder.mCheck.setOnClickListener(mContext);
		// The check box id becomes the position itself, e.g. row 3 gets id 3, edit 5003 and delete
		// 10003. The three id ranges stay apart only while the list has fewer than 5000 rows.
		holder.mCheck.setId(position);
		
		holder.mEdit.setOnClickListener(mContext);
		holder.mEdit.setId(position+5000);
		
		holder.mDel.setOnClickListener(mContext);
		holder.mDel.setId(position+10000);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.comm_loading)
		.showImageOnFail(R.drawable.comm_loading)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		Uri uri = Uri.parse("http://203.0.113.10/Interface/apppost");
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+mData.optJSONObject(position).optString("goodsCover"), holder.mIcon, options);
		holder.mGoodsName.setText(mData.optJSONObject(position).optString("goodsName"));
		// The quantity is shown after a "数量：" (quantity) label, unlike the edit row, which shows
		// the bare number.
		holder.mBuyNum.setText("数量："+mData.optJSONObject(position).optString("amount"));
		holder.mGoodsPrice.setText(mData.optJSONObject(position).optString("price"));
		return view;
	}
	
	private class ViewHolder {
		public CheckBox mCheck;
		public ImageView mIcon;
		public TextView mGoodsName;
		public TextView mBuyNum;
		public TextView mGoodsPrice;
		public View mEdit;
		public View mDel;
	}

}
