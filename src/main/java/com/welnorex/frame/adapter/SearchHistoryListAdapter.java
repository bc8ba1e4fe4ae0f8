/*
 * Shows saved search keywords, one text row per SearchHisModel, read directly from the caller's
 * list.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.SearchHisModel;

import java.util.List;

public class SearchHistoryListAdapter extends BaseAdapter {
	private List<SearchHisModel> list;
	private LayoutInflater layoutInflater;

	public SearchHistoryListAdapter(Context c, List<SearchHisModel> list) {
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
	 * No ViewHolder is used here. The keyword view is looked up on every bind, whether the row is
	 * new or recycled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_history_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_keyword)).setText(list.get(position).keyword);
		return convertView;
	}
}
