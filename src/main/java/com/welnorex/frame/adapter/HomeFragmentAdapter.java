/*
 * Binds shop records to list rows showing name, star rating, logo, comment count, open status,
 * distance and a price line with minimum order and monthly sales. Rows are inflated once and
 * reused through a holder kept in the view tag. The logo is loaded through the xUtilsImageLoader
 * passed in.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.model.ShopModel;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.FlexibleRatingBar;
import com.welnorex.frame.widget.RoundAngleImageView;

import java.util.List;

public class HomeFragmentAdapter extends BaseAdapter {
	private List<ShopModel> list;
	private Context c;
	private LayoutInflater layoutInflater;
	private xUtilsImageLoader imageLoader;
	private String TAG = "HomeFragmentAdapter";

	

	public HomeFragmentAdapter(Context c, List<ShopModel> list,
			xUtilsImageLoader xUtilsImageLoader) {
		Log.i(TAG, TAG + ">>>>" + "HomeFragmentAdapter");
		this.list = list;
		this.c = c;
		this.imageLoader = xUtilsImageLoader;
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
		// Each call resets every field, because convertView may still carry a previous shop's
		// text, rating, colours and image.
		Log.i(TAG, TAG + ">>>>" + "getView");
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.home_fragment_list_item, null);
			holder = new ViewHolder();
			holder.flexibleRatingBar = (FlexibleRatingBar) convertView
					.findViewById(R.id.flexibleRatingBar);
			holder.tv_shopname = (TextView) convertView
					.findViewById(R.id.tv_shopname);
			holder.shopLogo = (RoundAngleImageView) convertView
					.findViewById(R.id.shopLogo);
			holder.tv_comment_num = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			holder.tv_is_work = (TextView) convertView
					.findViewById(R.id.tv_is_work);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_order_num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopModel info = list.get(position);
		holder.tv_shopname.setText(info.shop_name);
		// shop_score arrives as text. A shop with no score yet (null, empty or not a number) shows
		// no stars; the rating is set either way because rows are recycled.
		try {
			holder.flexibleRatingBar.setRating(Float.parseFloat(info.shop_score));
		} catch (RuntimeException e) {
			holder.flexibleRatingBar.setRating(0);
		}
		imageLoader.display(holder.shopLogo, info.logo);
		holder.tv_comment_num.setText("(" + info.comment_num + ")");
		// is_work 1 shows the open label on dark green; any other value shows the not-open label
		// on red. Both the text and the background are set, so a recycled row never keeps the
		// other state.
		if (info.is_work == 1) {
			holder.tv_is_work.setText("营业");
			holder.tv_is_work.setBackgroundResource(R.color.dark_green);
		} else {
			holder.tv_is_work.setText("未开张");
			holder.tv_is_work.setBackgroundResource(R.color.red);
		}
		// The distance is shown as given with km appended; for example, 1.2 becomes "1.2km".
		holder.tv_distance.setText(info.distance + "km");
		// The price line joins bid_price and order_num; for example, bid_price 20 and order_num 35
		// give "￥20元起送|月售35份".
		holder.tv_price.setText("￥" + info.bid_price + "元起送"+"|月售"+info.order_num+"份");
		return convertView;
	}

	private class ViewHolder {
		FlexibleRatingBar flexibleRatingBar;
		TextView tv_shopname;
		RoundAngleImageView shopLogo;
		TextView tv_comment_num;
		TextView tv_is_work;
		TextView tv_distance;
		TextView tv_order_num;
		TextView tv_price;
	}
}
