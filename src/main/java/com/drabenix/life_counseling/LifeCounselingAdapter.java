/*
 * Shows a JSON array of counseling items as list rows, each with an icon, title, date and message.
 * Rows reuse a ViewHolder stored in the view tag. Every bind sets all four views, so recycled rows
 * show nothing left over from before. The date goes through TimeHelper.formatStamp and falls back
 * to an empty string when parsing fails. setData swaps in a new array and invalidates the list.
 */
package com.drabenix.life_counseling;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.app.util.TimeHelper;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;

import org.json.JSONArray;

public class LifeCounselingAdapter extends BaseAdapter{

	private Context mContext;
	private JSONArray mData ;
	public LifeCounselingAdapter(Context context,JSONArray data){
		mContext = context;
		mData = data;
	}
	
	public void setData(JSONArray data) {
		this.mData = data;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// Row count is the array length; an empty array shows no rows.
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
		// Child views are looked up once per inflated row; recycled rows take them from the tag.
		if(view==null){
			view = LayoutInflater.from(mContext).inflate(R.layout.life_counseling_listview_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView)view.findViewById(R.id.life_counseling_item_icon);
			holder.mName = (TextView)view.findViewById(R.id.life_counseling_item_name);
			holder.mDate = (TextView)view.findViewById(R.id.life_counseling_item_date);
			holder.mContent = (TextView)view.findViewById(R.id.life_counseling_item_content);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		// The title comes from the item's goodsName key; a missing key shows an empty string.
		holder.mName.setText(mData.optJSONObject(position).optString("goodsName"));
		try {
			// Mode 3 is passed to TimeHelper as given. On ParseException the date is left empty,
			// not the recycled row's.
			holder.mDate.setText(TimeHelper.formatStamp(mData.optJSONObject(position).optString("date"), 3));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.mDate.setText("");
		}
		holder.mContent.setText(mData.optJSONObject(position).optString("msg"));
		// Shows comm_loading while loading and on failure, and caches in memory and on disk.
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.comm_loading)
		.showImageOnFail(R.drawable.comm_loading)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		Uri uri = Uri.parse("http://203.0.113.10/Interface/apppost");
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+mData.optJSONObject(position).optString("goodsCover"), holder.mIcon, options);
		return view;
	}
	
	private class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mDate;
		public TextView mContent;
	}
}
