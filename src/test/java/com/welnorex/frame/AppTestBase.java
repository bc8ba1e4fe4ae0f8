package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.WelcomeActivity;
import com.welnorex.frame.api.AddressApi;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.BaseApi;
import com.welnorex.frame.api.CaptchaApi;
import com.welnorex.frame.api.CartApi;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.api.UserApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.CartModel;
import com.welnorex.frame.model.ShopModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.widget.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** Starts the backend stand-in once, points the app's HTTP at it and gives the waits the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final double LAT = 30.27, LNG = 120.15;
	protected static BackendServer backend;
	private static final List<HttpServer> proxies = new ArrayList<HttpServer>();

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + backend.getPort());
		System.setProperty("location.lat", "" + LAT);
		System.setProperty("location.lng", "" + LNG);
		System.setProperty("location.addr", "杭州市西湖区");
		// a fresh bus and fresh in-memory location for each test, as after a new start of the app
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		UserInfoUtils.user_lat = null;
		UserInfoUtils.user_lng = null;
		UserInfoUtils.address = null;
	}

	/**
	 * Lets the requests a test sent finish before it ends, without running their answers: an answer
	 * that came later would reach the next test's looper and a screen that is gone.
	 */
	@After
	public void finishRequests() throws Exception {
		Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		long end = System.currentTimeMillis() + 20000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		for (HttpServer proxy : proxies) {
			proxy.stop(0);
		}
		proxies.clear();
	}

	/**
	 * From here on in the test, the app's requests to this api file with this act get this HTTP
	 * status and body, as from a failing server; the rest pass on. Gives the forms so answered.
	 */
	public static List<String> answer(String file, String act, int status, String body) throws IOException {
		List<String> asked = new CopyOnWriteArrayList<String>();
		int next = Integer.getInteger("http.proxyPort");
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			byte[] in = ex.getRequestBody().readAllBytes();
			String form = URLDecoder.decode(new String(in, UTF_8), UTF_8);
			int code = status;
			byte[] out = body.getBytes(UTF_8);
			if (ex.getRequestURI().getPath().endsWith("/" + file) && ("&" + form + "&").contains("&act=" + act + "&")) {
				asked.add(form);
			} else {
				HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", next, ex.getRequestURI().getPath())
						.openConnection(Proxy.NO_PROXY);
				c.setRequestMethod(ex.getRequestMethod());
				if (in.length > 0) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
					c.getOutputStream().write(in);
				}
				code = c.getResponseCode();
				out = c.getInputStream().readAllBytes();
			}
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		proxy.start();
		proxies.add(proxy);
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
		return asked;
	}

	/** Taps the list's footer twice while the server fails this act (HTTP 500); gives the two forms asked. */
	public static List<String> failTwiceAtFooter(ListView lv, String file, String act) throws IOException {
		List<String> asked = answer(file, act, 500, "");
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		for (int i = 0; i < 2; i++) {
			footer.performClick();
			waitFor(() -> text(footer, R.id.xlistview_footer_hint_textview).equals("查看更多"));
		}
		return asked;
	}

	/** Refreshes the screen's list while the server refuses this act, answering no rows. */
	public static void refreshWithoutRows(XListView.IXListViewListener screen, String file, String act) throws IOException {
		answer(file, act, 200, "{\"success\":false,\"error_msg\":\"服务器忙\"}");
		screen.onRefresh();
		waitForToast("服务器忙");
	}

	/** Runs the main looper until the condition holds (background answers post to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with this text shows. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(lastToast()));
	}

	/** Sends one api request through the app's ApiClient and returns the answer body. */
	public static String call(BaseApi api) {
		final String[] body = new String[1];
		new ApiClient(RuntimeEnvironment.getApplication()).api(api, new ApiListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(String response) {
				body[0] = response;
			}
		}, true);
		waitFor(() -> body[0] != null);
		return body[0];
	}

	/** Logs a phone in through the captcha the stand-in sent, and stores it as the app does. */
	public static UserModel login(String phone) {
		CaptchaApi captcha = new CaptchaApi();
		captcha.phone = phone;
		call(captcha);
		UserApi check = new UserApi();
		check.act = "check";
		check.phone = phone;
		check.captcha = smsCode(phone);
		check.device_id = "test-device";
		BaseModel<UserModel> base = new Gson().fromJson(call(check),
				new TypeToken<BaseModel<UserModel>>() {
				}.getType());
		UserInfoUtils.setUserInfo(base.result);
		return base.result;
	}

	/** A copy of the backend stand-in's private list of this name, taken under its lock (its thread changes it). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> backendList(String name) {
		try {
			Field f = BackendServer.class.getDeclaredField(name);
			f.setAccessible(true);
			synchronized (backend) {
				return new ArrayList<>((List<T>) f.get(backend));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static String smsCode(String phone) {
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(backend.lastSms(phone));
		m.find();
		return m.group();
	}

	/** The text of every shown TextView under the view, one per line. */
	public static String visibleText(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(visibleText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The text a TextView shows. */
	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	/** The "result" of an answer body, read as the token's type. */
	public static <T> T result(String body, TypeToken<BaseModel<T>> type) {
		return new Gson().<BaseModel<T>>fromJson(body, type.getType()).result;
	}

	/** Adds an address for the user (mobile 13912345678, at LAT/LNG, sex 1, not default); gives its id. */
	public static int addAddress(UserModel u, String name, String address) {
		AddressApi api = new AddressApi();
		api.act = "add";
		api.uid = u.uid;
		api.name = name;
		api.mobile = "13912345678";
		api.address = address;
		api.lat = LAT;
		api.lng = LNG;
		api.sex = 1;
		api.is_default = 0;
		return result(call(api), new TypeToken<BaseModel<Integer>>() {
		});
	}

	/** Puts "pid:num:rules;..." in the user's cart; gives the cart rows the answer lists. */
	public static List<CartModel> addCart(UserModel u, String product) {
		CartApi cart = new CartApi();
		cart.act = "add";
		cart.uid = u.uid;
		cart.product = product;
		return result(call(cart), new TypeToken<BaseModel<List<CartModel>>>() {
		});
	}

	/** Puts "pid:num:rules" in the user's cart and orders its first row (pay_type 1, this mode); gives the order id. */
	public static int placeOrder(UserModel u, int aid, String product, String mode) {
		List<CartModel> rows = addCart(u, product);
		OrderApi order = new OrderApi();
		order.act = "add";
		order.uid = u.uid;
		order.aid = aid;
		order.cid = "" + rows.get(0).id;
		order.pay_type = 1;
		order.mode = mode;
		return result(call(order), new TypeToken<BaseModel<Integer>>() {
		});
	}

	/** Pays the order from the wallet (password 123456) and checks the backend took it. */
	public static void payOrder(UserModel u, int oid, double money, int sid) {
		OrderApi paid = new OrderApi();
		paid.act = "paid";
		paid.uid = u.uid;
		paid.oid = oid;
		paid.paymoney = money;
		paid.pay_method = 1;
		paid.pay_pass = "123456";
		paid.sid = sid;
		assertEquals(1, (int) result(call(paid), new TypeToken<BaseModel<Integer>>() {
		}));
	}

	/** Checks the intent names this activity; gives the intent back. */
	public static Intent assertStarts(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next activity this one started, checked to be of this type. */
	public static Intent next(Activity a, Class<?> type) {
		return assertStarts(type, shadowOf(a).getNextStartedActivity());
	}

	/** Checks the intent names this activity, then builds and sets it up. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, assertStarts(type, intent)).setup().get();
	}

	/** The main tabs started on this tab (setup runs the posted work). */
	public static MainTabActivity mainTab(int tab) {
		return Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("tab", tab)).setup().get();
	}

	/** Starts the launcher on a later run and follows it into the tabs, as the app does. */
	public static MainTabActivity launch() {
		UserInfoUtils.setFirst(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return open(MainTabActivity.class, shadowOf(welcome).getNextStartedActivity());
	}

	/** The shops a shop list shows, in order (header and footer rows skipped). */
	public static List<ShopModel> shops(ListView lv) {
		List<ShopModel> r = new ArrayList<ShopModel>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ShopModel) {
				r.add((ShopModel) a.getItem(i));
			}
		}
		return r;
	}

	/** The list's row that shows this text. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	public static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
