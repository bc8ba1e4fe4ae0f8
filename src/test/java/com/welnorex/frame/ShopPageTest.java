/*
 * Exercises the shop detail screen under Robolectric: reaching it from the home list, adding
 * products so the bottom bar switches between the minimum-order text and the submit label, the
 * rule dialog for products with options and how it survives re-creation, the cart popup and
 * clearing, score-filtered comment pages, the shop info tab's phone and map intents, and
 * favouriting after login. Most tests build ShopDetailActivity from an Intent carrying the
 * "shopid" extra. Because data loads arrive asynchronously, each test waits on the views before it
 * asserts. The helpers at the end post orders with comments for shop 11 through CommentApi, pick
 * out this test's own comments, read the cart badge and check that text lays out on one line.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welnorex.frame.activity.BaiduMapActivity;
import com.welnorex.frame.activity.FavListActivity;
import com.welnorex.frame.activity.LoginActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.api.CommentApi;
import com.welnorex.frame.model.CommentModel;
import com.welnorex.frame.model.ShopModel;
import com.welnorex.frame.model.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The shop page, its cart, comments and shop info. */
public class ShopPageTest extends AppTestBase {

	@Test
	public void shopFromHomeGroupsProductsAndPlainProductsFillTheCartBar() {
		MainTabActivity main = mainTab(0);
		ListView home = main.findViewById(R.id.xlv);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
		// Scans every adapter position and clicks the one holding shop 1; the click passes a null
		// view, so the item listener has to work from the position alone.
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			Object item = home.getAdapter().getItem(i);
			if (item instanceof ShopModel && ((ShopModel) item).id == 1) {
				home.performItemClick(null, i, i);
			}
		}
		// The click only records the started intent, so open builds the shop page from that intent
		// to receive the same extras.
		ShopDetailActivity shop = open(ShopDetailActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("西湖小吃铺", text(shop.findViewById(R.id.tv_tittle)));
		ExpandableListView elv = shop.findViewById(R.id.elv_list);
		Button submit = shop.findViewById(R.id.btn_submit);
		TextView total = shop.findViewById(R.id.tv_allPrice);
		// the minimum price comes from the shop info tab, loaded with the page
		waitFor(() -> row(elv, "葱包桧") != null && "15.0元起送".equals(text(submit)));
		ListView cats = shop.findViewById(R.id.lv_category);
		assertEquals("小吃", cats.getAdapter().getItem(1));
		// Tapping a category scrolls the product list to that group's header instead of filtering
		// the list.
		cats.performItemClick(null, 1, 1);
		// group 1 ("小吃") sits at flat position 3, after group 0 and its two products
		waitFor(() -> elv.getSelectedItemPosition() == 3 && elv.getFirstVisiblePosition() > 0);

		// The row is fetched once and reused, and its add and reduce buttons keep acting on the
		// same product while the counts change.
		View row = row(elv, "葱包桧");
		row.findViewById(R.id.addmun).performClick();
		// One item at 6.0 gives 6.0, which is below the 15.0 minimum, so the submit button keeps
		// showing the minimum-order text.
		assertEquals("1", badge(shop));
		assertEquals("共￥6.0元", text(total));
		assertEquals("15.0元起送", text(submit));
		// Two more taps make 3 × 6.0 = 18.0, which reaches the 15.0 minimum, so the label switches
		// and the button becomes clickable.
		row.findViewById(R.id.addmun).performClick();
		row.findViewById(R.id.addmun).performClick();
		assertEquals("3", text(row, R.id.tv_num));
		assertEquals("共￥18.0元", text(total));
		assertEquals("选好了", text(submit));
		assertTrue(submit.isClickable());
		// Going back to 2 × 6.0 = 12.0 drops below the minimum again, so the label returns and the
		// button can't be clicked.
		row.findViewById(R.id.reducemun).performClick();
		assertEquals("共￥12.0元", text(total));
		assertEquals("15.0元起送", text(submit));
		assertFalse(submit.isClickable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ruleDialogPricesTheChoiceAndCartPopupChangesAndClears() {
		ShopDetailActivity shop = open(1);
		ExpandableListView elv = shop.findViewById(R.id.elv_list);
		TextView submit = shop.findViewById(R.id.btn_submit), total = shop.findViewById(R.id.tv_allPrice);
		waitFor(() -> row(elv, "片儿川") != null && text(submit).equals("15.0元起送"));
		// the bar and the rows read in full on the default screen
		assertReadsLeftOf(total, submit);
		assertReadsLeftOf(row(elv, "片儿川").findViewById(R.id.tv_product_unit), row(elv, "片儿川").findViewById(R.id.btn_rule));
		row(elv, "片儿川").findViewById(R.id.btn_rule).performClick();
		// The latest dialog may still be the loading one, so the wait also requires the option
		// text to be present.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大份") != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View d = dialog.getWindow().getDecorView();
		TextView price = d.findViewById(R.id.tv_price);
		// one option in each group is needed before the count can change
		find(d, "大份").performClick();
		d.findViewById(R.id.addmun).performClick();
		// With only one group chosen the count stays unchanged and this toast appears instead.
		assertEquals("请选择规格", lastToast());
		find(d, "加辣").performClick();
		// Once both groups have a choice, the price shows the combined variant, 22.0 here.
		assertEquals("￥22.0", text(price));
		d.findViewById(R.id.addmun).performClick();
		assertEquals("1", text(d, R.id.tv_num));
		// Confirming closes the dialog and adds the chosen variant to the cart as one item at
		// 22.0.
		d.findViewById(R.id.btn_define).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("1", badge(shop));
		assertEquals("共￥22.0元", text(total));
		assertEquals("选好了", text(submit));

		// cart popup: plus and minus change count and total, back closes the popup first
		shop.findViewById(R.id.im_cart_num).performClick();
		View cart = shop.findViewById(R.id.rl_cart);
		ListView lines = shop.findViewById(R.id.lv_cart_list);
		waitFor(() -> cart.getVisibility() == View.VISIBLE && row(lines, "片儿川") != null);
		View line = row(lines, "片儿川");
		assertEquals("￥22.0", text(line, R.id.tv_price));
		// Plus on the cart line brings the total to 2 × 22.0 = 44.0 and the badge to 2, and minus
		// restores both.
		line.findViewById(R.id.addmun).performClick();
		assertEquals("共￥44.0元", text(total));
		assertEquals("2", badge(shop));
		line.findViewById(R.id.reducemun).performClick();
		assertEquals("共￥22.0元", text(total));
		// With the popup open, back only hides it. The last back in this test, with no popup open,
		// finishes the page.
		shop.findViewById(R.id.ibtn_back).performClick();
		waitFor(() -> cart.getVisibility() == View.GONE);
		assertFalse(shop.isFinishing());

		shop.findViewById(R.id.im_cart_num).performClick();
		waitFor(() -> cart.getVisibility() == View.VISIBLE);
		// Keeps the current adapter so the wait below can tell when clearing has rebuilt the
		// product list with a new one.
		Object products = elv.getExpandableListAdapter();
		shop.findViewById(R.id.tv_clear).performClick();
		// Clearing asks for confirmation first, and the clearing happens through the positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> cart.getVisibility() == View.GONE && elv.getExpandableListAdapter() != products);
		assertEquals("购物车是空的", text(total));
		assertEquals("", badge(shop));
		// the stored cart is empty too: the next product is counted alone
		waitFor(() -> row(elv, "虾爆鳝面") != null);
		// The rebuilt list still has exactly one footer, so rebuilding must not stack extra
		// footers.
		assertEquals(1, elv.getFooterViewsCount());
		row(elv, "虾爆鳝面").findViewById(R.id.addmun).performClick();
		// A total of 32.0 for this product alone shows that nothing from the cleared cart
		// remained.
		assertEquals("共￥32.0元", text(total));
		// Waits until the reduce button has been laid out with a width, so the position check
		// compares real bounds.
		waitFor(() -> row(elv, "虾爆鳝面").findViewById(R.id.reducemun).getWidth() > 0);
		assertReadsLeftOf(row(elv, "虾爆鳝面").findViewById(R.id.tv_product_unit), row(elv, "虾爆鳝面").findViewById(R.id.reducemun));
		assertReadsLeftOf(total, submit);
		shop.findViewById(R.id.ibtn_back).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void ruleDialogComesBackWithItsProductWhenThePageIsRecreated() {
		// Builds through the controller rather than open(), because the test needs recreate().
		ActivityController<ShopDetailActivity> c = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("shopid", 1)).setup();
		ExpandableListView elv = c.get().findViewById(R.id.elv_list);
		waitFor(() -> row(elv, "片儿川") != null);
		row(elv, "片儿川").findViewById(R.id.btn_rule).performClick();
		// the loading dialog shows first: wait for the rule dialog itself before re-creating
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大份") != null);
		// Remembers this dialog so that the wait after re-creation accepts only a newly shown one.
		Dialog before = ShadowDialog.getLatestDialog();
		c.recreate();
		waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大份") != null);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog shown again names the same product, so the product choice carries over into
		// the new activity.
		assertEquals("片儿川", text(d, R.id.tv_name));
		find(d, "大份").performClick();
		find(d, "加辣").performClick();
		d.findViewById(R.id.addmun).performClick();
		d.findViewById(R.id.btn_define).performClick();
		// Reads the total from c.get(), which after recreate() is the new activity instance.
		TextView total = c.get().findViewById(R.id.tv_allPrice);
		waitFor(() -> text(total).equals("共￥22.0元"));
	}

	@Test
	public void commentsFilterByScoreAndPage() throws Exception {
		UserModel user = login("13800002001");
		int aid = addAddress(user, "张三", "解放路1号");
		// oldest first: one bad, one middling, then nine good ones, so the bad one is on page 2
		comment(user, aid, "差-2001", 3f);
		comment(user, aid, "中-2001", 9f);
		for (int i = 0; i < 9; i++) {
			comment(user, aid, "好-2001-" + i, 15f);
		}
		// Shop 11 is the shop that comment() places its orders and comments on.
		ShopDetailActivity shop = open(11);
		shop.findViewById(R.id.rb_comment).performClick();
		ListView xlv = shop.findViewById(R.id.xlv);
		// Ten of the eleven comments fill the first page, and the oldest one, the bad one, is left
		// out of it.
		waitFor(() -> xlv.getAdapter() != null && mine(xlv).size() == 10);
		assertFalse(mine(xlv).contains("差-2001"));
		// the footer loads the next page
		xlv.getAdapter().getView(xlv.getAdapter().getCount() - 1, null, xlv).performClick();
		waitFor(() -> mine(xlv).contains("差-2001"));

		// Scores 3, 9 and 15 go to the bad, middling and good tabs, and each wait also requires
		// the list to be visible.
		shop.findViewById(R.id.rb_bad).performClick();
		waitFor(() -> xlv.getVisibility() == View.VISIBLE && mine(xlv).equals(List.of("差-2001")));
		shop.findViewById(R.id.rb_mid).performClick();
		waitFor(() -> xlv.getVisibility() == View.VISIBLE && mine(xlv).equals(List.of("中-2001")));
		shop.findViewById(R.id.rb_good).performClick();
		waitFor(() -> xlv.getVisibility() == View.VISIBLE && mine(xlv).size() == 9);
		// Position 1 holds the first comment row, and a score_total of 15 shows as a 5.0 rating.
		View first = xlv.getAdapter().getView(1, null, xlv);
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.rb_score)).getRating(), 0.01);
	}

	@Test
	public void shopInfoTabShowsDetailsCallsAndOpensTheMap() {
		ShopDetailActivity shop = open(1);
		shop.findViewById(R.id.rb_detail).performClick();
		View root = shop.getWindow().getDecorView();
		waitFor(() -> visibleText(root).contains("浙江省杭州市西湖区北山街12号"));
		String text = visibleText(root);
		assertTrue(text.contains("0571-87000001"));
		assertTrue(text.contains("09:00到14:00;16:00到21:00"));
		assertTrue(text.contains("新店开业，满30减5"));
		// On the info tab neither the products nor the category list are shown.
		assertFalse(text.contains("片儿川"));
		assertEquals(View.GONE, shop.findViewById(R.id.lv_category).getVisibility());

		// The phone row starts an intent with a tel: URI of the shop number. The location row
		// starts the map page with lat and lng extras.
		shop.findViewById(R.id.rl_phone).performClick();
		assertEquals("tel:0571-87000001", shadowOf(shop).getNextStartedActivity().getDataString());
		shop.findViewById(R.id.rl_location).performClick();
		Intent map = shadowOf(shop).getNextStartedActivity();
		// getDoubleExtra defaults to 0 here, so a missing extra fails the comparison.
		assertEquals(30.2741, map.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(120.1551, map.getDoubleExtra("lng", 0), 1e-6);
		BaiduMapActivity mapPage = open(BaiduMapActivity.class, map);
		assertEquals("商家位置", text(mapPage.findViewById(R.id.tv_tittle)));
	}

	@Test
	public void favouriteNeedsLoginThenPutsTheShopInTheFavouritesList() {
		ShopDetailActivity shop = open(4);
		// Before login, the favourite tap only starts LoginActivity.
		shop.findViewById(R.id.tv_fav).performClick();
		next(shop, LoginActivity.class);
		login("13800002002");
		// After login the same page records the favourite, and a second tap is refused with the
		// already-favourited toast.
		shop.findViewById(R.id.tv_fav).performClick();
		waitForToast("收藏成功");
		shop.findViewById(R.id.tv_fav).performClick();
		waitForToast("已经收藏过了");

		FavListActivity favs = Robolectric.buildActivity(FavListActivity.class).setup().get();
		ListView list = favs.findViewById(R.id.lv_search_result);
		// Waits for at least two entries because the checked shop sits at adapter position 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals(4, ((ShopModel) list.getAdapter().getItem(1)).id);
	}

	/** The text reads in full on one line, left of the other view, as laid out on the default screen. */
	private static void assertReadsLeftOf(View text, View other) {
		// Compares x positions in the window: the text's right edge must not pass the other view's
		// left edge, and a line count of 1 means the text does not wrap. The cast requires the
		// first view to be a TextView.
		int[] a = new int[2], b = new int[2];
		text.getLocationInWindow(a);
		other.getLocationInWindow(b);
		assertEquals(1, ((TextView) text).getLineCount());
		assertTrue(a[0] + text.getWidth() <= b[0]);
	}

	/**
	 * Creates and starts ShopDetailActivity through setup() for this shop id, passed as the
	 * "shopid" extra.
	 */
	private ShopDetailActivity open(int shopId) {
		return Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("shopid", shopId))
				.setup().get();
	}

	/** An order at shop 11 for the user, then its comment. */
	private void comment(UserModel user, int aid, String content, float score) throws Exception {
		// Each comment refers to an order of its own, which is placed first for shop 11 and whose
		// id goes into the request.
		int oid = placeOrder(user, aid, "1101:2:0", "2");
		CommentApi api = new CommentApi();
		api.act = "add";
		api.order_id = oid;
		api.shop_id = 11;
		api.user_id = user.uid;
		api.content = content;
		api.score_total = score;
		// The test fails at once unless the backend answers with success true.
		assertTrue(new JSONObject(call(api)).getBoolean("success"));
	}

	/** This test's comments (those marked -2001) in the list, in order. */
	private static List<String> mine(ListView xlv) {
		// The -2001 mark leaves out any other comments in the list, and the instanceof check skips
		// entries that are not comments.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < xlv.getAdapter().getCount(); i++) {
			Object item = xlv.getAdapter().getItem(i);
			if (item instanceof CommentModel && ((CommentModel) item).content.contains("-2001")) {
				l.add(((CommentModel) item).content);
			}
		}
		return l;
	}

	private static String badge(ShopDetailActivity shop) {
		// The badge is the visible text under the cart icon, trimmed, so an empty cart reads as
		// the empty string.
		return visibleText(shop.findViewById(R.id.fl_cart_icon)).trim();
	}
}
