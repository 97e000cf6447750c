/*
 * Shows shopping-cart entries as editable rows with a check box, cover image, name, quantity,
 * price and minus and add buttons, and sends every click to MainActivity. The id of each control
 * carries its row: the check box gets position plus 1000, minus gets plus 5000 and add gets plus
 * 10000, so the activity gets the position back by subtracting the offset. Here the check box
 * follows isSale rather than isCheck. The minus button is disabled while the amount is exactly
 * "1". setData replaces the array and invalidates the list.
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

public class GoodsCarEditAdapter extends BaseAdapter{
	private MainActivity mContext;
	private JSONArray mData;
	
	public GoodsCarEditAdapter(MainActivity context,JSONArray data){
		mContext = context;
		mData = data;
	}
	public void setData(JSONArray data){
		mData = data;
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		// One row per array element; an empty array shows no rows.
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
		// Only a newly inflated row looks up its child views; a recycled row reads them back from
		// the holder in its tag.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.goods_car_edit_item, null);
			holder = new ViewHolder();
			holder.mCheck = (CheckBox)view.findViewById(R.id.goods_car_edit_item_check);
			holder.mIcon = (ImageView)view.findViewById(R.id.goods_car_edit_item_photo);
			holder.mGoodsName = (TextView)view.findViewById(R.id.goods_car_edit_item_name);
			holder.mBuyNum = (TextView)view.findViewById(R.id.goods_car_edit_item_num);
			holder.mGoodsPrice = (TextView)view.findViewById(R.id.goods_car_edit_item_price);
			holder.mMinus = (ImageView)view.findViewById(R.id.goods_car_edit_item_minus);
			holder.mAdd = view.findViewById(R.id.goods_car_edit_item_add);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		// Only an isSale value of exactly "1" checks the box. Setting it on every bind resets a
		// recycled row.
		String isSale = mData.optJSONObject(position).optString("isSale");
		holder.mCheck.setChecked("1".equals(isSale));
		holder.mCheck.setOnClickListener(mContext);
		// Example: row 2 gets check id 1002, minus 5002 and add 10002. The check and minus ranges
		// first collide at 4000 rows, e.g. row 4000 check and row 0 minus both get 5000.
		holder.mCheck.setId(position+1000);
		
		holder.mMinus.setOnClickListener(mContext);
		holder.mMinus.setId(position+5000);
		
		holder.mAdd.setOnClickListener(mContext);
		holder.mAdd.setId(position+10000);
		
		String amout = mData.optJSONObject(position).optString("amount");
		// The amount is compared as text, so only "1" disables minus and shows comm_minus. "0",
		// "01" or a missing amount keep it enabled. Both branches set the image and the enabled
		// state, because a recycled row keeps the previous row's values.
		if("1".equals(amout)){
			holder.mMinus.setImageResource(R.drawable.comm_minus);
			holder.mMinus.setEnabled(false);
		}else{
			holder.mMinus.setImageResource(R.drawable.comm_minus_1);
			holder.mMinus.setEnabled(true);
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.comm_loading)
		.showImageOnFail(R.drawable.comm_loading)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		Uri uri = Uri.parse("http://203.0.113.10/Interface/apppost");
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+mData.optJSONObject(position).optString("goodsCover"), holder.mIcon, options);
		holder.mGoodsName.setText(mData.optJSONObject(position).optString("goodsName"));
		// The bare amount is shown, with no label.
		holder.mBuyNum.setText(mData.optJSONObject(position).optString("amount"));
		holder.mGoodsPrice.setText(mData.optJSONObject(position).optString("price"));
		return view;
	}
	
	/**
	 * Cached child views of one edit row, kept in the row's tag.
	 */
	public class ViewHolder {
		public CheckBox mCheck;
		public ImageView mIcon;
		public TextView mGoodsName;
		public TextView mBuyNum;
		public TextView mGoodsPrice;
		public ImageView mMinus;
		public View mAdd;
	}

}
