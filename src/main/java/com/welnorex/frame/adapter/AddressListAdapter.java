/*
 * Binds a list of address records to list rows, inflating the row layout once and reusing it
 * through a holder stored as the view's tag. Each row shows the address, a contact line built from
 * the consignee and mobile, and a default tag that appears only when address_default is 1.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.AddressListModel;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private Context context;
	private List<AddressListModel> list;
	private LayoutInflater layoutInflater;

	public AddressListAdapter(Context context, List<AddressListModel> list) {
		this.list = list;
		this.context = context;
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
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.tv_addressname = (TextView) convertView
					.findViewById(R.id.tv_addressname);
			holder.tv_conisgnee = (TextView) convertView
					.findViewById(R.id.tv_conisgnee);
			holder.tv_default_tag = (TextView) convertView
					.findViewById(R.id.tv_default_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressListModel info = list.get(position);

		holder.tv_addressname.setText(info.address);
		holder.tv_conisgnee.setText("联系人：" + info.conisgnee + "("
				+ info.mobile + ")");
		// Only the value 1 marks the default address; any other value hides the tag.
		if (info.address_default == 1) {
			holder.tv_default_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_default_tag.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_addressname;
		TextView tv_conisgnee;
		TextView tv_default_tag;
	}
}
