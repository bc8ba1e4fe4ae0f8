/*
 * Binds order status entries to rows showing status, text and time, reusing rows through a holder
 * in the view tag. Each row also has two images, iv_top and iv_bottom, whose visibility depends on
 * the row's position in the list.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.OrderStatusListModel;

import java.util.List;

public class OderStatusListAdapter extends BaseAdapter {
	private List<OrderStatusListModel> list;
	private Context c;
	private LayoutInflater layoutInflater;

	public OderStatusListAdapter(Context c, List<OrderStatusListModel> list) {
		this.list = list;
		this.c = c;
		this.layoutInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.orderstatus_list_item, null);
			holder = new ViewHolder();
			holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_text=(TextView) convertView.findViewById(R.id.tv_text);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_top=(ImageView) convertView.findViewById(R.id.iv_top);
			holder.iv_bottom=(ImageView) convertView.findViewById(R.id.iv_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderStatusListModel info = list.get(position);
		holder.tv_time.setText(info.time);
		holder.tv_text.setText(info.text);
		holder.tv_status.setText(info.status);
		// Example with 3 entries: row 0 hides iv_top, row 2 hides iv_bottom, and row 1 shows both.
		// The position 0 test runs first, so a single-entry list shows iv_bottom. Every branch
		// sets both images, because rows are recycled.
		if(position==0){
			holder.iv_top.setVisibility(View.GONE);
			holder.iv_bottom.setVisibility(View.VISIBLE);
		}else if(position==list.size()-1){
			holder.iv_top.setVisibility(View.VISIBLE);
			holder.iv_bottom.setVisibility(View.GONE);
		}else{
			holder.iv_top.setVisibility(View.VISIBLE);
			holder.iv_bottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_status;
		TextView tv_text;
		TextView tv_time;
		ImageView iv_top;
		ImageView iv_bottom;

	}
}
