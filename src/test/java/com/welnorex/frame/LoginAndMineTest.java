/*
 * Drives the Mine tab and the screens it opens, checking both what the screens show and what the
 * backend helpers of AppTestBase record. Screens started for a result are opened by hand from the
 * captured intent. Robolectric does not deliver results on its own, so each result is passed back
 * with receiveResult before the launching screen is checked. Login goes through the captcha flow
 * using the code read back by smsCode. The settings screen logs out, and feedback is checked as
 * the last stored row.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.welnorex.frame.activity.AboutsUsActivity;
import com.welnorex.frame.activity.FeedBackActivity;
import com.welnorex.frame.activity.LoginActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.OrderListActivity;
import com.welnorex.frame.activity.ServiceDealActivity;
import com.welnorex.frame.activity.SiteActivity;
import com.welnorex.frame.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Log in from Mine, settings and log out, about us and terms, feedback. */
public class LoginAndMineTest extends AppTestBase {

	@Test
	public void mineRowNeedsLoginThenOpensItsScreen() {
		String phone = "13800004001";
		MainTabActivity main = mainTab(2);
		// When logged out, the name row shows the quick-login label, and the order row starts
		// LoginActivity for a result instead of the order list.
		assertEquals("快捷登录", text(main.findViewById(R.id.tv_username)));
		main.findViewById(R.id.rl_order).performClick();
		IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = open(LoginActivity.class, toLogin.intent);
		EditText et_phone = login.findViewById(R.id.et_phone);
		EditText et_captcha = login.findViewById(R.id.et_captcha);
		Button send = login.findViewById(R.id.btn_sendCaptcha);

		// This number has ten digits, one short of eleven, so both sending the captcha and logging
		// in are refused and the send button stays enabled.
		et_phone.setText("1380000400");
		send.performClick();
		assertEquals("请检查手机号码", lastToast());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请检查手机号码", lastToast());
		assertTrue(send.isClickable());

		et_phone.setText(phone);
		send.performClick();
		waitForToast("验证码已发送");
		// Once a code is sent the button is locked, and a login attempt without a captcha is then
		// refused.
		assertFalse(send.isClickable());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", lastToast());

		String code = smsCode(phone);
		// Picks a six-digit code that is sure to differ from the real one: 000000, unless the real
		// code is itself 000000.
		et_captcha.setText(code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("验证码错误");
		assertFalse(login.isFinishing());

		et_captcha.setText(code);
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes asynchronously, so the test waits for the finish before reading the
		// result code and the saved user.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(phone, UserInfoUtils.getUserInfo().phone);

		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		// The default name ends with the last four digits of the phone: 13800004001 gives 4001.
		assertEquals("用户4001", text(main.findViewById(R.id.tv_username)));
		main.findViewById(R.id.rl_order).performClick();
		next(main, OrderListActivity.class);

		// the captcha button unlocks after its minute
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The main looper clock has moved past the one-minute lock, so the button is enabled again
		// and its label is back to the initial text.
		assertTrue(send.isClickable());
		assertEquals("获取验证码", send.getText().toString());
	}

	@Test
	public void settingsLogOutReturnsMineToLoginAndShowsTerms() {
		// This phone belongs to a user who sees the VIP row, so the test can check that logging
		// out hides it.
		login("13900000000");
		MainTabActivity main = mainTab(2);
		assertEquals("用户0000", text(main.findViewById(R.id.tv_username)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_vip).getVisibility());
		main.findViewById(R.id.iv_setting).performClick();
		IntentForResult toSite = shadowOf(main).getNextStartedActivityForResult();
		SiteActivity site = open(SiteActivity.class, toSite.intent);

		site.findViewById(R.id.rl_service_deal).performClick();
		ServiceDealActivity deal = open(ServiceDealActivity.class, shadowOf(site).getNextStartedActivity());
		assertTrue(webData(deal).startsWith("<h3>服务条款</h3>"));

		// Logging out finishes the settings screen at once and clears the stored user. Its own
		// result code is forwarded so that Mine redraws as logged out.
		site.findViewById(R.id.btn_logout).performClick();
		assertTrue(site.isFinishing());
		assertFalse(UserInfoUtils.isLogin());
		shadowOf(main).receiveResult(toSite.intent, shadowOf(site).getResultCode(), null);
		assertEquals("快捷登录", text(main.findViewById(R.id.tv_username)));
		assertEquals(View.GONE, main.findViewById(R.id.rl_vip).getVisibility());
		main.findViewById(R.id.rl_feedback).performClick();
		// With no user, the feedback row is also routed to LoginActivity.
		assertStarts(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	@Test
	public void aboutUsLoadsNewsTwoWithoutLogin() {
		// No user is logged in here: the about page opens without a login.
		MainTabActivity main = mainTab(2);
		main.findViewById(R.id.rl_abouts).performClick();
		AboutsUsActivity about = open(AboutsUsActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(webData(about).startsWith("<h3>关于我们</h3>"));
	}

	@Test
	public void feedbackIsStoredAndEmptyRefused() {
		login("13800004003");
		MainTabActivity main = mainTab(2);
		main.findViewById(R.id.rl_feedback).performClick();
		FeedBackActivity feedback = open(FeedBackActivity.class, shadowOf(main).getNextStartedActivity());
		// An empty submit is refused with a toast and leaves the screen open.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入您的意见！", lastToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.et_content)).setText("配送很快，点赞");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功，感谢您的宝贵意见", lastToast());
		// The stored contact is the logged-in phone, which the test never types on the screen.
		Map<String, Object> last = lastFeedback();
		assertEquals("配送很快，点赞", last.get("content"));
		assertEquals("13800004003", last.get("contactway"));
	}

	/**
	 * Waits until the screen has called loadDataWithBaseURL on its WebView, then returns the HTML
	 * passed in that call.
	 */
	private static String webData(Activity activity) {
		WebView web = activity.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The newest feedback is the list's last entry. An empty list makes get throw
	 * IndexOutOfBoundsException, which fails the test.
	 */
	private static Map<String, Object> lastFeedback() {
		List<Map<String, Object>> all = backendList("feedbacks");
		return all.get(all.size() - 1);
	}
}
