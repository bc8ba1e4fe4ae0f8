/*
 * Binds the caller's list of shop comments to rows showing avatar, user name, date, star rating
 * and text. The adapter reads the list by reference, so the caller edits it and then calls
 * notifyDataSetChanged. Avatars load through the image loader handed in, which the adapter only
 * uses.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.CommentModel;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.FlexibleRatingBar;
import com.welnorex.frame.widget.RoundAngleImageView;

import java.util.List;

/**
 * 店铺评论列表
 */
public class BusinessShopCommentFragmentAdapter extends BaseAdapter {
	private List<CommentModel> list;
	private LayoutInflater layoutInflater;
	/**
	 * Passed in by the owner, so every row shares one loader.
	 */
	private xUtilsImageLoader imageLoader;

	public BusinessShopCommentFragmentAdapter(Context c, List<CommentModel> list,
			xUtilsImageLoader imageLoader) {
		this.list = list;
		this.imageLoader = imageLoader;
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
	 * Rows are recycled. A new row is inflated and its views cached in a ViewHolder stored as the
	 * tag; a recycled row reuses that tag. Every field is rebound each time, so no values from the
	 * previous comment remain. The rating is the score total divided by three, so a total of 12
	 * shows four stars, and a null total shows zero.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.business_shop_comment_list_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.rb_score = (FlexibleRatingBar) convertView.findViewById(R.id.rb_score);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentModel info = list.get(position);
		imageLoader.display(holder.iv_icon, info.user_icon);
		holder.tv_user_name.setText(info.user_name);
		holder.tv_create_date.setText(info.create_date);
		// score_total 是三项 0-5 评分之和
		holder.rb_score.setRating(info.score_total == null ? 0 : info.score_total / 3);
		holder.tv_content.setText(info.content);
		return convertView;
	}

	private class ViewHolder {
		RoundAngleImageView iv_icon;
		TextView tv_user_name;
		TextView tv_create_date;
		FlexibleRatingBar rb_score;
		TextView tv_content;
	}
}
