/*
 * Dialog for choosing a product's rule options and quantity before the product is saved to the
 * cart. The rule groups are listed through PopRadioAdapter. Each RuleEven received while the view
 * exists makes updatePrice recompute the unit price, the comma-joined rule ids and checkedCount
 * from the checked values. The plus and minus buttons change product.number only once checkedCount
 * is at least the number of groups. The define button saves the product with dbUtils and posts
 * CartEven before dismissing.
 */
package com.welnorex.frame.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.PopRadioAdapter;
import com.welnorex.frame.even.CartEven;
import com.welnorex.frame.even.RuleEven;
import com.welnorex.frame.model.Product;
import com.welnorex.frame.model.ProductRuleModel;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.widget.MultiLineRadioGroup;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品规格选择DialogFragment
 */
public class ProductRuleDialogFragment extends DialogFragment implements
		View.OnClickListener {

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.btn_cancel)
	public Button btn_cancel;
	@ViewInject(R.id.reducemun)
	private TextView reducemun;
	@ViewInject(R.id.addmun)
	private TextView addmun;
	@ViewInject(R.id.btn_define)
	private Button btn_define;
	private PopRadioAdapter adapter;
	/**
	 * One decimal place; for example 12.5 × 2 = 25.0 shows as "25.0".
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	@ViewInject(R.id.lv_rule_group)
	private ListView lv_rule_group;
	@ViewInject(R.id.rg_rule)
	private MultiLineRadioGroup multiLineRadioGroup;
	private List<ProductRuleModel> list;
	private String rule_id;
	private Product product;
	private Double[] rulePrice;
	/**
	 * Number of checked rule values, not groups; reset in onCreateView and rebuilt on each
	 * updatePrice.
	 */
	private int checkedCount = 0;
	/**
	 * The instance passed to the constructor, or one created in onCreate when the dialog was
	 * re-created without it.
	 */
	private DbUtils dbUtils;

	/**
	 * For the system's re-creation of the dialog: onCreate takes the rules and the product back
	 * from the arguments and opens the cart's database again.
	 */
	public ProductRuleDialogFragment() {
	}

	/**
	 * The product passed in is changed in place (number, product_price, ruleId), and that same
	 * object is saved to the cart. The rules and the product are kept in the arguments too.
	 */
	public ProductRuleDialogFragment(List<ProductRuleModel> list,
			Product product, DbUtils dbUtils) {
		this.list = list;
		this.product = product;
		this.dbUtils = dbUtils;
		Bundle args = new Bundle();
		args.putSerializable("list", (Serializable) list);
		args.putSerializable("product", product);
		setArguments(args);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = (List<ProductRuleModel>) getArguments().getSerializable("list");
		product = (Product) getArguments().getSerializable("product");
		// A new DbUtils is created only when none was passed in, as with the empty constructor.
		if (dbUtils == null) {
			dbUtils = DbUtils.create(getActivity());
		}
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popupwindow_rule, container);
		ViewUtils.inject(this, view);
		EventBus.getDefault().register(this);
		btn_cancel.setOnClickListener(this);
		addmun.setOnClickListener(this);
		reducemun.setOnClickListener(this);
		btn_define.setOnClickListener(this);
		// Every value is unchecked by initRgView just after this, so the count starts from zero.
		checkedCount = 0;
		initRgView();
		return view;
	}

	/**
	 * 初始化RadioGroup数据
	 */
	private void initRgView() {
		if (product != null) {
			tv_name.setText(product.product_name);
			// The price line starts at old_price; for a product already in the cart it is replaced
			// by product_price × number, for example 12.5 × 2 showing "￥25.0".
			tv_price.setText("￥" + product.old_price);
			if (product.number>0) {
				tv_num.setVisibility(View.VISIBLE);
				reducemun.setVisibility(View.VISIBLE);
				tv_num.setText(product.number+"");
				tv_price.setText("￥" + df.format(product.product_price * product.number));
			}
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				List<String> strings = new ArrayList<String>();
				// Collects each value's rule_name into rulegroup, the labels the adapter shows for
				// that group.
				for (int j = 0; j < list.get(i).value.size(); j++) {
					// Every choice is unchecked on open, so earlier selections do not count
					// towards checkedCount.
					list.get(i).value.get(j).isCheck = false;
					strings.add(list.get(i).value.get(j).rule_name);
				}
				list.get(i).rulegroup = strings;
			}

			adapter = new PopRadioAdapter(getActivity(), list);
			lv_rule_group.setAdapter(adapter);
		}
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#E0222222")));
		super.onActivityCreated(arg0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reducemun:
			// Quantity changes are refused until enough rule values are checked, because
			// product_price is only meaningful after updatePrice.
			if (checkedCount < list.size()) {
				ToastUtils.showShortToast(getActivity(), "请选择规格");
			} else {
				product.number = product.number - 1;
				tv_num.setText(product.number + "");
				tv_price.setText("￥" + df.format(product.product_price* product.number));
				// Going from 1 to 0 hides the count and the minus button and shows the unit price
				// unformatted, so number cannot be lowered below 0 from the UI.
				if (product.number < 1) {
					tv_num.setVisibility(View.GONE);
					reducemun.setVisibility(View.GONE);
					tv_price.setText("￥" + product.product_price);
				}
			}
			break;
		case R.id.addmun:
			if (checkedCount < list.size()) {
				ToastUtils.showShortToast(getActivity(), "请选择规格");
			} else {
				product.number = product.number + 1;
				tv_num.setText(product.number + "");
				tv_price.setText("￥" + df.format(product.product_price* product.number));
				tv_num.setVisibility(View.VISIBLE);
				reducemun.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_define:
			// The product is saved before the dialog closes, with whatever number and ruleId it
			// holds now.
			addCart();
			dismiss();
			break;
		}
	}

	protected void updatePrice() {
		// The base is old_price, and each checked value's rule_value is added to it. For example,
		// 10.0 with checked values 2.0 and 1.5 gives product_price 13.5 and, for rule ids 7 and 9,
		// ruleId "7,9". With nothing checked, product_price keeps its old value and ruleId stays
		// empty.
		Double price = product.old_price;
		product.ruleId = "";
		// null marks that no id has been added yet, so the first checked id starts the string
		// without a comma.
		String rule = null;
		// recounted from the rule values checked now
		checkedCount = 0;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).value.size(); j++) {
				if (list.get(i).value.get(j).isCheck) {
					price += list.get(i).value.get(j).rule_value;
					product.product_price = price;
					checkedCount++;
					if (StringUtils.isNotEmpty(rule)) {
						rule += "," + list.get(i).value.get(j).rule_id;
					} else {
						rule = "" + list.get(i).value.get(j).rule_id;
					}
					product.ruleId = rule;
				}
			}
		}
		// With number 2 and product_price 13.5 this shows "￥27.0"; with number 0 it shows the unit
		// price unformatted.
		if (product.number > 0) {
			tv_price.setText("￥" + df.format(product.product_price*product.number));
		} else {
			tv_price.setText("￥" + product.product_price);
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Each RuleEven recomputes price, ruleId and checkedCount from the current checks.
	 */
	public void onEventMainThread(RuleEven even) {
		updatePrice();
	}

	/**
	 * Any exception from saveOrUpdate is swallowed, and CartEven is still posted.
	 */
	protected void addCart() {
		try {
			dbUtils.saveOrUpdate(product);
		} catch (Exception e) {
		}
		EventBus.getDefault().post(new CartEven());
	}
}
