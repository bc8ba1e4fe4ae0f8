/*
 * Shows products grouped by category in an expandable list, with category names as group rows and
 * products as child rows. Products with is_rule 1 get a button that fetches their rule options
 * from the server and opens a rule-selection dialog. Other products get plus and minus controls
 * that change the product's number, save it through DbUtils and post a CartEven on the default
 * EventBus. The product objects in the passed list are changed in place, so the counts shown come
 * from the same objects that are saved.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.ProductApi;
import com.welnorex.frame.even.CartEven;
import com.welnorex.frame.fragment.ProductRuleDialogFragment;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.Product;
import com.welnorex.frame.model.ProductModel;
import com.welnorex.frame.model.ProductRuleModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.xUtilsImageLoader;
import com.welnorex.frame.widget.RoundAngleImageView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class BusinessProductFragmentAdapter extends BaseExpandableListAdapter {
	private List<ProductModel> list;
	private Context c;
	private LayoutInflater layoutInflater;
	private xUtilsImageLoader imageLoader;
	private String TAG = "BusinessProductFragmentAdapter";
	View[] convertView = null;
	private ApiClient apiClient;
	private ProductApi api;
	/**
	 * Holds the rule list from the latest get_rule response that had a non-empty result; each such
	 * fetch overwrites it.
	 */
	private List<ProductRuleModel> models;
	private FragmentManager fragmentManager;
	private DbUtils dbUtils;

	public BusinessProductFragmentAdapter(Context c,
			List<ProductModel> list, List<Product> cartList, xUtilsImageLoader imageLoader,
			FragmentManager fragmentManager, DbUtils dbUtils) {
		Log.i(TAG, TAG + ">>>>>" + "BusinessProductFragmentAdapter");
		this.list = list;
		this.c = c;
		this.imageLoader = imageLoader;
		this.layoutInflater = LayoutInflater.from(c);
		this.fragmentManager = fragmentManager;
		this.dbUtils = dbUtils;
	}

	/**
	 * Sends a get_rule request for the product's id. The loading dialog opens in onStart and is
	 * closed in each of the other callbacks. A non-empty result is stored and passed, with the
	 * product and DbUtils, to a new ProductRuleDialogFragment; otherwise the server's error_msg is
	 * toasted. The method returns whatever the models field holds when apiClient.api returns.
	 */
	private List<ProductRuleModel> getRule(final Product info) {
		Log.i(TAG, TAG + ">>>>>" + "getRule");
		api = new ProductApi();
		api.act = "get_rule";
		api.pid = info.product_id;
		apiClient = new ApiClient(c);
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(c, "数据加载中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				// A blank response does nothing beyond closing the loading dialog.
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic type, so Gson can build the list of
					// ProductRuleModel nested inside BaseModel.
					Type type = new TypeToken<BaseModel<List<ProductRuleModel>>>() {
					}.getType();
					BaseModel<List<ProductRuleModel>> base = gson.fromJson(
							jsonStr, type);
					if (base.result != null && base.result.size() > 0) {
						models = base.result;
						ProductRuleDialogFragment ruleDialogFragment = new ProductRuleDialogFragment(
								models, info, dbUtils);
						ruleDialogFragment.show(fragmentManager, null);
					} else {
						ToastUtils.showShortToast(c, base.error_msg);
					}
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(c, error);
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);
		return models;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the category's own product list.
		return list.get(groupPosition).product.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return list.get(groupPosition).product.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.business_product_list_father_item, null);
			holder = new ViewHolder();
			holder.tv_shopname = (TextView) convertView
					.findViewById(R.id.tv_shopname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_shopname.setText(list.get(groupPosition).category_name);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows may be recycled, so both branches below set the visibility of the number controls
		// and the rule button explicitly.
		Log.i(TAG, TAG + ">>>>>" + "getChildView");
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.business_product_list_item, null);
			holder = new ViewHolder();
			holder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.addmun = (TextView) convertView.findViewById(R.id.addmun);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.reducemun = (TextView) convertView
					.findViewById(R.id.reducemun);
			holder.iv_productlogo = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_productlogo);
			holder.btn_rule = (Button) convertView.findViewById(R.id.btn_rule);
			holder.ll_num = (LinearLayout) convertView.findViewById(R.id.ll_num);
			holder.tv_product_unit = (TextView) convertView  .findViewById(R.id.tv_product_unit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Product info = list.get(groupPosition).product.get(childPosition);
		holder.tv_product_name.setText(info.product_name);
		holder.tv_price.setText("￥" + info.product_price);
		holder.tv_product_unit.setText("/"+info.product_unit);
		imageLoader.display(holder.iv_productlogo, info.product_img);
		if (info.is_rule == 1) {
			// Rule products are ordered through the dialog, so the direct number controls are
			// hidden.
			holder.ll_num.setVisibility(View.GONE);
			holder.btn_rule.setVisibility(View.VISIBLE);
			holder.btn_rule.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getRule(info);
				}
			});
		} else {
			holder.ll_num.setVisibility(View.VISIBLE);
			holder.btn_rule.setVisibility(View.GONE);
			// A count of zero hides both the number and the minus button, leaving only the plus
			// control.
			if (info.number > 0) {
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.tv_num.setText(info.number + "");
				holder.reducemun.setVisibility(View.VISIBLE);
			} else {
				holder.tv_num.setVisibility(View.GONE);
				holder.reducemun.setVisibility(View.GONE);
			}
			// 增减商品数量
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.addmun:
						// Example: a product at 0 becomes 1, its ruleId is set to "0", it is
						// saved, and the count and minus button appear.
						info.number = info.number + 1;
						info.ruleId = "0";
						try {
							dbUtils.saveOrUpdate(info);
						} catch (Exception e) {
						}
						holder.tv_num.setVisibility(View.VISIBLE);
						holder.tv_num.setText(info.number + "");
						holder.reducemun.setVisibility(View.VISIBLE);
						// Signals EventBus subscribers that the cart changed.
						EventBus.getDefault().post(new CartEven());
						break;
					case R.id.reducemun:
						// Example: a product at 1 drops to 0, is saved, and the count and minus
						// button are hidden again.
						info.number = info.number - 1;
						holder.tv_num.setText(info.number + "");
						try {
							dbUtils.saveOrUpdate(info);
						} catch (Exception e) {
						}
						if(info.number<1){
							holder.tv_num.setVisibility(View.GONE);
							holder.reducemun.setVisibility(View.GONE);
						}
						EventBus.getDefault().post(new CartEven());
						break;
					}
				}
			};
			holder.addmun.setOnClickListener(listener);
			holder.reducemun.setOnClickListener(listener);

		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so taps are handled only by the buttons inside each row.
		return false;
	}

	/**
	 * Shared by group and child rows; group rows fill only tv_shopname, and child rows fill the
	 * rest.
	 */
	private class ViewHolder {
		TextView tv_shopname;
		RoundAngleImageView iv_productlogo;
		TextView tv_product_name;
		TextView tv_price;
		TextView addmun;
		TextView tv_num;
		TextView reducemun;
		Button btn_rule;
		LinearLayout ll_num;
		public TextView tv_product_unit;
	}
}
