/*
 * Feeds a popup menu list from two parallel arrays: each row shows strings[i] as its label and
 * drawables[i] as its icon, and reuses inflated rows through a view holder kept in the view's tag.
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

public class PopupWindowListAdapter extends BaseAdapter {
	private String[] strings;
	private Context c;
	private LayoutInflater layoutInflater;
	private int[] drawables;

	/**
	 * drawables must be at least as long as strings, because the row count comes from strings
	 * alone and getView reads both arrays at the same position.
	 */
	public PopupWindowListAdapter(Context c, String[] strings, int[] drawables) {
		this.strings = strings;
		this.c = c;
		this.drawables = drawables;
		layoutInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder stored as the tag lets a recycled row skip the findViewById lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.popupwindow_list_item, null);
			holder = new ViewHolder();
			holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.im_label = (ImageView) convertView.findViewById(R.id.im_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_label.setText(strings[position]);
		holder.im_label.setImageResource(drawables[position]);
		return convertView;
	}

	private class ViewHolder {
		ImageView im_label;
		TextView tv_label;
	}
}
