/*
 * Binds trade records to rows of type label, time and signed amount. The label comes from a fixed
 * table indexed by the record's numeric trade type, and the sign depends on which amount field is
 * positive.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.DealListModel;

import java.util.List;

/**
 * 交易记录列表: time, trade type and the signed amount of each record.
 */
public class DealListAdapter extends BaseAdapter {
	/**
	 * Labels in index order: trade_type 0 picks the first entry and 9 the last. The ten entries
	 * fix the valid range as 0 to 9.
	 */
	private static final String[] TYPES = { "订单", "充值", "提现", "转账", "扩容", "提成",
			"收款", "退款", "奖励金转增", "退货款" };

	private List<DealListModel> list;
	private LayoutInflater layoutInflater;

	public DealListAdapter(Context context, List<DealListModel> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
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
		// A recycled row reuses the ViewHolder in its tag, and all three fields below are rebound
		// each time.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.deal_list_item, null);
			holder = new ViewHolder();
			holder.tv_trade_type = (TextView) convertView.findViewById(R.id.tv_trade_type);
			holder.tv_trade_time = (TextView) convertView.findViewById(R.id.tv_trade_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DealListModel info = list.get(position);

		Integer t = info.trade_type;
		// A null or out-of-range type, such as 10 or -1, shows empty text instead of throwing.
		holder.tv_trade_type.setText(t != null && t >= 0 && t < TYPES.length ? TYPES[t] : "");
		holder.tv_trade_time.setText(info.trade_time);
		// A positive incoming amount is shown with a plus sign, so 20.0 gives "+20.0". Otherwise
		// the outgoing amount is shown with a minus, so an in_amount of 0 with out_amount 5.0
		// gives "-5.0".
		if (info.in_amount != null && info.in_amount > 0) {
			holder.tv_amount.setText("+" + info.in_amount);
		} else {
			holder.tv_amount.setText("-" + info.out_amount);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_trade_type;
		TextView tv_trade_time;
		TextView tv_amount;
	}
}
