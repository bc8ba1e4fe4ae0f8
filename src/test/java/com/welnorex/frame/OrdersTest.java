/*
 * Covers the order list as shown both by OrderListActivity and by the Orders tab of
 * MainTabActivity, plus payment, comments and the detail screen. Orders are placed on the backend
 * before any screen opens, so each test starts from a known list. Both lists hold a header row at
 * adapter position 0, which item and row skip. A footer row follows the orders and loads the next
 * page when clicked. Payment goes through the dialog's password field, and results are checked on
 * screen and by calling the backend APIs directly.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welnorex.frame.activity.AddCommentActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.OrderDetailActivity;
import com.welnorex.frame.activity.OrderListActivity;
import com.welnorex.frame.api.CommentApi;
import com.welnorex.frame.api.WalletApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.CommentModel;
import com.welnorex.frame.model.OrderListModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.model.WalletModel;
import com.welnorex.frame.widget.FlexibleRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The orders list, paying, commenting and the order detail. */
public class OrdersTest extends AppTestBase {

	/** Logs in with one address and places orders (oldest first) of "product:num" in the given modes. */
	private static UserModel withOrders(String phone, String product, String... modes) {
		// Appending :0 gives entries such as 702:1:0, the three-part form the cart strings use.
		UserModel u = login(phone);
		int aid = addAddress(u, "张三", "文三路1号");
		// Orders are placed in the order the modes are given, so the last mode becomes the newest
		// order and shows first in the lists.
		for (String mode : modes) {
			placeOrder(u, aid, product + ":0", mode);
		}
		return u;
	}

	/**
	 * Adds one to skip the header row at position 0, so row 0 is adapter item 1.
	 */
	private static OrderListModel item(ListView lv, int row) {
		return (OrderListModel) lv.getAdapter().getItem(row + 1);
	}

	/**
	 * Builds a fresh view for the row, so the view reflects the adapter's current data.
	 */
	private static View row(ListView lv, int row) {
		return lv.getAdapter().getView(row + 1, null, lv);
	}

	@Test
	public void listShowsNewestFirstAndPages() {
		// Ten orders in mode 2 are followed by one in mode 1, so only the newest is in mode 1.
		// Eleven orders fill a first page of ten, which with a header and a footer makes twelve
		// adapter rows.
		withOrders("13800003201", "702:1", "2", "2", "2", "2", "2", "2", "2", "2", "2", "2", "1");
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_search_result);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		OrderListModel newest = item(lv, 0);
		// The mode-1 order has status 1 and a visible pay button, while the mode-2 order below it
		// has none.
		assertEquals("1", newest.order_status);
		View first = row(lv, 0);
		assertEquals("夜猫子烧烤", ((TextView) first.findViewById(R.id.tv_shop_name)).getText().toString());
		assertEquals("待确定", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_pay).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.btn_pay).getVisibility());

		pages(lv);

		// the Orders tab pages the same orders through its own code
		MainTabActivity main = mainTab(1);
		ListView tab = main.findViewById(R.id.lv_order_list);
		waitFor(() -> tab.getAdapter() != null && tab.getAdapter().getCount() == 12);
		assertEquals(newest.id, item(tab, 0).id);
		pages(tab);
	}

	/** The footer loads the second (last) page of 11 orders, then a third click finds no more. */
	private static void pages(ListView lv) {
		// Position 11 is the footer of the first page. The second page adds the eleventh order,
		// for thirteen rows.
		lv.getAdapter().getView(11, null, lv).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 13);
		// Ids keep falling across the page join: the order from page two has a smaller id than the
		// last order of page one.
		assertTrue(item(lv, 10).id < item(lv, 9).id);
		// The toast count is taken first so the wait below notices the new toast even if its text
		// matches an earlier one.
		int toasts = ShadowToast.shownToastCount();
		lv.getAdapter().getView(12, null, lv).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多数据了", lastToast());
		assertEquals(13, lv.getAdapter().getCount());
	}

	@Test
	public void failedPageIsAskedForAgainAndARefreshWithoutRowsEmptiesTheList() throws Exception {
		withOrders("13800003205", "702:1", "2", "2", "2", "2", "2", "2", "2", "2", "2", "2", "2");
		ListView tab = mainTab(1).findViewById(R.id.lv_order_list);
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_search_result);
		waitFor(() -> tab.getAdapter() != null && tab.getAdapter().getCount() == 12
				&& lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		// failTwiceAtFooter returns the requests it saw. The second request asks for page 2 again,
		// so a failed page does not move the paging on.
		List<String> asked = failTwiceAtFooter(tab, "order.php", "get_list");
		assertTrue(asked.get(1), asked.get(1).contains("page=2"));

		refreshWithoutRows(a, "order.php", "get_list");
		assertNull(row(lv, "夜猫子烧烤"));
	}

	@Test
	public void payDialogComesBackWithTheOrderWhenTheScreenIsRecreated() {
		withOrders("13800003206", "702:1", "1");
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.lv_search_result);
		// One order gives three rows: the header, the order and the footer.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		double price = item(lv, 0).all_price;
		row(lv, 0).findViewById(R.id.btn_pay).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog before = ShadowDialog.getLatestDialog();
		// The test waits for a different dialog that is showing, so a passing check proves the
		// dialog was shown again after recreation.
		c.recreate();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("￥" + price, text(dialog.findViewById(R.id.tv_price)));
		((TextView) dialog.findViewById(R.id.gpv)).setText("123456");
		// Setting six digits is enough to start the payment, with no button pressed. 123456 is the
		// password the backend accepts.
		waitForToast("支付成功");
	}

	@Test
	public void payingWithTheWalletPasswordMovesTheBalance() {
		UserModel u = withOrders("13800003202", "702:2", "1");
		MainTabActivity main = mainTab(1);
		ListView lv = main.findViewById(R.id.lv_order_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		double price = item(lv, 0).all_price;
		row(lv, 0).findViewById(R.id.btn_pay).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gpv) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView gpv = dialog.findViewById(R.id.gpv);
		assertEquals("￥" + price, ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());

		// A wrong password gives an error toast and clears the field, ready for the next try.
		gpv.setText("111111");
		waitForToast("支付密码错误");
		assertEquals("", gpv.getText().toString());
		gpv.setText("123456");
		waitForToast("支付成功");
		assertTrue(!dialog.isShowing());
		// After payment the row's status becomes 2, and the pay button is hidden.
		waitFor(() -> "2".equals(item(lv, 0).order_status));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_pay).getVisibility());
		// The wallet is read straight from the backend. The check expects it to start at 100.0 and
		// drop by exactly the order total.
		WalletApi wallet = new WalletApi();
		wallet.act = "info";
		wallet.uid = u.uid;
		WalletModel w = result(call(wallet), new TypeToken<BaseModel<WalletModel>>() {
		});
		assertEquals(100.0 - price, w.amount, 1e-9);
	}

	@Test
	public void commentIsStoredAndItsButtonGoes() {
		withOrders("13800003203", "1301:1", "2");
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_search_result);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		row(lv, 0).findViewById(R.id.btn_comment).performClick();
		AddCommentActivity c = open(AddCommentActivity.class, shadowOf(a).getNextStartedActivity());
		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入评论内容", lastToast());

		((FlexibleRatingBar) c.findViewById(R.id.rabarSpeed)).setRating(4);
		((FlexibleRatingBar) c.findViewById(R.id.rabarQuality)).setRating(5);
		((FlexibleRatingBar) c.findViewById(R.id.rabarServer)).setRating(3);
		((TextView) c.findViewById(R.id.et_content)).setText("生煎很香");
		c.findViewById(R.id.btn_submit).performClick();
		// The test waits on the list rather than on the comment screen, because the is_discuss
		// flag shows on the list's item.
		waitFor(() -> item(lv, 0).is_discuss == 1);
		assertTrue(c.isFinishing());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_comment).getVisibility());

		CommentApi list = new CommentApi();
		list.act = "list";
		// The comment is looked up among shop 13's comments, type 1, page 1, and the first entry
		// must be the new one.
		list.shop_id = 13;
		list.page = 1;
		list.type = 1;
		CommentModel stored = result(call(list), new TypeToken<BaseModel<List<CommentModel>>>() {
		}).get(0);
		assertEquals("生煎很香", stored.content);
		// The total is the sum of the three ratings, 4 + 5 + 3 = 12. Each rating is also stored as
		// text in its own field.
		assertEquals(12f, stored.score_total, 0f);
		assertEquals("5", stored.score_product);
		assertEquals("3", stored.scroe_eservice);
		assertEquals("4", stored.espeed);
	}

	@Test
	public void rowOpensDetailWithStatusTimeline() {
		UserModel u = withOrders("13800003204", "1101:2", "1");
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_search_result);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		OrderListModel o = item(lv, 0);
		// Paying on the backend before opening the detail gives the timeline its second entry.
		payOrder(u, o.id, o.all_price, o.shop_id);

		row(lv, 0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The row passes the order id as the oid extra.
		assertEquals(o.id.intValue(), next.getIntExtra("oid", 0));
		OrderDetailActivity d = open(OrderDetailActivity.class, next);
		ListView status = d.findViewById(R.id.lv_status);
		waitFor(() -> status.getAdapter() != null
				&& ((TextView) d.findViewById(R.id.tv_shop_name)).getText().length() > 0);
		// The expected strings join the texts of neighbouring views with newlines, so each check
		// also pins their order on screen.
		String text = visibleText(d.getWindow().getDecorView());
		assertTrue(text, text.contains("粥铺小厨\n已确定\n订单号：" + o.order_sn));
		assertTrue(text, text.contains("皮蛋瘦肉粥\nx2\n￥12.0"));
		assertTrue(text, text.contains("合计：￥" + o.all_price + "\n收货人：张三 13912345678\n地址：文三路1号"));
		assertEquals(2, status.getAdapter().getCount());
		assertTrue(text, text.contains("订单已提交") && text.contains("订单已付款"));
	}
}
