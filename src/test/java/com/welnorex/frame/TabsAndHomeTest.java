/*
 * Covers MainTabActivity: switching tabs through the "tab" extra, the buy button and the tab
 * buttons, and the home list that locates the user, loads shops page by page, sorts and filters
 * through popups, asks again for a failed page, and handles a shop without a score or no shops
 * nearby. The helpers read the fragment in the content frame, join the listed shop names and pick
 * a row in a filter popup.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.fragment.HomeFragment;
import com.welnorex.frame.fragment.MyFragment;
import com.welnorex.frame.fragment.OrderFragment;
import com.welnorex.frame.model.ShopModel;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.widget.FlexibleRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The main tabs, locating the user, the home shop list. */
public class TabsAndHomeTest extends AppTestBase {

	private static Object tabFragment(MainTabActivity a) {
		// Runs pending fragment transactions first, because otherwise the lookup can still return
		// the previous tab's fragment.
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (ShopModel s : shops(lv)) {
			// A comma after each name lets startsWith, endsWith and equals match whole names only.
			sb.append(s.shop_name).append(',');
		}
		return sb.toString();
	}

	/** Opens a filter popup through its bar and picks the row at this position. */
	private static void pick(MainTabActivity a, int bar, int position) {
		a.findViewById(bar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_shop_classification);
		// Clicks with the row view the adapter builds for that position, and picking must close
		// the popup.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		assertFalse(popup.isShowing());
	}

	@Test
	public void tabExtraPicksTabAndBuyReturnsHome() {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity a = c.get();
		assertTrue(tabFragment(a) instanceof HomeFragment);
		// as OrderSubmitActivity does after an order: the running tabs get "tab" 1
		c.newIntent(new Intent(a, MainTabActivity.class).putExtra("tab", 1));
		assertTrue(tabFragment(a) instanceof OrderFragment);
		assertTrue(((RadioButton) a.findViewById(R.id.tab_rb_2)).isChecked());
		// The buy button takes the user back to the home tab and checks its radio button.
		a.findViewById(R.id.btn_buy).performClick();
		assertTrue(((RadioButton) a.findViewById(R.id.tab_rb_1)).isChecked());
		assertTrue(tabFragment(a) instanceof HomeFragment);
		a.findViewById(R.id.tab_rb_3).performClick();
		assertTrue(tabFragment(a) instanceof MyFragment);
	}

	@Test
	public void locatedHomeListsSortsFiltersPagesAndOpensShop() {
		MainTabActivity a = launch();
		ListView lv = (ListView) a.findViewById(R.id.xlv);
		waitFor(() -> shops(lv).size() == 10);
		// After launch() locates the user, UserInfoUtils holds the test coordinates LAT and LNG.
		assertEquals(LAT, UserInfoUtils.user_lat, 1e-9);
		assertEquals(LNG, UserInfoUtils.user_lng, 1e-9);
		assertEquals("杭州市西湖区", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());

		pick(a, R.id.ll_sort, 2);
		assertEquals("距离最近", ((TextView) a.findViewById(R.id.tv_sort)).getText().toString());
		// Position 2 in the sort popup orders the shops by distance, and page 1 still holds ten
		// shops.
		waitFor(() -> names(lv).startsWith("老街面馆,西湖小吃铺,东京寿司屋,"));
		assertEquals(10, shops(lv).size());

		// the footer loads page 2 after page 1, then page 3 has nothing
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		waitFor(() -> shops(lv).size() == 12);
		// Page 2 adds two shops, for twelve in all. The second footer tap finds page 3 empty,
		// shows a toast and leaves the list unchanged.
		assertTrue(names(lv).endsWith("甜心蛋糕房,茗香茶行,"));
		footer.performClick();
		waitForToast(a.getString(R.string.list_string_empty));
		assertEquals(12, shops(lv).size());

		pick(a, R.id.ll_classification, 1);
		assertEquals("本地特色", ((TextView) a.findViewById(R.id.tv_classification)).getText().toString());
		// Category 1 narrows the list to exactly these two shops.
		waitFor(() -> names(lv).equals("老街面馆,西湖小吃铺,"));

		// Adapter positions run one ahead of the shops(lv) indices, so position 2 is
		// shops(lv).get(1).
		lv.performItemClick(null, 2, 2);
		Intent next = next(a, ShopDetailActivity.class);
		assertEquals(shops(lv).get(1).id, next.getIntExtra("shopid", -1));
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		ListView lv = (ListView) launch().findViewById(R.id.xlv);
		waitFor(() -> shops(lv).size() == 10);
		List<String> asked = failTwiceAtFooter(lv, "shop.php", "list");
		// The second recorded request still asks for page 2, so a failed load must not advance the
		// page count.
		assertTrue(asked.get(1), asked.get(1).contains("page=2"));
	}

	@Test
	public void shopWithoutScoreShowsNoStars() throws Exception {
		// The only shop in this answer has no score field.
		answer("shop.php", "list", 200, "{\"success\":true,\"result\":[{\"id\":99,\"shop_name\":\"新店\",\"is_work\":1}]}");
		ListView lv = (ListView) launch().findViewById(R.id.xlv);
		waitFor(() -> shops(lv).size() == 1);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(0f, ((FlexibleRatingBar) row.findViewById(R.id.flexibleRatingBar)).getRating(), 0f);
	}

	@Test
	public void farPointShowsServersMessage() {
		// These properties move the located point to 0,0, where the server answers with its
		// no-shops message and the list is hidden.
		System.setProperty("location.lat", "0");
		System.setProperty("location.lng", "0");
		MainTabActivity a = launch();
		waitForToast("附近暂无商家");
		assertEquals(View.GONE, a.findViewById(R.id.xlv).getVisibility());
	}
}
