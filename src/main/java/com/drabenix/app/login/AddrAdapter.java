/*
 * Turns a JSONArray of address objects into addr_item rows. Each row shows the name, phone, area
 * plus street, and a default marker. Edit stores the row's JSON under the global "data" key with
 * "type" "1", then opens AddAddressActivity. Delete and set-default clicks go to the owning
 * AddrActivity, which reads the row from the view id the adapter assigns here.
 */
package com.drabenix.app.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.app.util.IntentHelper;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddrAdapter extends BaseAdapter {
	private JSONArray mData;
	private AddrActivity mContext;
	public AddrAdapter(AddrActivity context, JSONArray data) {
		super();
		mContext = context;
		mData = data;
	}
	public void setData(JSONArray data) {
		// Replaces the whole list and invalidates it. AddrActivity passes an empty array here to
		// clear the rows while a reload runs.
		mData = data;
		notifyDataSetInvalidated();
	}
	@Override
	public int getCount() {
		return mData.length();
	}
	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an index out of range or a value that isn't an object, so
		// callers get null instead of an exception.
		return mData.optJSONObject(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder v_holder = null;
		if(convertView==null){
			// The holder keeps the looked-up child views in the row's tag, so a recycled row skips
			// findViewById.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.addr_item, null);
			v_holder =new ViewHolder();
			v_holder.mName=(TextView) convertView.findViewById(R.id.addr_item_name);
			v_holder.mPhone=(TextView) convertView.findViewById(R.id.addr_item_phone);
			v_holder.mDefaultAddr=(TextView) convertView.findViewById(R.id.addr_item_is_default);
			v_holder.mAddr=(TextView) convertView.findViewById(R.id.addr_item_default_addr);
			v_holder.mCheck=(ImageView) convertView.findViewById(R.id.addr_item_set_default_addr);
			v_holder.mEdit=convertView.findViewById(R.id.addr_item_edit);
			v_holder.mDel=convertView.findViewById(R.id.addr_item_del);
			convertView.setTag(v_holder);
		}else {
			v_holder =(ViewHolder) convertView.getTag();
		}
		
		// State "1" marks the default address: the label shows, the checked icon is used, and the
		// check button is disabled, so that address can't be made default again. Both branches set
		// all three views, because a recycled row may still show another row's state.
		String defaultAddr = mData.optJSONObject(position).optString("state");
		if ("1".equals(defaultAddr)) {
			v_holder.mDefaultAddr.setVisibility(View.VISIBLE);
			v_holder.mCheck.setImageResource(R.drawable.addr_checked);
			v_holder.mCheck.setEnabled(false);
		}else {
			v_holder.mDefaultAddr.setVisibility(View.GONE);
			v_holder.mCheck.setImageResource(R.drawable.addr_check);
			v_holder.mCheck.setEnabled(true);
					
		}
		v_holder.mName.setText(mData.optJSONObject(position).optString("name"));
		v_holder.mPhone.setText(mData.optJSONObject(position).optString("phone"));
		String addr = mData.optJSONObject(position).optString("area")+"  "+mData.optJSONObject(position).optString("address");
		v_holder.mAddr.setText(addr);
		// The listener is replaced on every bind, so it always captures the position this row now
		// shows.
		v_holder.mEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject data = mData.optJSONObject(position);
				GlobalDataHelper.getInstance().put("data", data.toString());
				GlobalDataHelper.getInstance().put("type", "1");
				IntentHelper
						.startIntent2Activity(mContext, AddAddressActivity.class);
			}
		});
		// 删除与设为默认的点击由 AddrActivity 按 id 区分处理
		v_holder.mDel.setOnClickListener(mContext);
		// setId replaces the ids set in the layout. Row 4, for example, gets delete id 4 and check
		// id 2004. The scheme needs fewer than 2000 rows, so the two id ranges stay apart.
		v_holder.mDel.setId(position);
		v_holder.mCheck.setOnClickListener(mContext);
		v_holder.mCheck.setId(position+2000);
		return convertView;
	}
	private class ViewHolder{
		public TextView mName;
		public TextView mPhone;
		public TextView mDefaultAddr;
		public TextView mAddr;
		public ImageView mCheck;
		public View mEdit;
		public View mDel;
	}
}
