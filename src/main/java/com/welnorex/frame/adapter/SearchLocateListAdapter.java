/*
 * Lists map search suggestions from the Baidu map SDK as rows of suggestion key and district. It
 * keeps the caller's list by reference, so after the list is replaced or refilled the caller must
 * notify the adapter. Rows are recycled through a ViewHolder tag, and both fields are rebound on
 * every call.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.welnorex.frame.R;

import java.util.List;

/**
 * 地址建议/历史列表，getItem 返回 SuggestionInfo
 */
public class SearchLocateListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; the caller owns and updates it.
	 */
	private List<SuggestionResult.SuggestionInfo> list;
	private LayoutInflater layoutInflater;

	public SearchLocateListAdapter(Context c, List<SuggestionResult.SuggestionInfo> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_locate_list_item, null);
			holder = new ViewHolder();
			holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			holder.tv_district = (TextView) convertView.findViewById(R.id.tv_district);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The key and district come straight from the SDK object, with no formatting applied.
		SuggestionResult.SuggestionInfo info = list.get(position);
		holder.tv_key.setText(info.key);
		holder.tv_district.setText(info.district);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_key;
		TextView tv_district;
	}
}
