/*
 * Shows the goods of one order as list rows, each bound from a JSONObject in a JSONArray by the
 * keys goodsCover, goodsName, goodsAmount and price. The cover image is loaded asynchronously
 * through the shared Universal Image Loader instance, while the texts are set directly. Rows are
 * recycled: a ViewHolder kept in each row's tag avoids repeated view lookups, and setData replaces
 * the whole array.
 */
package com.drabenix.order;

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

public class OrderDetailAdapter extends BaseAdapter
{

    private Context mContext;
    private JSONArray mData;
    
    public OrderDetailAdapter(Context context, JSONArray data)
    {
        mContext = context;
        mData = data;
    }
    
    public void setData(JSONArray data)
    {
        mData = data;
        // Invalidating, rather than only notifying a change, tells attached list views to drop any
        // state tied to the old array.
        this.notifyDataSetInvalidated();
    }
    
    @Override
    public int getCount()
    {
        // mData must be non-null here, and the row count is the raw array length even if some
        // elements are not objects.
        return mData.length();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        ViewHolder holder;
        if(v == null)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.submit_order_item, null);
            holder = new ViewHolder();
            holder.mIcon = (ImageView)v.findViewById(R.id.submit_order_item_photo);
            holder.mGoodsName = (TextView)v.findViewById(R.id.submit_order_item_name);
            holder.mBuyNum = (TextView)v.findViewById(R.id.submit_order_item_num);
            holder.mPrice = (TextView)v.findViewById(R.id.submit_order_item_price);
            v.setTag(holder);
        }else
        {
            holder = (ViewHolder)v.getTag();
        }
        
        // RGB_565 uses two bytes per pixel with no alpha, and caching in memory and on disk lets
        // recycled rows show the cover again without refetching it.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.comm_loading)
        .showImageOnFail(R.drawable.comm_loading)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        Uri uri = Uri.parse("http://203.0.113.1/Interface/apppost");
        String photo_url = "http://" + uri.getHost() + "/" + mData.optJSONObject(position).optString("goodsCover");
        ImageLoader.getInstance().displayImage(photo_url, holder.mIcon, options);
        holder.mGoodsName.setText(mData.optJSONObject(position).optString("goodsName"));
        holder.mBuyNum.setText("数量：" + mData.optJSONObject(position).optString("goodsAmount"));
        holder.mPrice.setText(mData.optJSONObject(position).optString("price"));
        return v;
    }

    private class ViewHolder
    {
        public ImageView mIcon;
        public TextView mGoodsName;
        public TextView mBuyNum;
        public TextView mPrice;
    }
}
