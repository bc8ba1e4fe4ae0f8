/*
 * Tests the home screen's delivery place and the shop search. pickPlace drives
 * SearchLocationActivity as a screen that returns a result, then forwards that result to home.
 * Home's first shop distance then shows which location was used. The search test follows
 * SearchActivity to SearchResultActivity and ShopDetailActivity, then checks the keyword history
 * and a refresh that returns no rows.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.SearchActivity;
import com.welnorex.frame.activity.SearchLocationActivity;
import com.welnorex.frame.activity.SearchResultActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.model.SearchHisModel;
import com.welnorex.frame.model.ShopModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

/** Picking the delivery place, searching shops. */
public class PlaceAndSearchTest extends AppTestBase {

	/** Opens the place picker from Home's address, lets `act` pick, hands the result back. */
	private Intent pickPlace(MainTabActivity home, Consumer<SearchLocationActivity> act) {
		// Home's address label starts the picker for a result, and the test opens it by hand from
		// the captured intent.
		home.findViewById(R.id.tv_address).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		SearchLocationActivity place = open(SearchLocationActivity.class, started.intent);
		act.accept(place);
		// act only triggers the pick, so the test waits for the picker to finish before reading
		// its result.
		waitFor(place::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
		Intent result = shadowOf(place).getResultIntent();
		// Robolectric does not return results by itself, so home gets the picked place only
		// through this call.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
		return result;
	}

	private static String firstDistance(MainTabActivity home) {
		// The distance is a string and is compared exactly by the callers.
		return shops(home.findViewById(R.id.xlv)).get(0).distance;
	}

	@Test
	public void pickedPlaceReloadsHomeAndIsKeptInHistory() {
		MainTabActivity home = launch();
		waitFor(() -> shops(home.findViewById(R.id.xlv)).size() > 0);
		assertEquals("0.67", firstDistance(home)); // 西湖小吃铺 from the device fix
		Intent picked = pickPlace(home, place -> {
			((EditText) place.findViewById(R.id.et_key)).setText("物联网");
			// Typing alone brings up the single suggestion, with no button pressed. While
			// suggestions show, the locate row is hidden.
			ListView lv = (ListView) place.findViewById(R.id.lv_locate_result);
			waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
			assertEquals(View.GONE, place.findViewById(R.id.ll_locate).getVisibility());
			lv.performItemClick(null, 0, 0);
		});
		assertEquals("物联网街", picked.getStringExtra("address"));
		// The picked suggestion carries its own coordinates. Home's first distance moves from 0.67
		// to 10.07 once the shops reload for them.
		assertEquals(30.1905, picked.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.1955, picked.getDoubleExtra("lng", 0), 1e-9);
		assertEquals("物联网街", ((TextView) home.findViewById(R.id.tv_address)).getText().toString());
		waitFor(() -> "10.07".equals(firstDistance(home)));

		// next time the pick is in the history; "locate me" returns the device fix
		Intent located = pickPlace(home, place -> {
			ListView lv = (ListView) place.findViewById(R.id.lv_locate_result);
			assertEquals(1, lv.getAdapter().getCount());
			// History rows are SuggestionInfo items, so a past pick is listed the same way as a
			// fresh suggestion.
			assertEquals("物联网街", ((SuggestionInfo) lv.getAdapter().getItem(0)).key);
			place.findViewById(R.id.ll_locate).performClick();
		});
		assertEquals("杭州市西湖区", located.getStringExtra("address"));
		// LAT and LNG are the device fix. Locating returns to that fix and to the first distance
		// of 0.67.
		assertEquals(LAT, located.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(LNG, located.getDoubleExtra("lng", 0), 1e-9);
		waitFor(() -> "0.67".equals(firstDistance(home)));
	}

	@Test
	public void searchListsMatchingShopsPagesKeepsHistoryAndShowsMisses() throws Exception {
		MainTabActivity home = launch();
		waitFor(() -> shops(home.findViewById(R.id.xlv)).size() > 0);
		home.findViewById(R.id.im_search).performClick();
		SearchActivity search = open(SearchActivity.class, shadowOf(home).getNextStartedActivity());
		// An empty keyword gives a toast and starts nothing.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字", lastToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.et_key)).setText("小");
		search.findViewById(R.id.btn_search).performClick();
		Intent result = shadowOf(search).getNextStartedActivity();
		assertEquals("小", result.getStringExtra("key"));
		SearchResultActivity found = open(SearchResultActivity.class, result);
		ListView lv = (ListView) found.findViewById(R.id.lv_search_result);
		// Three shops match, fewer than a page, so the footer click finds no more and the count
		// stays at 3.
		waitFor(() -> shops(lv).size() == 3);
		for (ShopModel s : shops(lv)) {
			assertTrue(s.shop_name, s.shop_name.contains("小"));
		}
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitForToast("没有更多数据了");
		assertEquals(3, shops(lv).size());
		// Position 1 is the first shop, after the header row at 0.
		lv.performItemClick(null, 1, 1);
		Intent shop = next(found, ShopDetailActivity.class);
		assertEquals(shops(lv).get(0).id, shop.getIntExtra("shopid", -1));

		((EditText) search.findViewById(R.id.et_key)).setText("火锅");
		search.findViewById(R.id.btn_search).performClick();
		open(SearchResultActivity.class, shadowOf(search).getNextStartedActivity());
		// A keyword with no matching shop gives a toast instead of rows.
		waitForToast("没有找到相关商家");

		// a later visit lists both keywords, newest first; a tap searches again
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A new SearchActivity reads the stored history: both keywords, newest first, so 火锅 is at
		// 0 and 小 is at 1.
		ListView history = (ListView) again.findViewById(R.id.lv_history);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("火锅", ((SearchHisModel) history.getAdapter().getItem(0)).keyword);
		history.performItemClick(null, 1, 1);
		assertEquals("小", shadowOf(again).getNextStartedActivity().getStringExtra("key"));

		// a refresh the server answers without rows empties the list
		String name = shops(lv).get(0).shop_name;
		refreshWithoutRows(found, "shop.php", "search_shop");
		assertNull(row(lv, name));
	}
}
