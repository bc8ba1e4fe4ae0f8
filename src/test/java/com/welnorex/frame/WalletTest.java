/*
 * Walks the wallet screens for freshly logged-in users: the wallet menu rows, the trade record of
 * a wallet-paid order, changing or resetting the wallet password, and recharging through WeChat or
 * Alipay. Password checks done on the screen are read with lastToast right away, while answers
 * from the backend are awaited with waitForToast. Passwords are verified by asking the backend to
 * accept them as the old password. WXAPIFactory.setPaidForTest decides whether a WeChat payment
 * comes back paid, and it is switched back in a finally block.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welnorex.frame.activity.ChosePayMethodActivity;
import com.welnorex.frame.activity.DealListActivity;
import com.welnorex.frame.activity.EditWalletActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.MineWalletActivity;
import com.welnorex.frame.activity.OrderDetailActivity;
import com.welnorex.frame.activity.OverageActivity;
import com.welnorex.frame.activity.RechargeActivity;
import com.welnorex.frame.api.WalletApi;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** Wallet balance, trade records, wallet password; recharge through the billing stand-ins. */
public class WalletTest extends AppTestBase {

	@Test
	public void mineWalletRowsOpenTheirScreensAndBalanceShows() {
		login("13800005001");
		MainTabActivity main = mainTab(2);
		main.findViewById(R.id.rl_wallet).performClick();
		MineWalletActivity w = open(MineWalletActivity.class, shadowOf(main).getNextStartedActivity());
		w.findViewById(R.id.rl_deal).performClick();
		next(w, DealListActivity.class);
		w.findViewById(R.id.rl_edit_wallet).performClick();
		next(w, EditWalletActivity.class);
		w.findViewById(R.id.rl_overage).performClick();
		// A freshly logged-in user's balance shows as ￥100.0.
		waitForBalance(open(OverageActivity.class, shadowOf(w).getNextStartedActivity()), "￥100.0");
	}

	@Test
	public void tradeRecordOfWalletPaidOrderOpensItsDetail() {
		int oid = paidOrder(login("13800005002"));
		DealListActivity a = Robolectric.buildActivity(DealListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_deal_list);
		waitFor(() -> lv.getAdapter() != null);
		// The wallet payment of 35.0 for the order is the row at position 0, shown as a transfer
		// with a negative amount.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("转账", text(row, R.id.tv_trade_type));
		assertEquals("-35.0", text(row, R.id.tv_amount));
		assertFalse(text(row, R.id.tv_trade_time).isEmpty());
		// Tapping the record opens the order it paid for, with the order id passed as "oid".
		lv.performItemClick(row, 0, 0);
		assertEquals(oid, next(a, OrderDetailActivity.class).getIntExtra("oid", 0));
	}

	@Test
	public void walletPasswordChangeRefusesBadInputAndTakesTheRightOldOne() {
		UserModel u = login("13800005003");
		EditWalletActivity a = Robolectric.buildActivity(EditWalletActivity.class).setup().get();
		// A 5-digit new password fails the length check, and the next call fails because the
		// confirmation does not match.
		type(a, "123456", "12345", "12345");
		assertEquals("请确认密码位数", lastToast());
		type(a, "123456", "654321", "654322");
		assertEquals("两次输入新密码不一致！", lastToast());
		type(a, "111111", "654321", "654321");
		// The wrong old password is only caught by the backend, so the page stays open.
		waitForToast("原密码错误");
		assertFalse(a.isFinishing());
		type(a, "123456", "654321", "654321");
		waitForToast("修改成功");
		assertTrue(a.isFinishing());
		// The backend now accepts 654321 as the old password, which means the change was stored.
		assertTrue(walletPasswordIs(u.uid, "654321"));
	}

	@Test
	public void forgotPasswordMakesTheBackendSendANewOne() {
		String phone = "13800005004";
		UserModel u = login(phone);
		EditWalletActivity a = Robolectric.buildActivity(EditWalletActivity.class).setup().get();
		a.findViewById(R.id.tv_forget).performClick();
		waitForToast("新密码已通过短信发送");
		assertTrue(a.isFinishing());
		assertTrue(backend.lastSms(phone).contains("钱包支付密码"));
		// The code taken from that SMS is accepted as the current wallet password.
		assertTrue(walletPasswordIs(u.uid, smsCode(phone)));
	}

	@Test
	public void wechatRechargeEndsUnpaidAndEmptyOrZeroAmountIsRefused() {
		login("13800005005");
		OverageActivity o = Robolectric.buildActivity(OverageActivity.class).setup().get();
		waitForBalance(o, "￥100.0");
		o.findViewById(R.id.btn_affirm).performClick();
		RechargeActivity r = open(RechargeActivity.class, shadowOf(o).getNextStartedActivity());
		r.findViewById(R.id.btn_recharge).performClick();
		assertEquals("请输入正确的充值金额", lastToast());
		// Resets the toasts so that the next check can't pass on the toast left from the
		// empty-amount attempt.
		ShadowToast.reset();
		((EditText) r.findViewById(R.id.et_money)).setText("0");
		r.findViewById(R.id.btn_recharge).performClick();
		assertEquals("请输入正确的充值金额", lastToast());
		// Neither an empty amount nor 0 starts any payment screen.
		assertEquals(null, shadowOf(r).getNextStartedActivity());
		WXPayEntryActivity wx = recharge(r, "50");
		// Before the WeChat answer screen opens, the amount and pay channel 1 are stored in
		// UserInfoUtils.
		assertEquals("50", UserInfoUtils.total_fee);
		assertEquals(1, UserInfoUtils.pay_channel.intValue());
		assertEquals("发起支付失败,请确认你手机中安装了微信或稍后再试", lastToast());
		assertTrue(wx.isFinishing());
		// The failed payment leaves the balance at ￥100.0.
		waitForBalance(Robolectric.buildActivity(OverageActivity.class).setup().get(), "￥100.0");
	}

	@Test
	public void paidWechatRechargeShowsTheAmount() {
		login("13800005006");
		// Makes the WeChat payment come back paid, and the finally block switches this off again
		// so that other tests see unpaid answers.
		WXAPIFactory.setPaidForTest(true);
		try {
			RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
			WXPayEntryActivity wx = recharge(r, "30");
			assertFalse(wx.isFinishing());
			assertEquals("您充值的30元已经成功到你的钱包中！", text(wx.getWindow().getDecorView(), R.id.tv_result));
			// a process restarted while paying has lost the pay channel when the answer comes
			((EditText) r.findViewById(R.id.et_money)).setText("40");
			r.findViewById(R.id.btn_recharge).performClick();
			waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
			UserInfoUtils.pay_channel = null;
			// Even with pay_channel null, the answer screen stays open instead of finishing.
			assertFalse(open(WXPayEntryActivity.class, shadowOf(r).getNextStartedActivity()).isFinishing());
		} finally {
			WXAPIFactory.setPaidForTest(false);
		}
	}

	@Test
	public void chosenAlipayMethodComesBackAndEndsUnpaid() {
		login("13800005007");
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		r.findViewById(R.id.rl_paymethod).performClick();
		ShadowActivity.IntentForResult req = shadowOf(r).getNextStartedActivityForResult();
		// The chooser is started for a result and gets paymethod 2 as the current choice.
		assertEquals(2, req.intent.getIntExtra("paymethod", 0));
		ChosePayMethodActivity c = open(ChosePayMethodActivity.class, req.intent);
		c.findViewById(R.id.rl_alipay).performClick();
		assertTrue(c.isFinishing());
		// Hands the chooser's result back to the recharge screen by hand, because Robolectric does
		// not deliver it on its own.
		shadowOf(r).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("支付宝", text(r.getWindow().getDecorView(), R.id.tv_paymethod));
		((EditText) r.findViewById(R.id.et_money)).setText("20");
		r.findViewById(R.id.btn_recharge).performClick();
		// Recharging with Alipay ends without payment and shows this toast.
		waitForToast("支付未完成");
	}

	/** Types the amount, taps recharge and opens the WeChat answer screen it starts. */
	private static WXPayEntryActivity recharge(RechargeActivity r, String amount) {
		((EditText) r.findViewById(R.id.et_money)).setText(amount);
		r.findViewById(R.id.btn_recharge).performClick();
		// Waits until the screen has started an activity; peek leaves the intent in place for
		// getNextStartedActivity below.
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		return open(WXPayEntryActivity.class, shadowOf(r).getNextStartedActivity());
	}

	private static void type(EditWalletActivity a, String old, String pass, String confirm) {
		((EditText) a.findViewById(R.id.et_oldpassword)).setText(old);
		((EditText) a.findViewById(R.id.et_newpassword)).setText(pass);
		((EditText) a.findViewById(R.id.et_confirmpassword)).setText(confirm);
		// Fills old, new and confirmation fields, then submits, so each call tries one full
		// combination.
		a.findViewById(R.id.btn_submit).performClick();
	}

	private static void waitForBalance(OverageActivity o, String expected) {
		// Waits until the balance view shows exactly the expected text.
		waitFor(() -> expected.equals(text(o.getWindow().getDecorView(), R.id.tv_price)));
	}

	/** Whether the backend takes this as the old wallet password (it sets the same one again). */
	private static boolean walletPasswordIs(int uid, String pwd) {
		WalletApi api = new WalletApi();
		api.act = "edit";
		api.uid = uid;
		api.pwd = pwd;
		// Because pwd and pass are equal, the edit succeeds only when pwd is the current password,
		// and the stored password stays the same for later checks.
		api.pass = pwd;
		return call(api).contains("\"success\":true");
	}

	/** An order of one plain product (32 + 3 delivery) paid from the wallet; gives its id. */
	private static int paidOrder(UserModel u) {
		// Places the order with a new address for this user, then pays it from the wallet.
		int oid = placeOrder(u, addAddress(u, "张三", "北山街1号"), "102:1:0", "1");
		payOrder(u, oid, 35.0, 1); // shop 1 sells product 102
		return oid;
	}
}
