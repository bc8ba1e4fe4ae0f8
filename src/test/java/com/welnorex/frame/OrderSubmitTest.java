/*
 * Exercises OrderSubmitActivity, which turns a cart into an order. It loads the default address
 * and the shop's payment modes, lets the user change the address, mode, delivery time and remark,
 * and then submits. Carts are built on the backend with addCart and passed to the screen in a
 * CartDataIntentModel. Results are checked two ways: against the screen's views and toasts, and
 * against rows read back from backendList, whose private fields are read by reflection through
 * field. Some tests replace a backend reply with answer to force a refusal or an empty mode list,
 * then inspect the request bodies that answer records.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.frame.activity.AddressListActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.OrderSubmitActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.model.AddressListModel;
import com.welnorex.frame.model.CartDataIntentModel;
import com.welnorex.frame.model.OrderListModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Submit an order from the cart. */
public class OrderSubmitTest extends AppTestBase {

	/** Sends the cart as BusinessProductFragment's btn_submit does and opens the order screen with its answer. */
	private static OrderSubmitActivity open(UserModel u, String cart) {
		CartDataIntentModel model = new CartDataIntentModel();
		model.list = addCart(u, cart);
		Intent intent = new Intent().putExtra("model", model);
		OrderSubmitActivity a = Robolectric.buildActivity(OrderSubmitActivity.class, intent).setup().get();
		TextView mode = a.findViewById(R.id.tv_paymethod);
		// The test treats a non-empty payment-mode label as the sign that the screen has finished
		// loading.
		waitFor(() -> mode.getText().length() > 0);
		return a;
	}

	/** A private field of a row the backend stand-in keeps. */
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, and
		// throws NoSuchFieldException if the name is absent. setAccessible lets the private value
		// be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void submitSendsCartAddressTimeModeAndRemarkThenOpensOrdersTab() throws Exception {
		UserModel u = login("13800003001");
		addAddress(u, "张三", "文三路1号");
		addAddress(u, "李四", "文二路2号");
		// The cart string holds two entries: 102 twice with no options, and 101 once with two
		// options. The list below shows them as x2, and as x1 with the option names.
		OrderSubmitActivity a = open(u, "102:2:0;101:1:2,4");
		waitFor(() -> text(a.findViewById(R.id.tv_name)).equals("联系人:张三"));
		ListView products = a.findViewById(R.id.lv_product_list);
		assertEquals(2, products.getAdapter().getCount());
		String rows = visibleText(products);
		assertTrue(rows, rows.contains("虾爆鳝面\nx2\n￥32.0") && rows.contains("片儿川\n大份,加辣\nx1\n￥22.0"));

		// another address through the list in pick mode
		a.findViewById(R.id.rl_address).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Tag 14 opens the address list in pick mode, where tapping a row finishes the list and
		// returns that address.
		assertEquals(14, pick.getIntExtra("tag", 0));
		AddressListActivity list = open(AddressListActivity.class, pick);
		ListView lv = list.findViewById(R.id.lv_address_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Position 1 is the second address added.
		lv.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		// Robolectric does not deliver results by itself, so the list's result code and intent are
		// passed back by hand.
		shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("地址:文二路2号", text(a.findViewById(R.id.tv_address)));

		// shop 1 takes both modes: the second is cash on delivery
		assertEquals("网上支付", text(a.findViewById(R.id.tv_paymethod)));
		a.findViewById(R.id.rl_paymethod).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_method2).performClick();
		assertEquals("货到付款", text(a.findViewById(R.id.tv_paymethod)));

		// the picker takes today from the device clock, which Robolectric starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		a.findViewById(R.id.tv_time_chose).performClick();
		TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The order stores this time as today's date plus 18:30; see the check on the order's time
		// below.
		tpd.updateTime(18, 30);
		tpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("18:30", text(a.findViewById(R.id.tv_time_chose)));
		((TextView) a.findViewById(R.id.et_mark)).setText("少放辣");
		a.findViewById(R.id.btn_sumbit).performClick();
		// Submitting finishes the screen and starts MainTabActivity with tab 1, the Orders tab.
		waitFor(() -> a.isFinishing());
		Intent tabs = shadowOf(a).getNextStartedActivity();
		assertEquals(1, tabs.getIntExtra("tab", 0));

		// The newest order is the last row the backend keeps.
		List<?> orders = backendList("orders");
		Object o = orders.get(orders.size() - 1);
		assertEquals("文二路2号", field(o, "address_info"));
		assertEquals("2", field(o, "mode"));
		assertEquals("少放辣", field(o, "remark"));
		// The expected time joins today's date with 18 and 30 using dashes, then passes the result
		// to DateUtils.getTime. The date is formatted year-month-day with no zero padding.
		String day = new SimpleDateFormat("yyyy-M-d").format(new Date());
		assertEquals(DateUtils.getTime(day + "-18-30"), field(o, "time"));
		// There is one goods row per cart entry, so two rows, even though three items are ordered
		// in all.
		assertEquals(2, ((List<?>) field(o, "goods")).size());

		MainTabActivity main = open(MainTabActivity.class, tabs);
		ListView orderList = main.findViewById(R.id.lv_order_list);
		// One order gives three adapter rows, and the order sits at position 1.
		waitFor(() -> orderList.getAdapter() != null && orderList.getAdapter().getCount() == 3);
		OrderListModel listed = (OrderListModel) orderList.getAdapter().getItem(1);
		assertEquals(field(o, "id"), listed.id);
		// nums counts items, not lines: 2 of product 102 plus 1 of product 101 gives 3.
		assertEquals(3, listed.nums.intValue());
	}

	@Test
	public void backAsksThenClearsTheServerAndShopCart() {
		UserModel u = login("13800003002");
		addAddress(u, "王五", "文一路3号");
		// Goes through the real shop page for shop 2 so that its cart bar, rows and stored cart
		// can be checked after the clear.
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("shopid", 2)).setup().get();
		ExpandableListView elv = shop.findViewById(R.id.elv_list);
		TextView total = shop.findViewById(R.id.tv_allPrice);
		// The test waits for both the product rows and the minimum-order label on the submit
		// button before clicking.
		waitFor(() -> row(elv, "薯条") != null && text(shop.findViewById(R.id.btn_submit)).equals("20.0元起送"));
		row(elv, "牛肉汉堡").findViewById(R.id.addmun).performClick();
		row(elv, "薯条").findViewById(R.id.addmun).performClick();
		shop.findViewById(R.id.btn_submit).performClick();
		// Submitting first writes the two products to the server cart and then starts the order
		// screen. The test waits for each step separately.
		waitFor(() -> cartRows(u) == 2);
		waitFor(() -> shadowOf(shop).peekNextStartedActivityForResult() != null);
		Intent toSubmit = shadowOf(shop).getNextStartedActivityForResult().intent;
		OrderSubmitActivity a = open(OrderSubmitActivity.class, toSubmit);
		a.findViewById(R.id.ibtn_back).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认清空购物车吗？", ((TextView) ask.findViewById(R.id.tv_dialog_title)).getText().toString());
		// Cancel only closes the dialog: the screen stays open and nothing is cleared.
		ask.findViewById(R.id.btn_dialog_cancel).performClick();
		assertTrue(!ask.isShowing() && !a.isFinishing());

		a.findViewById(R.id.ibtn_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// OK finishes the screen with RESULT_OK and empties this user's server cart. The emptying
		// happens asynchronously, so the test waits for it.
		waitFor(() -> cartRows(u) == 0);

		// the shop page's bar, rows and stored cart are empty too: the next product is counted alone
		Object products = elv.getExpandableListAdapter();
		// Keeping the old adapter lets the wait below tell a rebuilt list from the one shown
		// before the clear.
		shadowOf(shop).receiveResult(toSubmit, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		waitFor(() -> text(total).equals("购物车是空的") && elv.getExpandableListAdapter() != products
				&& row(elv, "牛肉汉堡") != null);
		assertFalse(row(elv, "牛肉汉堡").findViewById(R.id.tv_num).isShown());
		// A total of 9.0 is the fries alone, so the burger added before the clear no longer
		// counts.
		row(elv, "薯条").findViewById(R.id.addmun).performClick();
		assertEquals("共￥9.0元", text(total));
	}

	@Test
	public void withoutAddressSubmitAsksForOneAndCashOnlyShopOffersOneMode() throws Exception {
		UserModel u = login("13800003003");
		// Both products come from a shop that takes cash on delivery only, and that mode is
		// already set when the screen opens.
		OrderSubmitActivity a = open(u, "501:1:0;503:2:0");
		assertEquals("货到付款", text(a.findViewById(R.id.tv_paymethod)));
		a.findViewById(R.id.btn_sumbit).performClick();
		assertEquals("请选择您的收货地址", lastToast());
		assertTrue(!a.isFinishing());

		// Instead of going through the address list, the test adds an address row on the backend
		// and hands it back as the data extra.
		AddressListModel picked = new AddressListModel();
		picked.id = addAddress(u, "赵六", "文四路4号");
		picked.conisgnee = "赵六";
		picked.address = "文四路4号";
		a.findViewById(R.id.rl_address).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picked));
		a.findViewById(R.id.rl_paymethod).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		assertEquals("货到付款", ((TextView) modes.findViewById(R.id.btn_method1)).getText().toString());
		// With only one mode, the second button is hidden.
		assertEquals(View.GONE, modes.findViewById(R.id.btn_method2).getVisibility());

		// a submit the server refuses sends the same cart rows when tried again
		List<String> asked = answer("order.php", "add", 200, "{\"success\":false,\"error_msg\":\"服务器忙\"}");
		a.findViewById(R.id.btn_sumbit).performClick();
		a.findViewById(R.id.btn_sumbit).performClick();
		// The two clicks send two requests, and answer records the body of each. Equal bodies show
		// that the refused submit left the cart rows and the other fields as they were.
		waitFor(() -> asked.size() == 2);
		assertEquals(asked.get(0), asked.get(1));
	}

	@Test
	public void shopWithoutTradingModesLeavesTheModeToPick() throws Exception {
		UserModel u = login("13800003004");
		addAddress(u, "钱七", "文五路5号");
		// The backend answers the trading-mode request with an empty list, so the screen has no
		// mode to preselect.
		List<String> asked = answer("shop.php", "trading_mode", 200, "{\"success\":true,\"result\":[]}");
		CartDataIntentModel model = new CartDataIntentModel();
		model.list = addCart(u, "501:1:0");
		OrderSubmitActivity a = Robolectric.buildActivity(OrderSubmitActivity.class, new Intent().putExtra("model", model))
				.setup().get();
		waitFor(() -> asked.size() == 1 && text(a.findViewById(R.id.tv_name)).equals("联系人:钱七"));
		// finishRequests and an idle main looper let the pending replies and callbacks run before
		// the submit, so the toast comes from the submit check.
		finishRequests();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_sumbit).performClick();
		assertEquals("请选择您的支付方式", lastToast());
	}

	/**
	 * Counts this user's rows in the backend cart table by user_id. Reflection failures are
	 * rethrown unchecked so the method can be called inside waitFor conditions.
	 */
	private static int cartRows(UserModel u) {
		try {
			int n = 0;
			for (Object c : backendList("carts")) {
				if (u.uid.equals(field(c, "user_id"))) {
					n++;
				}
			}
			return n;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
