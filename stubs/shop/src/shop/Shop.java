/*
 * Stand-in for the shop server's back end (an ECShop-style PHP API under /api/phone/): the state
 * (catalogue from stubs/shop/seed.json, regions from src/main/assets/region.txt, users, sessions,
 * carts, orders, addresses, favourites, comments, points and balance records) and one answer per
 * endpoint, made from that state. ShopServer does the HTTP side.
 */
package shop;

import static java.util.Comparator.comparing;
import static java.util.Comparator.comparingDouble;
import static java.util.Comparator.comparingInt;
import static java.util.Comparator.comparingLong;
import static java.util.stream.Collectors.toList;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

class Shop {
	static class Rank { String rank_name; int min_points, discount; }
	static class Cat { int id, parent; String name, image; List<Cat> children = new ArrayList<>(); }
	static class Brand { int id; String name, logo; }
	static class Val { int id; String label; double price; }
	static class Prop { String name; List<Val> values; }
	static class Attr { String name, value; }
	static class Goods {
		int goods_id, cat_id, brand_id, goods_number, integral, exchange_integral, click_count, sales, promote_hours;
		boolean is_best;
		double shop_price, market_price, promote_price;
		String goods_name, keywords = "", thumb, last_update;
		List<String> images = new ArrayList<>(), desc_images = new ArrayList<>();
		List<Attr> attrs = new ArrayList<>();
		List<Prop> props = new ArrayList<>();
		transient long promoteEnd;
	}
	static class User { int user_id, pay_points, rank_points, address_id; double user_money; String user_name, password, email = "", type = "", openid = ""; }
	static class Log { int user_id, pay_points, rank_points, days_ago; double user_money; String change_desc; long time; }
	static class Address { int address_id, user_id, province, city, district; String consignee, tel, address, email = ""; }
	// a cart line, or an order line (then with the price and attribute text fixed at ordering)
	static class Line { int rec_id, goods_id, number, is_comment, score; double price; String attr = ""; List<Integer> spec = new ArrayList<>(); }
	static class Order {
		int order_id, user_id, order_status, pay_status, shipping_status, pay_id, how_oos, integral, address_id, days_ago;
		boolean exchange;
		double goods_amount;
		long time;
		String order_sn, inv_payee = "", postscript = "", shipping_name = "", invoice_no = "", token = "";
		Address consignee;
		List<Line> goods = new ArrayList<>();
	}
	static class Comment { int comment_id, goods_id, user_id, rank, days_ago; long time; String content; List<String> images = new ArrayList<>(); }
	static class Fav { int rec_id, goods_id; }
	static class Session { Integer user; int exchange; List<Line> cart = new ArrayList<>(); }
	static class Page { String title, content; }
	static class Seed {
		String site, heepay_agent_id;
		Map<String, String> version;
		Map<String, Integer> keywords;
		Map<String, Page> help;
		List<Rank> ranks;
		List<User> users;
		List<Log> account_log;
		List<Address> addresses;
		List<Cat> categories;
		List<Brand> brands;
		List<Goods> goods;
		List<Map<String, String>> banner, today_value_upside, today_value;
		List<Comment> comments;
		List<Order> orders;
	}
	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String text) { super(text, null, false, false); this.status = status; }
	}

	static final Gson GSON = new Gson();
	static final String[] OOS = {"等待所有商品备齐后再发", "取消订单", "与店主协商"};
	static final Map<Integer, String> PAY = Map.of(2, "网银在线", 3, "工商银行", 4, "支付宝快捷支付", 5, "汇付宝快捷");

	final Seed d;
	final long start = System.currentTimeMillis();
	final Map<Integer, Integer> regionParent = new HashMap<>();
	final Map<Integer, String> regionName = new HashMap<>();
	final Map<Integer, Cat> cats = new LinkedHashMap<>();
	final Map<Integer, Goods> goods = new LinkedHashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Integer, List<Line>> carts = new HashMap<>();
	final Map<Integer, List<Fav>> favs = new HashMap<>();
	final List<Log> logs = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final Map<String, Integer> images = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	int seq = 1000;

	Shop(String seedFile, String regionFile) throws IOException {
		d = GSON.fromJson(Files.readString(Path.of(seedFile)), Seed.class);
		for (String line : Files.readAllLines(Path.of(regionFile))) {
			String[] f = line.split("\t");
			if (f.length == 3 && f[0].matches("\\d+")) {
				regionParent.put(Integer.valueOf(f[0]), Integer.valueOf(f[1]));
				regionName.put(Integer.valueOf(f[0]), f[2]);
			}
		}
		for (Cat c : d.categories) {
			cats.put(c.id, c);
			register(c.image);
			for (Cat s : c.children) {
				s.parent = c.id;
				cats.put(s.id, s);
				register(s.image);
			}
		}
		d.brands.forEach(b -> register(b.logo));
		for (Goods g : d.goods) {
			goods.put(g.goods_id, g);
			g.promoteEnd = start + g.promote_hours * 3600_000L;
			register(g.thumb);
			g.images.forEach(this::register);
			g.desc_images.forEach(this::register);
		}
		Stream.of(d.banner, d.today_value_upside, d.today_value).flatMap(List::stream).forEach(b -> register(b.get("image")));
		d.users.forEach(u -> users.put(u.user_id, u));
		for (Log l : d.account_log)
			log(users.get(l.user_id), l.pay_points, l.rank_points, l.user_money, l.change_desc).time = ago(l.days_ago);
		for (Address a : d.addresses)
			if (users.get(a.user_id).address_id == 0) users.get(a.user_id).address_id = a.address_id;
		for (Comment c : d.comments) {
			c.time = ago(c.days_ago);
			c.images.forEach(this::register);
		}
		for (Order o : d.orders) {
			o.time = ago(o.days_ago);
			o.order_sn = sn(o);
			o.consignee = copy(d.addresses.stream().filter(a -> a.address_id == o.address_id).findFirst().orElse(null));
			for (Line l : o.goods)
				fix(o, l, null);
			orders.add(o);
		}
	}

	// ---- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static Fail fail(String text) { return new Fail(0, text); }

	static String fmt(double v) { return String.format(Locale.ROOT, "%.2f", v); }

	static double round(double v) { return Math.round(v * 100) / 100.0; }

	static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	long ago(int days) { return start - days * 86400_000L; }

	int id() { return ++seq; }

	String url(String path) { return path == null || path.isEmpty() ? "" : d.site + path; }

	void register(String path) { if (path != null) images.putIfAbsent(path, images.size()); }

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page, 1) * size - size;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static Address copy(Address a) { return a == null ? null : GSON.fromJson(GSON.toJson(a), Address.class); }

	static String sn(Order o) { return new SimpleDateFormat("yyyyMMdd").format(new Date(o.time)) + String.format("%05d", o.order_id); }

	Goods goods(String id) {
		Goods g = goods.get(toInt(id));
		if (g == null) throw fail("商品不存在");
		return g;
	}

	static int toInt(String s) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
	}

	User me(ShopServer.Req r) { return r.s.user == null ? null : users.get(r.s.user); }

	User user(ShopServer.Req r) {
		if (r.s.user == null) throw new Fail(-1, "请先登录");
		return users.get(r.s.user);
	}

	Log log(User u, int points, int rankPoints, double money, String desc) {
		Log l = new Log();
		l.user_id = u.user_id;
		l.pay_points = points;
		l.rank_points = rankPoints;
		l.user_money = money;
		l.change_desc = desc;
		l.time = System.currentTimeMillis();
		u.pay_points += points;
		u.rank_points += rankPoints;
		u.user_money = round(u.user_money + money);
		logs.add(l);
		return l;
	}

	// newest first
	Stream<Log> logs(User u, Predicate<Log> p) {
		List<Log> all = new ArrayList<>(logs);
		Collections.reverse(all);
		return all.stream().filter(l -> l.user_id == u.user_id && p.test(l)).sorted(comparingLong(l -> -l.time));
	}

	Rank rank(User u) {
		Rank r = d.ranks.get(0);
		for (Rank k : d.ranks)
			if (u.rank_points >= k.min_points) r = k;
		return r;
	}

	Map<String, Object> userInfo(User u) {
		return m("user_id", "" + u.user_id, "user_name", u.user_name, "email", u.email, "rank_name", rank(u).rank_name,
				"pay_points", "" + u.pay_points, "user_money", fmt(u.user_money));
	}

	void signIn(ShopServer.Req r, User u) {
		r.s.user = u.user_id;
		for (Line l : r.s.cart)
			put(cart(r), l.goods_id, l.spec, l.number);
		r.s.cart.clear();
	}

	// ---- catalogue

	boolean promo(Goods g) { return g.promote_price > 0 && System.currentTimeMillis() < g.promoteEnd; }

	double price(Goods g) { return promo(g) ? g.promote_price : g.shop_price; }

	// what the given user pays for one unit without properties: promotion or member price, whichever is lower
	double price(Goods g, User u) { return u == null ? price(g) : Math.min(price(g), round(g.shop_price * rank(u).discount / 100)); }

	Val val(Goods g, int id) {
		for (Prop p : g.props)
			for (Val v : p.values)
				if (v.id == id) return v;
		return null;
	}

	double surcharge(Goods g, List<Integer> spec) { return spec.stream().mapToDouble(id -> val(g, id).price).sum(); }

	String attrText(Goods g, List<Integer> spec) {
		List<String> s = new ArrayList<>();
		for (Prop p : g.props)
			for (Val v : p.values)
				if (spec.contains(v.id)) s.add(p.name + ":" + v.label);
		return String.join("\n", s);
	}

	// the chosen value ids (a JSON array), one per property of the goods
	List<Integer> spec(Goods g, String json) {
		List<Integer> ids = new ArrayList<>();
		if (g.props.isEmpty()) return ids;
		Set<Integer> chosen = new HashSet<>();
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
				chosen.add(e.getAsInt());
		} catch (RuntimeException e) {
			throw fail("请选择商品属性");
		}
		for (Prop p : g.props)
			ids.add(p.values.stream().filter(v -> chosen.contains(v.id)).findFirst().orElseThrow(() -> fail("请选择" + p.name)).id);
		return ids;
	}

	String zhekou(Goods g) { return promo(g) ? String.format(Locale.ROOT, "%.1f折", g.promote_price * 10 / g.market_price) : ""; }

	boolean inCat(Goods g, int cat) { return g.cat_id == cat || cats.get(g.cat_id).parent == cat; }

	Map<String, Object> row(Goods g) {
		return m("goods_id", "" + g.goods_id, "goods_name", g.goods_name, "goods_thumb", url(g.thumb), "price", "¥" + fmt(price(g)),
				"shop_price", fmt(price(g)), "market_price", "¥" + fmt(g.market_price), "promote_price", promo(g) ? "¥" + fmt(g.promote_price) : "",
				"zhekou", zhekou(g), "count1", "" + g.sales, "is_pay_points", g.integral > 0 ? "1" : "0", "is_discount", promo(g) ? "1" : "0",
				"exchange_integral", "" + g.exchange_integral, "goods_number", "" + g.goods_number);
	}

	List<Object> rows(Stream<Goods> s, Comparator<Goods> c, int n) { return s.sorted(c.reversed()).limit(n).map(this::row).collect(toList()); }

	Map<String, Object> goodsList(Stream<Goods> s, ShopServer.Req r) {
		Comparator<Goods> c;
		switch (r.p("sort")) {
			case "shop_price": c = comparingDouble(this::price); break;
			case "last_update": c = comparing(g -> g.last_update); break;
			case "click_count": c = comparingInt(g -> g.click_count); break;
			default: c = comparingInt(g -> g.goods_id);
		}
		c = c.thenComparingInt(g -> g.goods_id);
		if (!r.p("order").equalsIgnoreCase("ASC")) c = c.reversed();
		return m("list", page(s.sorted(c).map(this::row).collect(toList()), r.i("page"), 12));
	}

	List<Object> banners(List<Map<String, String>> list) {
		return list.stream().map(b -> {
			Map<String, Object> x = new LinkedHashMap<>(b);
			x.put("image", url(b.get("image")));
			return x;
		}).collect(toList());
	}

	Map<String, Object> comment(Comment c) {
		return m("comment_id", "" + c.comment_id, "username", users.get(c.user_id).user_name, "content", c.content, "rank", "" + c.rank,
				"add_time", time(c.time), "image", c.images.stream().map(i -> m("img_url", url(i), "thumb_url", url(i))).collect(toList()));
	}

	List<Object> comments(Goods g) {
		return d.comments.stream().filter(c -> c.goods_id == g.goods_id).sorted(comparingLong((Comment c) -> c.time).thenComparingInt(c -> c.comment_id).reversed()).map(this::comment).collect(toList());
	}

	// ---- cart

	List<Line> cart(ShopServer.Req r) { return r.s.user == null ? r.s.cart : carts.computeIfAbsent(r.s.user, k -> new ArrayList<>()); }

	void put(List<Line> cart, int goodsId, List<Integer> spec, int n) {
		for (Line l : cart)
			if (l.goods_id == goodsId && l.spec.equals(spec)) {
				l.number += n;
				return;
			}
		Line l = new Line();
		l.rec_id = id();
		l.goods_id = goodsId;
		l.spec = spec;
		l.number = n;
		cart.add(l);
	}

	Line line(List<Line> cart, String recId) {
		return cart.stream().filter(l -> ("" + l.rec_id).equals(recId.trim())).findFirst().orElseThrow(() -> fail("购物车中没有该商品"));
	}

	Map<String, Object> cartRow(Line l, User u) {
		Goods g = goods.get(l.goods_id);
		double p = price(g, u) + surcharge(g, l.spec);
		return m("rec_id", "" + l.rec_id, "goods_id", "" + g.goods_id, "goods_name", g.goods_name, "goods_thumb", url(g.thumb),
				"goods_number", l.number, "goods_price", fmt(p), "market_price", fmt(g.market_price + surcharge(g, l.spec)),
				"subtotal", fmt(p * l.number), "goods_attr", attrText(g, l.spec));
	}

	int count(ShopServer.Req r) { return cart(r).stream().mapToInt(l -> l.number).sum(); }

	// ---- orders

	// an order line takes its price and attribute text when the order is made
	void fix(Order o, Line l, User u) {
		Goods g = goods.get(l.goods_id);
		if (l.rec_id == 0) l.rec_id = id();
		l.price = o.exchange ? 0 : price(g, u) + surcharge(g, l.spec);
		l.attr = attrText(g, l.spec);
		o.goods_amount += l.price * l.number;
	}

	Order order(User u, String id) {
		return orders.stream().filter(o -> o.user_id == u.user_id && (("" + o.order_id).equals(id) || o.order_sn.equals(id))).findFirst()
				.orElseThrow(() -> fail("订单不存在"));
	}

	double total(Order o) { return Math.max(0, o.goods_amount - o.integral / 100.0); }

	int maxIntegral(Order o, User u) {
		if (o.exchange) return 0;
		int max = o.goods.stream().mapToInt(l -> goods.get(l.goods_id).integral * l.number).sum();
		return (int) Math.min(Math.min(max, u.pay_points + o.integral), Math.floor(o.goods_amount * 100));
	}

	Map<String, Object> addr(Address a) {
		return m("address_id", "" + a.address_id, "consignee", a.consignee, "tel", a.tel, "email", a.email, "province", regionName.get(a.province),
				"city", regionName.get(a.city), "district", regionName.get(a.district), "address", a.address, "isNull", false);
	}

	Map<String, Object> orderInfo(Order o) {
		User u = users.get(o.user_id);
		List<Object> lines = o.goods.stream().map(l -> m("rec_id", "" + l.rec_id, "goods_id", "" + l.goods_id, "goods_name", goods.get(l.goods_id).goods_name,
				"goods_thumb", url(goods.get(l.goods_id).thumb), "goods_number", l.number, "goods_price", fmt(l.price), "goods_attr", l.attr,
				"score", o.exchange ? "" + l.score : "", "is_comment", l.is_comment)).collect(toList());
		return m("order_id", "" + o.order_id, "order_sn", o.order_sn, "order_time", time(o.time),
				"status", o.order_status + "," + o.pay_status + "," + o.shipping_status, "goods_amount", fmt(o.goods_amount),
				"integral", "" + o.integral, "total", fmt(total(o)), "total_fee", "¥" + fmt(total(o)),
				"consignee", o.consignee == null ? m("isNull", true) : addr(o.consignee), "goods", lines, "goods_list", lines,
				"how_oos", OOS[o.how_oos], "inv_payee", o.inv_payee, "postscript", o.postscript, "pay_id", o.pay_id == 0 ? "" : "" + o.pay_id,
				"pay_name", o.exchange ? "积分兑换" : PAY.getOrDefault(o.pay_id, ""), "order_max_integral", "" + maxIntegral(o, u),
				"your_integral", "" + u.pay_points, "shipping_name", o.shipping_name, "invoice_no", o.invoice_no);
	}

	Order newOrder(User u) {
		Order o = new Order();
		o.order_id = id();
		o.user_id = u.user_id;
		o.time = System.currentTimeMillis();
		o.order_sn = sn(o);
		orders.add(o);
		return o;
	}

	void restock(Order o) {
		for (Line l : o.goods) {
			goods.get(l.goods_id).goods_number += l.number;
			goods.get(l.goods_id).sales -= l.number;
		}
	}

	// ---- addresses

	Address address(User u, String id) {
		return d.addresses.stream().filter(a -> a.user_id == u.user_id && ("" + a.address_id).equals(id.trim())).findFirst()
				.orElseThrow(() -> fail("收货地址不存在"));
	}

	void fill(Address a, ShopServer.Req r, boolean edit) {
		String name = r.p("consignee").trim(), tel = r.p("tel").trim(), street = r.p("address").trim();
		if (name.isEmpty()) throw fail("请输入收货人姓名");
		if (tel.isEmpty()) throw fail("请输入手机号码");
		if (street.isEmpty()) throw fail("请输入详细地址");
		if (!edit || !r.p("province").isEmpty()) {
			int p = r.i("province"), c = r.i("city"), dd = r.i("district");
			if (regionParent.getOrDefault(p, -1) != 1 || regionParent.getOrDefault(c, -1) != p || regionParent.getOrDefault(dd, -1) != c)
				throw fail("请选择所在地区");
			a.province = p;
			a.city = c;
			a.district = dd;
		}
		a.consignee = name;
		a.tel = tel;
		a.address = street;
	}

	// ---- the endpoints

	synchronized Map<String, Object> api(String name, ShopServer.Req r) {
		try {
			return m("status", 1, "text", "", "data", call(name, r));
		} catch (Fail f) {
			return f.status == 404 ? null : m("status", f.status, "text", f.getMessage());
		}
	}

	Object call(String name, ShopServer.Req r) {
		switch (name) {
		// account
		case "login.php": {
			User u = users.values().stream().filter(x -> x.type.isEmpty() && x.user_name.equals(r.p("username")) && x.password.equals(r.p("password")))
					.findFirst().orElseThrow(() -> fail("用户名或密码错误"));
			signIn(r, u);
			return userInfo(u);
		}
		case "oath_login.php": {
			if (r.p("openid").isEmpty()) throw fail("第三方登录失败");
			User u = users.values().stream().filter(x -> x.type.equals(r.p("type")) && x.openid.equals(r.p("openid"))).findFirst().orElse(null);
			if (u == null) {
				u = new User();
				u.user_id = id();
				u.type = r.p("type");
				u.openid = r.p("openid");
				String nick = r.p("nickname").trim();
				u.user_name = !nick.isEmpty() && users.values().stream().noneMatch(x -> x.user_name.equals(nick)) ? nick : (u.type.isEmpty() ? "oauth" : u.type) + "_" + u.openid;
				u.password = UUID.randomUUID().toString();
				users.put(u.user_id, u);
			}
			signIn(r, u);
			return userInfo(u);
		}
		case "logout.php":
			r.s.user = null;
			r.s.exchange = 0;
			return m();
		case "register.php": {
			String uname = r.p("username").trim(), email = r.p("email").trim();
			if (uname.isEmpty()) throw fail("请输入用户名");
			if (users.values().stream().anyMatch(x -> x.user_name.equals(uname))) throw fail("该用户名已被注册");
			if (r.p("password").length() < 6) throw fail("密码不能少于6位");
			if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式不正确");
			if (!email.isEmpty() && users.values().stream().anyMatch(x -> x.email.equalsIgnoreCase(email))) throw fail("该邮箱已被注册");
			User u = new User();
			u.user_id = id();
			u.user_name = uname;
			u.password = r.p("password");
			u.email = email;
			users.put(u.user_id, u);
			signIn(r, u);
			return userInfo(u);
		}
		case "get_password.php": {
			User u = users.values().stream().filter(x -> x.user_name.equals(r.p("username").trim()) && !x.email.isEmpty() && x.email.equalsIgnoreCase(r.p("email").trim()))
					.findFirst().orElseThrow(() -> fail("用户名与邮箱不匹配"));
			return m("email", u.email);
		}
		case "user/edit_password.php": {
			User u = user(r);
			if (!u.password.equals(r.p("old_password"))) throw fail("原密码错误");
			if (r.p("new_password").length() < 6) throw fail("新密码不能少于6位");
			u.password = r.p("new_password");
			r.s.user = null;
			return m();
		}
		case "check_version.php":
			return d.version;
		case "user/my_points.php": {
			User u = user(r);
			Rank next = d.ranks.stream().filter(k -> k.min_points > u.rank_points).findFirst().orElse(null);
			return m("pay_points", "" + u.pay_points, "rank_points", "" + u.rank_points, "rank_name", rank(u).rank_name,
					"need_points", "" + (next == null ? 0 : next.min_points - u.rank_points),
					"get_record", "" + logs(u, l -> l.pay_points > 0).count(), "pay_record", "" + logs(u, l -> l.pay_points < 0).count());
		}
		case "user/points_detail.php": {
			User u = user(r);
			boolean spent = r.i("type") == 1;
			return m("list", page(logs(u, l -> spent ? l.pay_points < 0 : l.pay_points > 0)
					.map(l -> m("pay_points", "" + l.pay_points, "change_desc", l.change_desc, "change_time", time(l.time))).collect(toList()), r.i("page"), 10));
		}
		case "user/my_money.php": {
			User u = user(r);
			return m("user_money", fmt(u.user_money), "get_record", "" + logs(u, l -> l.user_money > 0).count(), "pay_record", "" + logs(u, l -> l.user_money < 0).count());
		}
		case "user/money_detail.php": {
			User u = user(r);
			boolean spent = r.i("type") == 1;
			return m("list", page(logs(u, l -> spent ? l.user_money < 0 : l.user_money > 0)
					.map(l -> m("user_money", fmt(l.user_money), "change_desc", l.change_desc, "change_time", time(l.time))).collect(toList()), r.i("page"), 10));
		}
		// catalogue
		case "index_2.php": {
			List<Goods> all = new ArrayList<>(goods.values());
			List<Object> promotion = all.stream().filter(this::promo).map(g -> {
				Map<String, Object> x = row(g);
				x.put("price", fmt(g.promote_price));
				return x;
			}).collect(toList());
			return m("banner", banners(d.banner), "today_value_upside", banners(d.today_value_upside), "today_value", banners(d.today_value),
					"home_lead", m("newtop", rows(all.stream(), comparing(g -> g.last_update), 4),
							"qualitytop", rows(all.stream().filter(g -> g.is_best), comparingInt(g -> g.click_count), 4),
							"saletop", rows(all.stream(), comparingInt(g -> g.sales), 4),
							"discount", rows(all.stream().filter(this::promo), comparingDouble(g -> g.market_price - g.promote_price), 4)),
					"promotion_goods", promotion,
					"category_goods_list", d.categories.stream().map(c -> m("id", "" + c.id, "name", c.name, "image", url(c.image),
							"goods_list", rows(all.stream().filter(g -> inCat(g, c.id)), comparingInt(g -> g.sales), 4))).collect(toList()));
		}
		case "category_a.php":
			return m("list", d.categories.stream().map(c -> m("id", "" + c.id, "name", c.name, "image", url(c.image))).collect(toList()));
		case "category_b.php": {
			Cat c = cats.get(r.i("cat_id"));
			if (c == null) throw fail("分类不存在");
			Set<Integer> brands = goods.values().stream().filter(g -> inCat(g, c.id)).map(g -> g.brand_id).collect(java.util.stream.Collectors.toSet());
			return m("category_list", c.children.stream().map(s -> m("id", "" + s.id, "name", s.name, "image", url(s.image))).collect(toList()),
					"brand_list", d.brands.stream().filter(b -> brands.contains(b.id)).map(b -> m("id", "" + b.id, "name", b.name, "logo", url(b.logo))).collect(toList()));
		}
		case "search_keywords.php":
			return m("list", d.keywords.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10).map(Map.Entry::getKey).collect(toList()));
		case "search.php": {
			String kw = r.p("keywords").trim();
			List<String> words = kw.isEmpty() ? List.of() : Arrays.asList(kw.toLowerCase().split("\\s+"));
			if (!kw.isEmpty() && r.i("page") <= 1) d.keywords.merge(kw, 1, Integer::sum);
			return goodsList(goods.values().stream().filter(g -> !words.isEmpty()
					&& words.stream().allMatch(w -> (g.goods_name + " " + g.keywords).toLowerCase().contains(w))), r);
		}
		case "list.php": {
			int cat = r.i("id"), brand = r.i("brand");
			return goodsList(goods.values().stream().filter(g -> inCat(g, cat) && (r.p("brand").isEmpty() || g.brand_id == brand)), r);
		}
		case "pro_list.php":
			return goodsList(goods.values().stream().filter(g -> !r.p("intro").equals("promotion") || promo(g)), r);
		case "exchange.php":
			return goodsList(goods.values().stream().filter(g -> g.exchange_integral > 0), r);
		case "goods.php": {
			Goods g = goods(r.p("id"));
			User u = me(r);
			g.click_count++;
			List<Object> props = new ArrayList<>();
			for (Prop p : g.props)
				for (Val v : p.values)
					props.add(m("name", p.name, "values", m("id", "" + v.id, "label", v.label, "price", fmt(v.price))));
			List<Object> cs = comments(g);
			return m("goods_id", "" + g.goods_id, "goods_name", g.goods_name, "goods_thumb", url(g.thumb),
					"images", g.images.stream().map(this::url).collect(toList()), "goods_desc_image2", g.desc_images.stream().map(this::url).collect(toList()),
					"shop_price_formated", "¥" + fmt(price(g)), "market_price", "¥" + fmt(g.market_price),
					"rank_price", u != null && rank(u).discount < 100 ? m("rank_name", rank(u).rank_name, "price", fmt(price(g, u))) : null,
					"cart", count(r), "goods_number", "" + g.goods_number, "goods_property", props.isEmpty() ? null : props,
					"goods_attr", g.attrs.isEmpty() ? null : g.attrs, "comment", m("count", "" + cs.size(), "list", page(cs, 1, 3)),
					"recommend_goods", rows(goods.values().stream().filter(x -> x != g && inCat(x, cats.get(g.cat_id).parent)), comparingInt(x -> x.sales), 6),
					"left_time", promo(g) ? (int) ((g.promoteEnd - System.currentTimeMillis()) / 1000) : 0, "zhekou", zhekou(g),
					"is_discount", promo(g) ? "1" : "0", "is_pay_points", g.integral > 0 ? "1" : "0", "exchange_integral", "" + g.exchange_integral);
		}
		case "property.php": {
			Goods g = goods(r.p("id"));
			List<Object> list = new ArrayList<>();
			for (Prop p : g.props)
				for (Val v : p.values)
					list.add(m("name", p.name, "values", m("id", "" + v.id, "label", v.label, "price", fmt(v.price))));
			return m("list", list);
		}
		case "comment_list.php": {
			List<Object> cs = comments(goods(r.p("id")));
			return m("max_page", Math.max(1, (cs.size() + 9) / 10), "count", "" + cs.size(), "list", page(cs, r.i("page"), 10));
		}
		case "comment_add.php": {
			User u = user(r);
			Goods g = goods(r.p("id"));
			if (r.p("content").trim().isEmpty()) throw fail("请填写评价内容");
			if (r.i("comment_rank") < 1 || r.i("comment_rank") > 5) throw fail("请选择评分");
			Comment c = new Comment();
			c.comment_id = id();
			c.goods_id = g.goods_id;
			c.user_id = u.user_id;
			c.rank = r.i("comment_rank");
			c.content = r.p("content").trim();
			c.time = System.currentTimeMillis();
			for (int i = 0; r.files.containsKey("img_url[" + i + "]"); i++) {
				ShopServer.Upload f = r.files.get("img_url[" + i + "]");
				String ext = f.name.toLowerCase().replaceAll(".*\\.", "");
				String path = "images/comment/" + c.comment_id + "_" + i + "." + (ext.matches("png|gif|jpeg") ? ext : "jpg");
				files.put(path, f.data);
				c.images.add(path);
			}
			d.comments.add(c);
			for (Order o : orders)
				if (o.user_id == u.user_id)
					o.goods.stream().filter(l -> l.goods_id == g.goods_id).forEach(l -> l.is_comment = 1);
			return comment(c);
		}
		// cart
		case "cart/cart_number.php":
			return m("cart", "" + count(r));
		case "cart/cart.php": {
			User u = me(r);
			List<Object> list = cart(r).stream().map(l -> cartRow(l, u)).collect(toList());
			double total = cart(r).stream().mapToDouble(l -> (price(goods.get(l.goods_id), u) + surcharge(goods.get(l.goods_id), l.spec)) * l.number).sum();
			return m("list", list, "total", fmt(total), "number", count(r));
		}
		case "cart/add_to_cart.php": {
			Goods g = goods(r.p("id"));
			int n = r.i("number");
			if (n < 1) throw fail("购买数量不正确");
			List<Integer> spec = spec(g, r.p("spec"));
			List<Line> cart = cart(r);
			if (n + cart.stream().filter(l -> l.goods_id == g.goods_id).mapToInt(l -> l.number).sum() > g.goods_number) throw fail("库存不足");
			put(cart, g.goods_id, spec, n);
			return m("cart", "" + count(r));
		}
		case "cart/update_cart.php": {
			Line l = line(cart(r), r.p("id"));
			Goods g = goods.get(l.goods_id);
			int n = r.i("num");
			if (n < 1) throw fail("数量不能少于1");
			if (n - l.number + cart(r).stream().filter(x -> x.goods_id == g.goods_id).mapToInt(x -> x.number).sum() > g.goods_number) throw fail("库存不足");
			l.number = n;
			return cartRow(l, me(r));
		}
		case "cart/update_property.php": {
			Line l = line(cart(r), r.p("rec_id"));
			l.spec = spec(goods.get(l.goods_id), r.p("spec"));
			return cartRow(l, me(r));
		}
		case "cart/delete_from_cart.php":
			cart(r).remove(line(cart(r), r.p("id")));
			return m("cart", "" + count(r));
		// orders
		case "order/add_to_order.php": {
			User u = user(r);
			List<Line> cart = cart(r);
			Set<Line> chosen = new LinkedHashSet<>();
			for (String id : r.list("rec_id"))
				chosen.add(line(cart, id));
			if (chosen.isEmpty()) throw fail("请选择商品");
			for (Line l : chosen)
				if (l.number > goods.get(l.goods_id).goods_number) throw fail(goods.get(l.goods_id).goods_name + " 库存不足");
			Order o = newOrder(u);
			o.consignee = u.address_id == 0 ? null : copy(address(u, "" + u.address_id));
			for (Line l : chosen) {
				fix(o, l, u);
				o.goods.add(l);
				goods.get(l.goods_id).goods_number -= l.number;
				goods.get(l.goods_id).sales += l.number;
			}
			cart.removeAll(chosen);
			return orderInfo(o);
		}
		case "order/update_order.php": {
			User u = user(r);
			Order o = order(u, r.p("order_id"));
			if (o.exchange || o.order_status > 1 || o.pay_status != 0) throw fail("该订单已不能修改");
			if (r.p("address_id").isEmpty()) throw fail("请填写收货地址");
			Address a = address(u, r.p("address_id"));
			if (!PAY.containsKey(r.i("payment"))) throw fail("请选择支付方式");
			int points = r.p("integral").trim().isEmpty() ? 0 : r.i("integral"), max = maxIntegral(o, u);
			if (points < 0 || !r.p("integral").trim().matches("\\d*")) throw fail("积分格式不正确");
			if (points > max) throw fail("使用积分数不得大于" + max);
			if (points != o.integral) log(u, o.integral - points, 0, 0, (points > o.integral ? "支付订单 " : "订单退还积分 ") + o.order_sn);
			o.integral = points;
			o.consignee = copy(a);
			u.address_id = a.address_id;
			o.pay_id = r.i("payment");
			o.how_oos = Math.max(0, Math.min(2, r.i("how_oos")));
			o.inv_payee = r.p("inv_payee").trim();
			o.postscript = r.p("postscript").trim();
			o.order_status = 1;
			return orderInfo(o);
		}
		case "user/order_info.php":
			return orderInfo(order(user(r), r.p("order_id")));
		case "user/my_order.php": {
			User u = user(r);
			return page(orders.stream().filter(o -> o.user_id == u.user_id).sorted(comparingLong((Order o) -> o.time).thenComparingInt(o -> o.order_id).reversed()).map(this::orderInfo).collect(toList()), r.i("page"), 10);
		}
		case "user/cancel_order.php": {
			User u = user(r);
			Order o = order(u, r.p("order_id"));
			if (o.order_status > 1 || o.pay_status != 0) throw fail("该订单不能取消");
			o.order_status = 2;
			restock(o);
			if (o.integral > 0) log(u, o.integral, 0, 0, "取消订单退还积分 " + o.order_sn);
			o.integral = 0;
			return orderInfo(o);
		}
		case "user/order_confirm.php": {
			User u = user(r);
			Order o = order(u, r.p("order_id"));
			if (o.shipping_status != 1) throw fail("该订单不能确认收货");
			o.shipping_status = 2;
			int give = (int) Math.floor(o.goods_amount);
			if (give > 0) log(u, give, give, 0, "订单 " + o.order_sn + " 赠送的积分");
			return orderInfo(o);
		}
		case "heepay.php": {
			Order o = order(user(r), r.p("order_id"));
			if (o.order_status > 1 || o.pay_status != 0) throw fail("该订单不需要支付");
			o.token = UUID.randomUUID().toString().replace("-", "");
			return m("agent_id", d.heepay_agent_id, "token_id", o.token, "bill_no", o.order_sn, "pay_amt", fmt(total(o)));
		}
		// addresses
		case "order/consignee_list.php": {
			User u = user(r);
			return d.addresses.stream().filter(a -> a.user_id == u.user_id).map(this::addr).collect(toList());
		}
		case "order/add_consignee.php": {
			User u = user(r);
			Address a = new Address();
			fill(a, r, false);
			a.user_id = u.user_id;
			a.address_id = id();
			d.addresses.add(a);
			if (u.address_id == 0) u.address_id = a.address_id;
			return m("id", "" + a.address_id);
		}
		case "user/edit_consignee.php": {
			Address a = address(user(r), r.p("address_id")), b = copy(a);
			fill(b, r, true);
			d.addresses.set(d.addresses.indexOf(a), b);
			return addr(b);
		}
		case "user/drop_consignee.php": {
			User u = user(r);
			d.addresses.remove(address(u, r.p("id")));
			if (!r.p("id").trim().equals("" + u.address_id)) return m();
			u.address_id = d.addresses.stream().filter(a -> a.user_id == u.user_id).mapToInt(a -> a.address_id).findFirst().orElse(0);
			return m();
		}
		// favourites
		case "collect.php": {
			User u = user(r);
			Goods g = goods(r.p("id"));
			List<Fav> list = favs.computeIfAbsent(u.user_id, k -> new ArrayList<>());
			if (list.stream().anyMatch(f -> f.goods_id == g.goods_id)) throw fail("该商品已经在收藏夹中");
			Fav f = new Fav();
			f.rec_id = id();
			f.goods_id = g.goods_id;
			list.add(0, f);
			return m("rec_id", "" + f.rec_id);
		}
		case "user/collection_list.php":
			return page(favs.getOrDefault(user(r).user_id, List.of()).stream().map(f -> {
				Map<String, Object> x = row(goods.get(f.goods_id));
				x.put("rec_id", "" + f.rec_id);
				return x;
			}).collect(toList()), r.i("page"), 10);
		case "user/delete_collection.php":
			if (!favs.getOrDefault(user(r).user_id, new ArrayList<>()).removeIf(f -> ("" + f.rec_id).equals(r.p("collection_id").trim())))
				throw fail("收藏不存在");
			return m();
		// points mall
		case "exchange_buy.php": {
			User u = user(r);
			Goods g = goods(r.p("goods_id"));
			if (g.exchange_integral <= 0) throw fail("该商品不能兑换");
			if (g.goods_number < 1) throw fail("库存不足");
			if (u.pay_points < g.exchange_integral) throw fail("您的积分不足");
			r.s.exchange = g.goods_id;
			return m("goods_id", "" + g.goods_id, "exchange_integral", "" + g.exchange_integral);
		}
		case "order/exchange_order.php": {
			User u = user(r);
			Goods g = goods.get(r.s.exchange);
			if (g == null) throw fail("请先选择兑换商品");
			Address a = address(u, r.p("address_id"));
			if (g.goods_number < 1) throw fail("库存不足");
			if (u.pay_points < g.exchange_integral) throw fail("您的积分不足");
			Order o = newOrder(u);
			o.exchange = true;
			o.order_status = 1;
			o.pay_status = 2;
			o.consignee = copy(a);
			Line l = new Line();
			l.goods_id = g.goods_id;
			l.number = 1;
			l.score = g.exchange_integral;
			fix(o, l, u);
			o.goods.add(l);
			g.goods_number--;
			g.sales++;
			log(u, -g.exchange_integral, 0, 0, "积分兑换 " + o.order_sn);
			r.s.exchange = 0;
			return orderInfo(o);
		}
		}
		throw new Fail(404, "");
	}

	// ---- what ShopServer serves besides the API

	synchronized Session session(String id) { return id == null ? null : sessions.get(id); }

	synchronized String newSession() {
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 26);
		sessions.put(id, new Session());
		return id;
	}

	// the images the data names are solid-colour PNGs, a colour of their own each
	synchronized byte[] image(String path) throws IOException {
		if (files.containsKey(path)) return files.get(path);
		Integer n = images.get(path);
		if (n == null) return null;
		int w = path.contains("banner") ? 640 : 300, h = path.contains("banner") ? 240 : 300;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D gr = img.createGraphics();
		gr.setColor(Color.getHSBColor(n * 0.618034f % 1, 0.55f, 0.85f));
		gr.fillRect(0, 0, w, h);
		gr.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		files.put(path, out.toByteArray());
		return files.get(path);
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	// plain pages the app opens in a WebView; null when there is no such page
	synchronized String page(String path, ShopServer.Req r) {
		switch (path) {
		case "/help.php": {
			Page p = d.help.get(r.p("id"));
			return p == null ? null : html(p.title, p.content);
		}
		case "/download.php":
			return html("示例商城客户端下载", "<p>最新版本：" + d.version.get("version") + "</p>");
		case "/api/phone/wap_heepay.php": {
			Order o = orders.stream().filter(x -> ("" + x.order_id).equals(r.p("order_id"))).findFirst().orElse(null);
			return o == null ? null : html("汇付宝网银支付", "<p>订单号：" + o.order_sn + "</p><p>应付金额：¥" + fmt(total(o)) + "</p><p>支付状态："
					+ (o.pay_status == 2 ? "已支付" : "未支付") + "</p>");
		}
		}
		return null;
	}

	// the payment gateway's server-to-server notice (notify_url alipay_notify.php): marks an order paid
	synchronized String notifyPaid(ShopServer.Req r) {
		// The notice is accepted on out_trade_no and trade_status alone, without checking its sign
		// parameter, unlike an Alipay notify handler, which verifies the sign before trusting the
		// status.
		Order o = orders.stream().filter(x -> x.order_sn.equals(r.p("out_trade_no"))).findFirst().orElse(null);
		if (o == null || !r.p("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED")) return "fail";
		if (o.order_status <= 1 && o.pay_status == 0) {
			o.order_status = 1;
			o.pay_status = 2;
		}
		return "success";
	}

	// the back office ships a paid order (admin/ship.php: order_sn, shipping_name, invoice_no); only a test's own call uses it
	synchronized String ship(ShopServer.Req r) {
		Order o = orders.stream().filter(x -> x.order_sn.equals(r.p("order_sn"))).findFirst().orElse(null);
		if (o == null || o.order_status != 1 || o.pay_status != 2 || o.shipping_status != 0) return "fail";
		o.order_status = 5;
		o.shipping_status = 1;
		o.shipping_name = r.p("shipping_name");
		o.invoice_no = r.p("invoice_no");
		return "success";
	}
}
