/*
 * Lists the cart items on the order submission page as rows of product name, spec description,
 * quantity and unit price. The caller's list is read directly and no input is handled, so the rows
 * are display only. Recycling uses a ViewHolder stored in each row's tag.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.CartModel;

import java.util.List;

/**
 * 提交订单页的商品列表
 */
public class SumbitOrderProductAdapter extends BaseAdapter {
	private List<CartModel> list;
	private LayoutInflater layoutInflater;

	public SumbitOrderProductAdapter(Context c, List<CartModel> list) {
		this.list = list;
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

	/**
	 * A new row is inflated and its four views cached once; a recycled row reuses the cached
	 * holder. All four fields are rebound for the current position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.sumbit_order_product_item, null);
			holder = new ViewHolder();
			holder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tv_rule_desc = (TextView) convertView
					.findViewById(R.id.tv_rule_desc);
			holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CartModel info = list.get(position);
		holder.tv_product_name.setText(info.product_name);
		holder.tv_rule_desc.setText(info.product_rule_desc);
		// Quantity gets an "x" prefix and price a "￥" prefix, so nums 2 and price 12.5 show "x2"
		// and "￥12.5".
		holder.tv_nums.setText("x" + info.nums);
		holder.tv_price.setText("￥" + info.product_price);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_product_name;
		TextView tv_rule_desc;
		TextView tv_nums;
		TextView tv_price;
	}
}
