/*
 * Backs the cart popup's list: each row shows a product's name, price and count, and its minus and
 * plus buttons change that product's number field in place, save it through DbUtils.saveOrUpdate
 * and post a CartEven so other listeners can react. The adapter works on the caller's own list, so
 * a product whose count reaches zero is also removed from that list before the rows are redrawn.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.welnorex.frame.R;
import com.welnorex.frame.even.CartEven;
import com.welnorex.frame.model.Product;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PopupWindowCartListAdapter extends BaseAdapter {
	private List<Product> list;
	private Context c;
	private LayoutInflater layoutInflater;
	private DbUtils dbUtils;
	public PopupWindowCartListAdapter(Context c, List<Product> list,DbUtils dbUtils) {
		// The list is kept by reference, not copied, so removals made by the minus button change
		// the caller's list too.
		this.list = list;
		this.c = c;
		this.dbUtils=dbUtils;
		layoutInflater = LayoutInflater.from(c);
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

	/**
	 * A new click listener is built on every call, so the buttons of a recycled row always act on
	 * the product now at this position, not the one the row first showed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.popupwindow_cart_list_item, null);
			holder = new ViewHolder();
			holder.reducemun = (TextView) convertView.findViewById(R.id.reducemun);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.addmun = (TextView) convertView.findViewById(R.id.addmun);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Product info = list.get(position);
		holder.tv_product_name.setText(info.product_name);
		holder.tv_price.setText("￥"+info.product_price);
		holder.tv_num.setText(info.number+"");
		final ViewHolder finalHolder= holder;
		View.OnClickListener myOnClickListener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.reducemun:
					info.number = info.number - 1;
					try {
						dbUtils.saveOrUpdate(info);
					} catch (Exception e) {
					}
					finalHolder.tv_num.setText(info.number + "");
					EventBus.getDefault().post(new CartEven(666, info));
					// Going from 1 to 0 saves and posts the zero count first, then drops the
					// product and redraws the list; a count already below zero is removed the same
					// way.
					if(info.number<=0){
						list.remove(info);
						notifyDataSetChanged();
					}
					break;

				case R.id.addmun:
					info.number = info.number + 1;
					try {
						dbUtils.saveOrUpdate(info);
					} catch (Exception e) {
					}
					finalHolder.tv_num.setText(info.number + "");
					EventBus.getDefault().post(new CartEven(666, info));
					
					break;

				default:
					break;
				}
			}
		};
		holder.addmun.setOnClickListener(myOnClickListener);
		holder.reducemun.setOnClickListener(myOnClickListener);
		
		return convertView;
	}

	private class ViewHolder {
		TextView reducemun;
		TextView tv_num;
		TextView addmun;
		TextView tv_price;
		TextView tv_product_name;
	}
	
}
