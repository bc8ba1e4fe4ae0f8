/*
 * Shows one row per order with shop logo, name, status text, goods lines and total. The row also
 * holds pay and comment buttons that appear only in certain states. Each bind rebuilds the goods
 * lines and re-attaches click listeners for the order now shown. The static status and goods-row
 * helpers are public so other screens can render the same way.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.activity.AddCommentActivity;
import com.welnorex.frame.activity.OrderDetailActivity;
import com.welnorex.frame.fragment.PasswordInputFragment;
import com.welnorex.frame.model.OrderListModel;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.RoundAngleImageView;

import java.util.List;

/**
 * 订单列表：店铺、状态、商品、合计，待付款可付款，未评价可评价，点击行打开订单详情
 */
public class OrderListAdapter extends BaseAdapter {
	private List<OrderListModel> list;
	/**
	 * Used to start the comment and detail activities from click handlers.
	 */
	private Context c;
	private LayoutInflater layoutInflater;
	private xUtilsImageLoader imageLoader;
	/**
	 * Needed to show the payment password fragment from a row button.
	 */
	private FragmentManager fragmentManager;

	public OrderListAdapter(Context c, List<OrderListModel> list,
			xUtilsImageLoader imageLoader, FragmentManager fragmentManager) {
		this.list = list;
		this.c = c;
		this.imageLoader = imageLoader;
		this.fragmentManager = fragmentManager;
		this.layoutInflater = LayoutInflater.from(c);
	}

	/**
	 * 订单状态码对应的文字（见 OrderDetailModel.order_status）
	 */
	public static String getStatusText(String status) {
		// Codes are compared as strings, so a null code, an unknown code or a value such as "10"
		// returns empty text.
		if ("1".equals(status)) {
			return "待确定";
		} else if ("2".equals(status)) {
			return "已确定";
		} else if ("3".equals(status)) {
			return "已下单";
		} else if ("4".equals(status)) {
			return "已送达";
		} else if ("5".equals(status)) {
			return "已完成";
		} else if ("6".equals(status)) {
			return "申请退单";
		} else if ("7".equals(status)) {
			return "申请退单（被商家拒绝）";
		} else if ("8".equals(status)) {
			return "申请退单（通过）";
		} else if ("9".equals(status)) {
			return "已取消";
		}
		return "";
	}

	/**
	 * 商品行加入 ll_goods，每行 order_goods_item
	 */
	public static void addGoodsRow(LayoutInflater inflater, LinearLayout ll_goods,
			String name, String ruleDesc, Integer nums, Double price) {
		// Inflating with the parent but attachToRoot false gives the row ll_goods' layout params,
		// and addView attaches it exactly once. For example, nums 2 and price 9.5 show "x2" and
		// "￥9.5".
		View row = inflater.inflate(R.layout.order_goods_item, ll_goods, false);
		((TextView) row.findViewById(R.id.tv_goods_name)).setText(name);
		((TextView) row.findViewById(R.id.tv_goods_rule)).setText(ruleDesc);
		((TextView) row.findViewById(R.id.tv_goods_nums)).setText("x" + nums);
		((TextView) row.findViewById(R.id.tv_goods_price)).setText("￥" + price);
		ll_goods.addView(row);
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
	 * Uses the same ViewHolder recycling as the other list adapters. Every view, visibility and
	 * listener is set again on each call, because a recycled row may have shown a different order.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.shop_logo = (RoundAngleImageView) convertView
					.findViewById(R.id.shop_logo);
			holder.tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.ll_goods = (LinearLayout) convertView
					.findViewById(R.id.ll_goods);
			holder.tv_total = (TextView) convertView
					.findViewById(R.id.tv_total);
			holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			holder.btn_comment = (Button) convertView
					.findViewById(R.id.btn_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture the order of this bind.
		final OrderListModel info = list.get(position);
		imageLoader.display(holder.shop_logo, info.shop_logo);
		holder.tv_shop_name.setText(info.shop_name);
		holder.tv_status.setText(getStatusText(info.order_status));
		// Recycled rows keep old goods rows, so they are cleared first.
		holder.ll_goods.removeAllViews();
		// A null goods list leaves the goods area empty after the clear above.
		if (info.goods_list != null) {
			for (OrderListModel.Goods goods : info.goods_list) {
				addGoodsRow(layoutInflater, holder.ll_goods,
						goods.product_name, goods.product_rule_desc,
						goods.nums, goods.product_price);
			}
		}
		// For nums 3 and all_price 45.0 this reads "共3件 合计￥45.0".
		holder.tv_total.setText("共" + info.nums + "件 合计￥" + info.all_price);
		// Online-payment orders stay at status "1" until paid.
		if ("1".equals(info.order_status)) {
			holder.btn_pay.setVisibility(View.VISIBLE);
		} else {
			holder.btn_pay.setVisibility(View.GONE);
		}
		// The comment button shows only when is_discuss is exactly 0; null or any other value
		// hides it.
		if (info.is_discuss != null && info.is_discuss == 0) {
			holder.btn_comment.setVisibility(View.VISIBLE);
		} else {
			holder.btn_comment.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind, so a recycled row's buttons act on the order it
		// currently shows, not the one it showed before.
		holder.btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the order total, order id, shop id and the uid of the user from
				// UserInfoUtils.getUserInfo() to the password fragment, which is shown through the
				// stored fragment manager.
				new PasswordInputFragment(info.all_price, info.id,
						info.shop_id, UserInfoUtils.getUserInfo().uid).show(
						fragmentManager, null);
			}
		});
		holder.btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, AddCommentActivity.class);
				// intValue unboxes the ids, so the user uid, order id and shop id must be
				// non-null. The receiving activity gets them as int extras under "uid", "oid" and
				// "shopid".
				intent.putExtra("uid", UserInfoUtils.getUserInfo().uid.intValue());
				intent.putExtra("oid", info.id.intValue());
				intent.putExtra("shopid", info.shop_id.intValue());
				intent.putExtra("logo", info.shop_logo);
				c.startActivity(intent);
			}
		});
		// Tapping the row outside its two buttons opens the order detail, with the order id as an
		// int extra "oid".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, OrderDetailActivity.class);
				intent.putExtra("oid", info.id.intValue());
				c.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RoundAngleImageView shop_logo;
		TextView tv_shop_name;
		TextView tv_status;
		LinearLayout ll_goods;
		TextView tv_total;
		Button btn_pay;
		Button btn_comment;
	}
}
