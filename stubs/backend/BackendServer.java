// Stand-in for the app's backend server http://app.backend.example/api/*.php; seed data in /backend/seed.json (a new wallet gets settings.wallet_balance and the password settings.wallet_password, "123456").
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private static final String IMG = "http://app.backend.example/img/";

	static class Seed { Settings settings; List<Shop> shops; List<News> news; }
	static class Settings { int page_size; double radius_km; double wallet_balance; String wallet_password, default_head_icon; List<String> vip_phones; }
	static class Shop {
		int id, category, is_work, sales;
		double score, bid_price, distribution_charge, latitude, longitude;
		String shop_name, logo, shop_category, average_service_time, mobile, province, city, area, address, shop_advert, shop_info;
		List<Map<String, String>> delivery_time;
		List<String> trading_mode;
		List<Cat> products;
	}
	static class Cat { int category_id; String category_name; List<Prod> product; }
	static class Prod { int product_id; double product_price; String product_name, product_unit, product_img; List<RuleGroup> rules; transient Shop shop; }
	static class RuleGroup { String name; List<Rule> value; }
	static class Rule { int rule_id; String rule_name; double rule_value; }
	static class News { int id; String title, content; }

	static class User { int uid, level; String phone, nikename, head_icon, cardnum, pwd; double balance; }
	static class Address { Integer id, user_id, address_default, sex; String conisgnee, longitude, latitude, address, mobile; }
	static class CartRow { Integer id, shop_id, product_id, user_id; String product_name, product_img, product_rule, product_rule_desc; Double product_price; int nums; }
	static class Order {
		int id, uid, shop_id, nums, is_discuss;
		double all_price, freight;
		String order_sn, order_status, pay_status, consignee, mobile, address_info, create_time, time, mode, remark;
		List<CartRow> goods;
		List<String[]> steps = new ArrayList<>();
	}
	static class Comment { Integer shop_id, user_id; Float score_total; String content, create_date, espeed, scroe_eservice, score_product, user_icon, user_name; }
	static class Trade { transient int uid; Integer order_id, trade_type; String order_sn, trade_time; Double in_amount, out_amount; }
	static class Reply { boolean success; String error_msg; Object result; Reply(boolean s, String m, Object r) { success = s; error_msg = m; result = r; } }
	static class Fail extends RuntimeException { Fail(String msg) { super(msg, null, false, false); } }

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random rnd = new Random();
	private HttpServer server;
	private Seed seed;
	private byte[] placeholder;
	private int seq;
	private final Map<Integer, Shop> shops = new LinkedHashMap<>();
	private final Map<Integer, Prod> prods = new HashMap<>();
	private final Map<Integer, News> news = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>(), captchas = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<User> users = new ArrayList<>();
	private final List<Address> addresses = new ArrayList<>();
	private final List<CartRow> carts = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<int[]> favs = new ArrayList<>(); // {id, uid, shop_id}
	private final List<Trade> trades = new ArrayList<>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<>();

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
			b.seed = b.gson.fromJson(r, Seed.class);
		}
		for (Shop s : b.seed.shops) {
			b.shops.put(s.id, s);
			for (Cat c : s.products)
				for (Prod p : c.product) {
					p.shop = s;
					b.prods.put(p.product_id, p);
				}
		}
		for (News n : b.seed.news) b.news.put(n.id, n);
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++) im.setRGB(x, y, 0xFFB74D);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bo);
		b.placeholder = bo.toByteArray();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		b.server.createContext("/", b::handle);
		b.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	public static void main(String[] args) throws Exception {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on 127.0.0.1:" + b.getPort());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				byte[] up;
				synchronized (this) {
					up = uploads.get(name);
				}
				out = up != null ? up : placeholder;
				type = up == null ? "image/png" : URLConnection.guessContentTypeFromName(name);
				if (type == null) type = "application/octet-stream";
			} else {
				Map<String, String> p = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p);
				else form(new String(body, UTF_8), p);
				Reply r;
				try {
					r = call(path, p);
				} catch (Fail f) {
					r = new Reply(false, f.getMessage(), null);
				}
				out = gson.toJson(r).getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = gson.toJson(new Reply(false, "服务器错误", null)).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"), NAME = Pattern.compile("\\bname=\"([^\"]*)\""),
			FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	// A file part goes in as p[name] = file name and p[name + "#data"] = its bytes as ISO-8859-1 text.
	private static void multipart(byte[] body, String ct, Map<String, String> p) {
		Matcher bm = BOUNDARY.matcher(ct);
		if (!bm.find()) return;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
			if (!n.find()) continue;
			if (f.find()) {
				p.put(n.group(1), f.group(1));
				p.put(n.group(1) + "#data", val);
			} else {
				p.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.trim().isEmpty() || v.trim().equals("null") ? null : v.trim();
	}

	private static Double d(Map<String, String> p, String k) {
		String v = s(p, k);
		try {
			return v == null ? null : Double.valueOf(v);
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
	}

	private static Integer i(Map<String, String> p, String k) {
		Double v = d(p, k);
		return v == null ? null : v.intValue();
	}

	private static boolean eq(Integer a, Integer b) {
		return a != null && a.equals(b);
	}

	private static <T> T first(List<T> l, Predicate<T> f) {
		for (T t : l) if (f.test(t)) return t;
		return null;
	}

	// The items that match, newest (last added) first.
	private static <T> List<T> newest(List<T> l, Predicate<T> f) {
		List<T> r = new ArrayList<>();
		for (int k = l.size() - 1; k >= 0; k--) if (f.test(l.get(k))) r.add(l.get(k));
		return r;
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static Reply ok(Object result, String msg) {
		return new Reply(true, msg, result);
	}

	private static String num(double v) {
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String now(String f) {
		return new SimpleDateFormat(f).format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String img(String name) {
		return IMG + name + ".png";
	}

	/**
	 * No text message is sent here, unlike an SMS gateway, which delivers the text to the phone.
	 * The text is only printed and kept as the phone's latest message, replacing the one before;
	 * lastSms reads it back, and the tests' smsCode pulls the code out of it.
	 */
	private void send(String phone, String text) {
		System.out.println("[SMS] " + phone + ": " + text);
		sms.put(phone, text);
	}

	private User user(Map<String, String> p, String k) {
		Integer uid = i(p, k);
		User u = first(users, x -> eq(x.uid, uid));
		if (u == null) throw new Fail("请先登录");
		return u;
	}

	private Shop shop(Integer id) {
		Shop s = id == null ? null : shops.get(id);
		if (s == null) throw new Fail("商家不存在");
		return s;
	}

	private Order order(User u, Integer oid) {
		Order o = first(orders, x -> eq(x.id, oid) && x.uid == u.uid);
		if (o == null) throw new Fail("订单不存在");
		return o;
	}

	private Address address(User u, Integer id, String msg) {
		Address a = first(addresses, x -> eq(x.id, id) && x.user_id == u.uid);
		if (a == null) throw new Fail(msg);
		return a;
	}

	// The wallet password comes as its MD5, in either case.
	private static void walletPwd(User u, Map<String, String> p, String k, String msg) {
		if (!u.pwd.equalsIgnoreCase(p.getOrDefault(k, ""))) throw new Fail(msg);
	}

	private <T> List<T> page(List<T> all, Map<String, String> p, String emptyMsg) {
		Integer pg = i(p, "page");
		int size = seed.settings.page_size, from = ((pg == null || pg < 1) ? 0 : pg - 1) * size;
		if (all.isEmpty()) throw new Fail(emptyMsg);
		if (from >= all.size()) throw new Fail("没有更多数据了");
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	// The shop's distance from the user's location, none without one.
	private static Double km(Shop s, Double lat, Double lng) {
		return lat == null || lng == null ? null : km(lat, lng, s.latitude, s.longitude);
	}

	private int sales(Shop s) {
		int n = s.sales;
		for (Order o : orders) if (o.shop_id == s.id) n++;
		return n;
	}

	private int commentNum(Shop s) {
		int n = 0;
		for (Comment c : comments) if (c.shop_id == s.id) n++;
		return n;
	}

	private Map<String, Object> shopModel(Shop s, Double km, Integer favId) {
		return m("id", s.id, "shop_name", s.shop_name, "is_work", s.is_work, "logo", img(s.logo), "shop_score", num(s.score),
				"distance", km == null ? "" : String.format("%.2f", km), "distribution_charge", num(s.distribution_charge),
				"average_service_time", s.average_service_time, "comment_num", "" + commentNum(s), "bid_price", num(s.bid_price),
				"order_num", "" + sales(s), "fav_id", favId);
	}

	private List<Object> shopModels(List<Shop> l, Map<Shop, Double> dist) {
		List<Object> r = new ArrayList<>();
		for (Shop s : l) r.add(shopModel(s, dist.get(s), null));
		return r;
	}

	private Map<String, Object> orderItem(Order o) {
		Shop s = shops.get(o.shop_id);
		List<Object> g = new ArrayList<>();
		for (CartRow c : o.goods)
			g.add(m("nums", c.nums, "product_price", c.product_price, "product_name", c.product_name, "product_img", c.product_img, "product_rule_desc", c.product_rule_desc));
		return m("id", o.id, "order_sn", o.order_sn, "all_price", o.all_price, "order_status", o.order_status, "goods_list", g,
				"is_cancel_order", 0, "is_denial_orders", 0, "is_discuss", o.is_discuss, "nums", o.nums, "shop_id", o.shop_id,
				"freight_amount", o.freight, "shop_name", s.shop_name, "shop_logo", img(s.logo));
	}

	private Rule rule(Prod pr, String id) {
		if (pr.rules != null)
			for (RuleGroup g : pr.rules)
				for (Rule r : g.value) if (String.valueOf(r.rule_id).equals(id)) return r;
		throw new Fail("商品规格不存在");
	}

	private synchronized Reply call(String path, Map<String, String> p) {
		String name = path.replaceAll(".*/api/(\\w+)\\.php$", "$1");
		String key = name.equals("captcha") ? name : name + "/" + s(p, "act");
		switch (key) {
		case "captcha": {
			String phone = s(p, "phone");
			if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("手机号码不正确");
			String code = String.format("%06d", rnd.nextInt(1000000));
			captchas.put(phone, code);
			send(phone, "您的验证码是" + code + "，请勿告诉他人。");
			return ok(1, "验证码已发送");
		}
		case "user/check": {
			String phone = s(p, "phone"), code = s(p, "captcha");
			if (phone == null || code == null || !code.equals(captchas.get(phone))) throw new Fail("验证码错误");
			captchas.remove(phone);
			User u = first(users, x -> x.phone.equals(phone));
			if (u == null) {
				u = new User();
				u.uid = ++seq;
				u.phone = phone;
				u.nikename = "用户" + phone.substring(phone.length() - 4);
				u.head_icon = img(seed.settings.default_head_icon);
				if (seed.settings.vip_phones.contains(phone)) {
					u.level = 2;
					u.cardnum = String.format("8800%08d", u.uid);
				}
				u.balance = seed.settings.wallet_balance;
				u.pwd = md5(seed.settings.wallet_password);
				users.add(u);
			}
			return ok(userModel(u), "登录成功");
		}
		case "user/info":
			return ok(userModel(user(p, "uid")), "获取成功");
		case "user/edit": {
			User u = user(p, "uid");
			String nick = s(p, "nikename");
			if (nick == null) throw new Fail("昵称不能为空");
			u.nikename = nick;
			String data = p.get("head_icon#data");
			if (data != null && !data.isEmpty()) {
				String file = p.getOrDefault("head_icon", ""), ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".png";
				String stored = "head_" + u.uid + "_" + (++seq) + ext.toLowerCase();
				uploads.put(stored, data.getBytes(ISO_8859_1));
				u.head_icon = IMG + stored;
			}
			return ok(1, "修改成功");
		}
		case "user/vip": {
			User u = user(p, "uid");
			if (u.level != 2) throw new Fail("您还不是会员");
			return ok(m("id", u.uid, "uid", u.uid, "cardnum", u.cardnum, "qcode", img("qcode_" + u.uid)), "获取成功");
		}
		case "shop/list": {
			Double lat = d(p, "user_lat"), lng = d(p, "user_lng");
			if (lat == null || lng == null) throw new Fail("无法获取您的位置");
			Integer cls = i(p, "classification"), sort = i(p, "sort");
			Map<Shop, Double> dist = new HashMap<>();
			List<Shop> l = new ArrayList<>();
			for (Shop s : shops.values()) {
				double km = km(lat, lng, s.latitude, s.longitude);
				if (km <= seed.settings.radius_km && (cls == null || cls == 0 || cls == s.category)) {
					dist.put(s, km);
					l.add(s);
				}
			}
			Comparator<Shop> c;
			switch (sort == null ? 1 : sort) {
			case 2: c = Comparator.comparingInt(s -> -sales(s)); break;
			case 3: c = Comparator.comparingDouble(dist::get); break;
			case 4: c = Comparator.comparingDouble(s -> -s.score); break;
			case 5: c = Comparator.comparingDouble(s -> s.bid_price); break;
			default: c = Comparator.comparingInt(s -> -s.is_work);
			}
			l.sort(c);
			return ok(shopModels(page(l, p, "附近暂无商家"), dist), "获取成功");
		}
		case "shop/search_shop": {
			String kw = s(p, "keyword");
			Double lat = d(p, "user_lat"), lng = d(p, "user_lng");
			Map<Shop, Double> dist = new HashMap<>();
			List<Shop> l = new ArrayList<>();
			for (Shop s : shops.values())
				if (kw != null && s.shop_name.contains(kw)) {
					dist.put(s, km(s, lat, lng));
					l.add(s);
				}
			if (lat != null && lng != null) l.sort(Comparator.comparingDouble(dist::get));
			return ok(shopModels(page(l, p, "没有找到相关商家"), dist), "获取成功");
		}
		case "shop/info": {
			Shop s = shop(i(p, "id"));
			Double km = km(s, d(p, "user_lat"), d(p, "user_lng"));
			String sales = "" + sales(s);
			return ok(m("id", s.id, "logo", img(s.logo), "shop_name", s.shop_name, "shop_category", s.shop_category, "is_work", s.is_work,
					"average_service_time", s.average_service_time, "shop_comment_num", "" + commentNum(s), "shop_order_num", sales,
					"order_num", sales, "bid_price", s.bid_price, "distribution_charge", num(s.distribution_charge),
					"distance", km == null ? null : String.format("%.2f", km), "shop_advert", s.shop_advert, "shop_info", s.shop_info,
					"province", s.province, "city", s.city, "area", s.area, "address", s.address, "mobile", s.mobile, "shop_score", s.score,
					"latitude", s.latitude, "longitude", s.longitude, "delivery_time", s.delivery_time), "获取成功");
		}
		case "shop/trading_mode":
			return ok(shop(i(p, "sid")).trading_mode, "获取成功");
		case "product/list": {
			Shop s = shop(i(p, "sid"));
			List<Object> r = new ArrayList<>();
			for (Cat c : s.products) {
				List<Object> l = new ArrayList<>();
				for (Prod pr : c.product)
					l.add(m("product_id", pr.product_id, "product_name", pr.product_name, "product_price", pr.product_price, "product_img", img(pr.product_img),
							"product_unit", pr.product_unit, "is_rule", pr.rules == null || pr.rules.isEmpty() ? 0 : 1));
				r.add(m("category_name", c.category_name, "category_id", c.category_id, "product", l));
			}
			if (r.isEmpty()) throw new Fail("该商家暂无商品");
			return ok(r, "获取成功");
		}
		case "product/get_rule": {
			Integer pid = i(p, "pid");
			Prod pr = pid == null ? null : prods.get(pid);
			if (pr == null) throw new Fail("商品不存在");
			if (pr.rules == null || pr.rules.isEmpty()) throw new Fail("该商品没有规格");
			return ok(pr.rules, "获取成功");
		}
		case "cart/add": {
			User u = user(p, "uid");
			String cart = s(p, "product");
			List<CartRow> rows = new ArrayList<>();
			if (cart != null)
				for (String item : cart.split(";")) {
					String[] f = item.split(":", -1);
					if (f.length < 2 || f[0].trim().isEmpty()) continue;
					Prod pr = prods.get(Integer.valueOf(f[0].trim()));
					if (pr == null) throw new Fail("商品不存在");
					int n = Integer.parseInt(f[1].trim());
					if (n <= 0) continue;
					String ids = f.length > 2 ? f[2].trim() : "";
					if (ids.equals("0") || ids.equals("null")) ids = "";
					double price = pr.product_price;
					List<String> names = new ArrayList<>();
					for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
						Rule r = rule(pr, id.trim());
						price += r.rule_value;
						names.add(r.rule_name);
					}
					CartRow c = new CartRow();
					c.id = ++seq;
					c.shop_id = pr.shop.id;
					c.product_id = pr.product_id;
					c.product_name = pr.product_name;
					c.product_img = img(pr.product_img);
					c.product_rule = ids.isEmpty() ? "0" : ids;
					c.product_rule_desc = String.join(",", names);
					c.product_price = round2(price);
					c.user_id = u.uid;
					c.nums = n;
					rows.add(c);
				}
			if (rows.isEmpty()) throw new Fail("购物车是空的");
			carts.removeIf(c -> c.user_id == u.uid);
			carts.addAll(rows);
			return ok(rows, "加入购物车成功");
		}
		case "cart/flush": {
			User u = user(p, "uid");
			carts.removeIf(c -> c.user_id == u.uid);
			return ok(1, "购物车已清空");
		}
		case "order/add": {
			User u = user(p, "uid");
			Address a = address(u, i(p, "aid"), "请选择您的收货地址");
			List<String> cid = List.of(p.getOrDefault("cid", "").replace(" ", "").split(","));
			List<CartRow> rows = new ArrayList<>();
			for (CartRow c : carts) if (c.user_id == u.uid && cid.contains("" + c.id)) rows.add(c);
			if (rows.isEmpty()) throw new Fail("购物车是空的");
			for (CartRow c : rows) if (!c.shop_id.equals(rows.get(0).shop_id)) throw new Fail("一次只能提交同一家商家的商品");
			Shop s = shops.get(rows.get(0).shop_id);
			Order o = new Order();
			o.id = ++seq;
			o.uid = u.uid;
			o.shop_id = s.id;
			o.goods = rows;
			double sum = 0;
			for (CartRow c : rows) {
				sum += c.product_price * c.nums;
				o.nums += c.nums;
			}
			o.freight = s.distribution_charge;
			o.all_price = round2(sum + o.freight);
			o.mode = s(p, "mode");
			o.order_status = "1".equals(o.mode) ? "1" : "2";
			o.pay_status = "0";
			o.order_sn = now("yyyyMMddHHmmss") + String.format("%04d", o.id);
			o.consignee = a.conisgnee;
			o.mobile = a.mobile;
			o.address_info = a.address;
			o.create_time = now("yyyy-MM-dd HH:mm:ss");
			o.time = s(p, "time");
			o.remark = s(p, "user_remark");
			o.steps.add(new String[] {"订单已提交", now("yyyy-MM-dd HH:mm")});
			orders.add(o);
			carts.removeAll(rows);
			return ok(o.id, "下单成功");
		}
		case "order/get_list": {
			User u = user(p, "uid");
			Integer st = i(p, "status");
			List<Object> r = new ArrayList<>();
			for (Order o : page(newest(orders, x -> x.uid == u.uid && (st == null || st == 0 || x.order_status.equals("" + st))), p, "您还没有订单"))
				r.add(orderItem(o));
			return ok(r, "获取成功");
		}
		case "order/detail": {
			Order o = order(user(p, "uid"), i(p, "oid"));
			Map<String, Object> r = orderItem(o);
			r.putAll(m("address_info", o.address_info, "consignee", o.consignee, "mobile", o.mobile, "consignee_phone", shops.get(o.shop_id).mobile,
					"pay_status", o.pay_status, "order_status_id", Integer.valueOf(o.order_status), "shipping_status", "1",
					"create_time", o.create_time));
			return ok(r, "获取成功");
		}
		case "order/logistics": {
			Order o = order(user(p, "uid"), i(p, "oid"));
			List<Object> l = new ArrayList<>();
			for (String[] st : o.steps) l.add(m("status", "1", "text", st[0], "time", st[1]));
			return ok(l, "获取成功");
		}
		case "order/paid": {
			User u = user(p, "uid");
			Order o = order(u, i(p, "oid"));
			if (!o.order_status.equals("1")) throw new Fail("该订单无需支付");
			if (!eq(i(p, "pay_method"), 1)) throw new Fail("暂不支持该支付方式");
			walletPwd(u, p, "pay_pass", "支付密码错误");
			if (u.balance < o.all_price) throw new Fail("余额不足");
			u.balance = round2(u.balance - o.all_price);
			o.order_status = "2";
			o.pay_status = "1";
			o.steps.add(new String[] {"订单已付款", now("yyyy-MM-dd HH:mm")});
			Trade t = new Trade();
			t.uid = u.uid;
			t.order_id = o.id;
			t.order_sn = o.order_sn;
			t.trade_type = 3;
			t.trade_time = now("yyyy-MM-dd HH:mm:ss");
			t.in_amount = 0.0;
			t.out_amount = o.all_price;
			trades.add(t);
			return ok(1, "支付成功");
		}
		case "order/recharge": {
			user(p, "uid");
			Double money = d(p, "paymoney");
			Integer method = i(p, "pay_method");
			if (money == null || money <= 0) throw new Fail("请输入正确的充值金额");
			if (!eq(method, 1) && !eq(method, 2)) throw new Fail("请选择支付方式");
			String no = now("yyyyMMddHHmmss") + String.format("%04d", ++seq), fee = String.format("%.2f", money);
			Map<String, Object> r = m("out_trade_no", no, "total_fee", fee, "subject", "钱包充值", "body", "钱包余额充值");
			// Both payment answers carry the fixed sign "UNSIGNED" and fixed partner and app ids.
			// Alipay and WeChat Pay instead check the sign against the merchant's key before they
			// take an order, so these answers cannot start a real payment.
			if (method == 1)
				r.putAll(m("service", "mobile.securitypay.pay", "partner", "YOUR_ALIPAY_PARTNER", "seller_email", "YOUR_ALIPAY_SELLER",
						"_input_charset", "utf-8", "sign_type", "RSA", "payment_type", "1", "sign", "UNSIGNED"));
			else
				r.putAll(m("appid", "YOUR_WECHAT_APP_ID", "partnerid", "YOUR_WECHAT_PARTNER_ID", "prepayid", "wx" + no,
						"noncestr", md5(no + rnd.nextLong()), "timestamp", "" + System.currentTimeMillis() / 1000, "sign", "UNSIGNED"));
			return ok(r, "充值订单已生成");
		}
		case "address/get_list": {
			User u = user(p, "uid");
			List<Address> l = new ArrayList<>();
			for (Address a : addresses) if (a.user_id == u.uid) l.add(a);
			if (l.isEmpty()) throw new Fail("您还没有收货地址");
			return ok(l, "获取成功");
		}
		case "address/detail": {
			User u = user(p, "uid");
			Address a = address(u, i(p, "id"), "收货地址不存在");
			return ok(a, "获取成功");
		}
		case "address/get_default": {
			User u = user(p, "uid");
			Address a = first(addresses, x -> x.user_id == u.uid && x.address_default == 1);
			if (a == null) a = first(addresses, x -> x.user_id == u.uid);
			if (a == null) throw new Fail("您还没有收货地址");
			return ok(a, "获取成功");
		}
		case "address/add":
		case "address/edit": {
			User u = user(p, "uid");
			boolean add = key.endsWith("add");
			Integer id = i(p, "id");
			Address a = add ? new Address() : address(u, id, "收货地址不存在");
			if (s(p, "name") == null || s(p, "mobile") == null || s(p, "address") == null) throw new Fail("请填写完整的收货信息");
			a.conisgnee = s(p, "name");
			a.mobile = s(p, "mobile");
			a.address = s(p, "address");
			a.latitude = s(p, "lat");
			a.longitude = s(p, "lng");
			a.sex = i(p, "sex");
			boolean def = eq(i(p, "is_default"), 1) || first(addresses, x -> x.user_id == u.uid && x != a) == null;
			if (def) for (Address x : addresses) if (x.user_id == u.uid) x.address_default = 0;
			a.address_default = def ? 1 : 0;
			if (add) {
				a.id = ++seq;
				a.user_id = u.uid;
				addresses.add(a);
				return ok(a.id, "添加成功");
			}
			return ok(1, "修改成功");
		}
		case "address/del": {
			User u = user(p, "uid");
			Address a = address(u, i(p, "id"), "收货地址不存在");
			addresses.remove(a);
			Address next = first(addresses, x -> x.user_id == u.uid);
			if (a.address_default == 1 && next != null) next.address_default = 1;
			return ok(1, "删除成功");
		}
		case "comment/list": {
			Integer sid = i(p, "shop_id"), type = i(p, "type");
			List<Comment> l = page(newest(comments, c -> {
				float t = c.score_total;
				return eq(c.shop_id, sid) && (type == null || type == 1 || (type == 2 && t >= 12) || (type == 3 && t >= 6 && t < 12) || (type == 4 && t < 6));
			}), p, "暂无评论");
			for (Comment c : l) {
				User u = first(users, x -> eq(x.uid, c.user_id));
				c.user_name = u.nikename;
				c.user_icon = u.head_icon;
			}
			return ok(l, "获取成功");
		}
		case "comment/add": {
			User u = user(p, "user_id");
			Order o = order(u, i(p, "order_id"));
			if (o.is_discuss == 1) throw new Fail("该订单已评价过了");
			if (s(p, "content") == null) throw new Fail("请输入评论内容");
			Comment c = new Comment();
			c.shop_id = o.shop_id;
			c.user_id = u.uid;
			c.content = s(p, "content");
			c.create_date = now("yyyy-MM-dd HH:mm");
			Double total = d(p, "score_total"), prod = d(p, "score_product"), serv = d(p, "score_eservice"), speed = d(p, "espeed");
			c.score_total = total == null ? 0f : total.floatValue();
			c.score_product = num(prod == null ? 0 : prod);
			c.scroe_eservice = num(serv == null ? 0 : serv);
			c.espeed = num(speed == null ? 0 : speed);
			comments.add(c);
			o.is_discuss = 1;
			return ok(1, "评论成功");
		}
		case "fav/get_list": {
			User u = user(p, "uid");
			List<int[]> l = page(newest(favs, f -> f[1] == u.uid), p, "暂无收藏");
			Double lat = d(p, "user_lat"), lng = d(p, "user_lng");
			List<Object> r = new ArrayList<>();
			for (int[] f : l) {
				Shop s = shops.get(f[2]);
				r.add(shopModel(s, km(s, lat, lng), f[0]));
			}
			return ok(r, "获取成功");
		}
		case "fav/add": {
			User u = user(p, "uid");
			Shop s = shop(i(p, "val"));
			if (first(favs, f -> f[1] == u.uid && f[2] == s.id) != null) throw new Fail("已经收藏过了");
			favs.add(new int[] {++seq, u.uid, s.id});
			return ok(1, "收藏成功");
		}
		case "wallet/info": {
			User u = user(p, "uid");
			return ok(m("amount", round2(u.balance), "wallet_pwd", 1), "获取成功");
		}
		case "wallet/edit": {
			User u = user(p, "uid");
			String pass = s(p, "pass");
			walletPwd(u, p, "pwd", "原密码错误");
			if (pass == null) throw new Fail("请输入新密码");
			u.pwd = pass.toLowerCase();
			return ok(1, "修改成功");
		}
		case "wallet/pass": {
			User u = user(p, "uid");
			String phone = s(p, "phone");
			if (phone != null && !phone.equals(u.phone)) throw new Fail("手机号码与账号不符");
			String pwd = String.format("%06d", rnd.nextInt(1000000));
			u.pwd = md5(pwd);
			send(u.phone, "您的新钱包支付密码是" + pwd + "，请妥善保管。");
			return ok(1, "新密码已通过短信发送");
		}
		case "news/info": {
			Integer id = i(p, "id");
			News n = id == null ? null : news.get(id);
			if (n == null) throw new Fail("内容不存在");
			return ok(List.of(m("title", n.title, "content", n.content)), "获取成功");
		}
		case "traderecord/get_list": {
			User u = user(p, "uid");
			List<Trade> l = newest(trades, t -> t.uid == u.uid);
			if (l.isEmpty()) throw new Fail("暂无交易记录");
			return ok(l, "获取成功");
		}
		case "feedback/add": {
			String content = s(p, "content");
			if (content == null) throw new Fail("请输入反馈内容");
			feedbacks.add(m("uid", i(p, "uid"), "contactway", s(p, "contactway"), "content", content, "time", now("yyyy-MM-dd HH:mm:ss")));
			return ok(1, "提交成功");
		}
		default:
			throw new Fail("接口不存在");
		}
	}

	private Map<String, Object> userModel(User u) {
		return m("uid", u.uid, "cardnum", u.cardnum, "head_icon", u.head_icon, "phone", u.phone, "level", u.level, "nikename", u.nikename,
				"amount", String.format("%.2f", u.balance));
	}
}
