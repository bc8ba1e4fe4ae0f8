/*
 * Search screen that keeps a history of keywords in the app's shared preferences under
 * SEARCHHISTORY, as a Gson JSON list. getHistory loads it once in onCreate into list, which the
 * adapter displays. search is reached from the button or from a history row. It moves the keyword
 * to the front, saves the whole list back, refreshes the adapter and opens SearchResultActivity
 * with the "key" extra.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.SearchHistoryListAdapter;
import com.welnorex.frame.base.BaseApplication;
import com.welnorex.frame.model.SearchHisModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面，带搜索历史
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	public static final String SEARCHHISTORY = "SEARCHHISTORY";

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.et_key)
	private EditText et_key;
	@ViewInject(R.id.btn_search)
	private Button btn_search;
	@ViewInject(R.id.lv_history)
	private ListView lv_history;

	/**
	 * The same list instance the adapter shows, so changing it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<SearchHisModel> list;
	private SearchHistoryListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		ViewUtils.inject(this);
		tv_tittle.setText("搜索");
		ibtn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		list = getHistory();
		adapter = new SearchHistoryListAdapter(this, list);
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read back from the adapter, so the tapped keyword is searched again
				// and moves to the top.
				search(((SearchHisModel) parent.getAdapter().getItem(position)).keyword);
			}
		});
	}

	private List<SearchHisModel> getHistory() {
		String json = BaseApplication.getInstance().sp.getString(SEARCHHISTORY, null);
		// A missing, blank or unparsable value, or JSON that parses to null, gives an empty
		// mutable list, so search can always add to it.
		if (StringUtils.isNotBlank(json)) {
			try {
				List<SearchHisModel> history = new Gson().fromJson(json,
						new TypeToken<List<SearchHisModel>>() {
						}.getType());
				if (history != null) {
					return history;
				}
			} catch (Exception e) {
				LogUtil.ErrorLog(e);
			}
		}
		return new ArrayList<SearchHisModel>();
	}

	private void search(String key) {
		// Blank input (null, "" or only spaces) just shows a hint; nothing is saved or opened.
		if (StringUtils.isBlank(key)) {
			ToastUtils.showShortToast(this, "请输入关键字");
			return;
		}
		// Trimming before the duplicate check makes " tea " and "tea" the same entry.
		key = key.trim();
		// 最新的放最前，去重
		for (int i = 0; i < list.size(); i++) {
			if (key.equals(list.get(i).keyword)) {
				list.remove(i);
				i--;
			}
		}
		SearchHisModel model = new SearchHisModel();
		model.keyword = key;
		list.add(0, model);
		// The whole list is rewritten to preferences on each search.
		BaseApplication.getInstance().sp.setString(SEARCHHISTORY, new Gson().toJson(list));
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.btn_search:
			search(et_key.getText().toString());
			break;
		}
	}
}
