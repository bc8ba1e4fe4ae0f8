/*
 * Shop page with three tabs (products, comments, shop details) for the shop in the "shopid" extra,
 * titled with "shop_name". The three fragments are added once into fl_content under the tags
 * product, comment and detail, and after that are only shown or hidden. onCheckedChanged picks the
 * visible one and shows the category list only with the product tab. setList fills that list from
 * a product list, and a tap on a category passes its row position to the product fragment's
 * scorll. The fav button adds the shop to favourites through FavApi, or opens LoginActivity when
 * no user is logged in.
 */
package com.welnorex.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.FavApi;
import com.welnorex.frame.fragment.BusinessCommentFragment;
import com.welnorex.frame.fragment.BusinessDetailFragment;
import com.welnorex.frame.fragment.BusinessProductFragment;
import com.welnorex.frame.model.ProductModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺页面：商品 / 评价 / 商家，extra "shopid"、"shop_name"
 */
public class ShopDetailActivity extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.tv_fav)
	private TextView tv_fav;
	@ViewInject(R.id.rg_tab)
	private RadioGroup rg_tab;
	@ViewInject(R.id.lv_category)
	private ListView lv_category;

	/**
	 * The product tab; it also receives category taps and decides what the back key does.
	 */
	public BusinessProductFragment businessProductFragment;
	private BusinessCommentFragment businessCommentFragment;
	private BusinessDetailFragment businessDetailFragment;
	/**
	 * Shop id from the intent, 0 when missing. It goes into each fragment's arguments and is the
	 * favourite's value.
	 */
	private int shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_activity);
		ViewUtils.inject(this);
		shopid = getIntent().getIntExtra("shopid", 0);
		tv_tittle.setText(getIntent().getStringExtra("shop_name"));
		ibtn_back.setOnClickListener(this);
		tv_fav.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the manager has already restored the tagged fragments, so they are
		// looked up by tag; building them again would leave duplicates in fl_content.
		if (savedInstanceState != null) {
			// 重建时系统已恢复三个分页，取回它们
			businessProductFragment = (BusinessProductFragment) fm.findFragmentByTag("product");
			businessCommentFragment = (BusinessCommentFragment) fm.findFragmentByTag("comment");
			businessDetailFragment = (BusinessDetailFragment) fm.findFragmentByTag("detail");
		} else {
			// One bundle is shared by all three fragments as their arguments.
			Bundle bundle = new Bundle();
			bundle.putInt("shopid", shopid);
			businessProductFragment = new BusinessProductFragment();
			businessProductFragment.setArguments(bundle);
			businessCommentFragment = new BusinessCommentFragment();
			businessCommentFragment.setArguments(bundle);
			businessDetailFragment = new BusinessDetailFragment();
			businessDetailFragment.setArguments(bundle);
			// All three fragments sit in the same container, and comment and detail are hidden, so
			// only products show at first.
			fm.beginTransaction()
					.add(R.id.fl_content, businessProductFragment, "product")
					.add(R.id.fl_content, businessCommentFragment, "comment")
					.add(R.id.fl_content, businessDetailFragment, "detail")
					.hide(businessCommentFragment).hide(businessDetailFragment).commit();
		}

		lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is passed straight through, so row i of the category list
				// stands for entry i of the list given to setList.
				businessProductFragment.scorll(position);
			}
		});
		rg_tab.setOnCheckedChangeListener(this);
	}

	/**
	 * 商品分类列表
	 */
	public void setList(List<ProductModel> list) {
		// Row i shows list.get(i).category_name, so positions line up with the list passed in; an
		// empty list gives an empty category list.
		List<String> names = new ArrayList<String>();
		for (ProductModel model : list) {
			names.add(model.category_name);
		}
		lv_category.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than rb_comment or rb_detail shows the product page.
		Fragment show = businessProductFragment;
		if (checkedId == R.id.rb_comment) {
			show = businessCommentFragment;
		} else if (checkedId == R.id.rb_detail) {
			show = businessDetailFragment;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Showing the chosen page and hiding the other two in one transaction leaves exactly one
		// page visible after commit.
		for (Fragment f : new Fragment[] { businessProductFragment,
				businessCommentFragment, businessDetailFragment }) {
			if (f == show) {
				ft.show(f);
			} else {
				ft.hide(f);
			}
		}
		ft.commit();
		// The category column is visible only on the product tab and is removed from the layout
		// otherwise.
		lv_category.setVisibility(show == businessProductFragment ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after the RadioGroup's checked state has been restored, so the id read next is the
		// restored tab.
		super.onRestoreInstanceState(savedInstanceState);
		// 分页的隐藏状态不随重建保存：按恢复后选中的标签重新显示
		onCheckedChanged(rg_tab, rg_tab.getCheckedRadioButtonId());
	}

	@Override
	public void onBackPressed() {
		// 购物车列表展开时先收起
		if (businessProductFragment.getShowStatus()) {
			// While the product fragment reports its status as shown, back is handed to its
			// handler as message 2 and the activity stays open.
			businessProductFragment.handler.sendEmptyMessage(2);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.tv_fav:
			// Favouriting requires a login; otherwise the login screen opens, and the tap is not
			// retried afterwards.
			if (UserInfoUtils.isLogin()) {
				addFav();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		}
	}

	private void addFav() {
		FavApi api = new FavApi();
		api.act = "add";
		api.uid = UserInfoUtils.getUserInfo().uid;
		// The favourite request is sent with type 1 and the shop id as val.
		api.type = 1;
		api.val = shopid;
		new ApiClient(this).api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(ShopDetailActivity.this, "收藏中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						// The server's error_msg is shown without checking any success field, so
						// it is the message seen for both outcomes.
						ToastUtils.showShortToast(ShopDetailActivity.this,
								jsonObject.optString("error_msg"));
					} catch (Exception e) {
						LogUtil.ErrorLog(e);
					}
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(ShopDetailActivity.this, error);
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);
	}
}
