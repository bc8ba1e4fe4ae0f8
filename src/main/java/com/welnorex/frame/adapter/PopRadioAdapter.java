/*
 * Builds one row per product rule, each holding the rule's name and a MultiLineRadioGroup filled
 * from its rulegroup. Choosing an option marks the matching entry of the rule's value list as
 * checked, clears the others, and posts a RuleEven on the default EventBus.
 */
package com.welnorex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.frame.R;
import com.welnorex.frame.even.RuleEven;
import com.welnorex.frame.model.ProductRuleModel;
import com.welnorex.frame.widget.MultiLineRadioGroup;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PopRadioAdapter extends BaseAdapter {
	private List<ProductRuleModel> list;
	private Context c;
	private LayoutInflater layoutInflater;

	public PopRadioAdapter(Context c, List<ProductRuleModel> list) {
		this.list = list;
		this.c = c;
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
		// A new row is inflated on every call and convertView is not reused, so each radio group
		// is filled once and never carries another rule's options.
		convertView = layoutInflater.inflate(R.layout.rule_radiogroup, null);
		ViewHolder holder = new ViewHolder();
		holder.rg_rule = (MultiLineRadioGroup) convertView
				.findViewById(R.id.rg_rule);
		holder.tv_rule_name = (TextView) convertView
				.findViewById(R.id.tv_rule_name);
		
		final ProductRuleModel model = list.get(position);
		holder.rg_rule.addAll(model.rulegroup);
		holder.tv_rule_name.setText(model.name);
		holder.rg_rule.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
			
			@Override
			public void onItemChecked(MultiLineRadioGroup parent, int checkedId,
					boolean isChecked) {
				// checkedId is matched against indexes in value. For example, checkedId 1 with
				// three values leaves only value 1 checked, and an id outside the range clears
				// them all.
				for (int i = 0; i < model.value.size(); i++) {
					if(i==checkedId){
						model.value.get(i).isCheck=true;
					}else{
						model.value.get(i).isCheck=false;
					}
				}
				EventBus.getDefault().post(new RuleEven());
			}
		});
		return convertView;
	}
	private class ViewHolder {
		MultiLineRadioGroup rg_rule;
		TextView tv_rule_name;
	}
}
