package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's requests for orders, their payment and logistics, the service contacts and
 * the comments on a received order. Data: "orders" {number, uid (the ucid), genre 1 points / 2 drugs,
 * status, time, price, consignee, mobile, addr, code, codeName (a drug order's business), exName,
 * exNumber, kuaidi100, product [{id, name, picture, number, price, genre, specId, specName}],
 * tracks [{time, context}]}, oldest first; "services" {terminal, name, mobile}.
 * Status: -1 cancelled, 0 unpaid (points) / processing (drugs), 1 paid / accepted, 2 shipped,
 * 3 received, 4 commented. A drug order stays unconfirmed (not listed) until its SMS code is given.
 * The logistics address of a shipped order is this server's /kuaidi100?postid=<exNumber>.
 */
class OrderApi {
	/** Pay codes one mobile may be sent in a day. */
	static final int SMS_DAY_LIMIT = 10;

	static void register(final StubServer s) {
		// order number (or a drug submission's number) -> {code, time sent}
		final Map<String, long[]> codes = new HashMap<String, long[]>();
		// mobile and day -> pay codes sent
		final Map<String, Integer> sent = new HashMap<String, Integer>();
		final Random random = new Random();

		// One genre's orders of the user in one tab's statuses, newest first, by pages; 600 none on the page
		s.on("/api/ApiOrder/List", p -> {
			int[] statuses = tab(p.get("genre"), p.get("status"));
			if (statuses == null) {
				return StubServer.status(200, "参数错误", null);
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			JsonArray all = s.array("orders");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject o = all.get(i).getAsJsonObject();
				if (o.get("uid").getAsString().equals(p.get("uid")) && o.get("genre").getAsString().equals(p.get("genre"))
						&& !o.has("unconfirmed") && in(o.get("status").getAsInt(), statuses)) {
					JsonObject row = o.deepCopy();
					row.remove("uid");
					row.remove("tracks");
					found.add(row);
				}
			}
			List<JsonObject> page = ProductApi.page(found, p.containsKey("page") ? p.get("page") : "1", p.get("pagesize"));
			if (page == null) {
				return StubServer.status(200, "参数错误", null);
			}
			if (page.isEmpty()) {
				return StubServer.status(600, "暂无订单", null);
			}
			return StubServer.status(100, "", page);
		});

		// A points order from the chosen address and products; it waits for payment (300)
		s.on("/api/ApiOrder/HealthSubmit", p -> {
			JsonObject address = null;
			for (JsonElement e : s.array("addresses")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("uid").getAsString().equals(p.get("uid")) && a.get("id").getAsString().equals(p.get("aid"))) {
					address = a;
				}
			}
			if (address == null) {
				return StubServer.status(102, "收货地址不存在", null);
			}
			JsonObject order = newOrder(s, p.get("uid"), 1);
			String error = addProducts(s, order, p.get("pid"), p.get("pnum"));
			if (error != null) {
				return StubServer.status(error.equals("产品已下架") ? 2004 : 103, error, null);
			}
			order.add("consignee", address.get("consignee"));
			order.add("mobile", address.get("mobile"));
			order.addProperty("addr", AddressApi.full(s, address).get("addr").getAsString());
			s.array("orders").add(order);
			JsonObject data = new JsonObject();
			data.add("number", order.get("number"));
			return StubServer.status(300, "订单已提交", data);
		});

		s.on("/api/ApiOrder/HealthCode", p -> {
			JsonObject user = s.find("users", "ucid", p.get("uid"));
			JsonObject order = order(s, p, 1);
			if (user == null || "0".equals(user.get("terminal_code").getAsString())) {
				return StubServer.status(101, "终端异常", null);
			}
			if (order == null) {
				return StubServer.status(102, "订单不存在", null);
			}
			if (order.get("status").getAsInt() != 0) {
				return StubServer.status(103, "订单已支付", null);
			}
			if (credit(user) < Integer.parseInt(order.get("price").getAsString())) {
				return StubServer.status(104, "您的积分余额不足", null);
			}
			return sendCode(s, codes, sent, random, user, order.get("number").getAsString(), "health");
		});

		// Pays a points order with the code sent: the points are taken and the order waits for shipping
		s.on("/api/ApiOrder/HealthPayment", p -> {
			JsonObject user = s.find("users", "ucid", p.get("uid"));
			JsonObject order = order(s, p, 1);
			if (user == null || order == null) {
				return StubServer.status(102, "订单不存在", null);
			}
			if (order.get("status").getAsInt() != 0) {
				return StubServer.status(103, "订单已支付", null);
			}
			if (!checkCode(codes, order.get("number").getAsString(), p.get("code"))) {
				return StubServer.status(106, "验证码错误", null);
			}
			int price = Integer.parseInt(order.get("price").getAsString());
			if (credit(user) < price) {
				return StubServer.status(104, "您的积分余额不足", null);
			}
			int old = credit(user);
			user.addProperty("credit", String.valueOf(old - price));
			order.addProperty("status", 1);
			takeStock(s, order);
			// the exchange shows in the user's 积分 history (credit_log/)
			JsonObject log = new JsonObject();
			log.add("uid", user.get("uid"));
			log.addProperty("old_credit", String.valueOf(old));
			log.addProperty("changeinfo", "-" + price);
			log.addProperty("new_credit", String.valueOf(old - price));
			log.addProperty("operate", "2");
			log.addProperty("intro", "积分商城兑换");
			log.addProperty("pubdate", StubServer.now());
			s.array("credit_logs").add(log);
			JsonObject data = new JsonObject();
			data.add("number", order.get("number"));
			return StubServer.status(100, "兑换成功", data);
		});

		// One drug order for each business of the list, sent to the user's terminal; all answer to the first number (300)
		s.on("/api/ApiOrder/DrugsSubmitList", p -> {
			JsonObject user = s.find("users", "ucid", p.get("uid"));
			JsonObject terminal = user == null ? null : AccountApi.terminal(s, user);
			if (terminal == null) {
				return StubServer.status(101, "终端异常", null);
			}
			JsonArray groups;
			try {
				groups = JsonParser.parseString(p.get("data")).getAsJsonArray();
			} catch (RuntimeException e) {
				return StubServer.status(200, "参数错误", null);
			}
			List<JsonObject> orders = new ArrayList<JsonObject>();
			for (JsonElement e : groups) {
				JsonObject g = e.getAsJsonObject();
				JsonObject buss = s.find("businesses", "code", g.get("code").getAsString());
				if (buss == null) {
					return StubServer.status(102, "配送商业不存在", null);
				}
				JsonObject order = newOrder(s, p.get("uid"), 2);
				order.addProperty("number", order.get("number").getAsString() + "-" + (orders.size() + 1));
				String error = addProducts(s, order, g.get("pid").getAsString(), g.get("pnum").getAsString());
				if (error != null) {
					return StubServer.status(error.equals("产品已下架") ? 2004 : 103, error, null);
				}
				for (JsonElement line : order.getAsJsonArray("product")) {
					JsonObject prod = s.find("products", "id", line.getAsJsonObject().get("id").getAsString());
					if (!prod.getAsJsonArray("business").contains(buss.get("code"))) {
						return StubServer.status(102, prod.get("name").getAsString() + "不在此配送商业", null);
					}
				}
				order.add("code", buss.get("code"));
				order.add("codeName", buss.get("name"));
				order.add("consignee", g.get("name"));
				order.add("mobile", g.get("mobile"));
				order.addProperty("addr", terminal.get("state").getAsString() + terminal.get("city").getAsString()
						+ terminal.get("district").getAsString() + terminal.get("address").getAsString());
				orders.add(order);
			}
			if (orders.isEmpty()) {
				return StubServer.status(200, "参数错误", null);
			}
			String number = orders.get(0).get("number").getAsString();
			for (JsonObject order : orders) {
				order.addProperty("unconfirmed", number);
				s.array("orders").add(order);
			}
			JsonObject data = new JsonObject();
			data.addProperty("number", number);
			return StubServer.status(300, "订单已提交", data);
		});

		s.on("/api/ApiOrder/DrugsCode", p -> {
			JsonObject user = s.find("users", "ucid", p.get("uid"));
			if (user == null || "0".equals(user.get("terminal_code").getAsString())) {
				return StubServer.status(101, "终端异常", null);
			}
			List<JsonObject> orders = submitted(s, p);
			if (orders.isEmpty()) {
				return StubServer.status(102, "订单不存在", null);
			}
			if (!orders.get(0).has("unconfirmed")) {
				return StubServer.status(103, "订单已确认", null);
			}
			return sendCode(s, codes, sent, random, user, p.get("number"), "drugs");
		});

		// Confirms a drug submission with the code sent: its orders are placed and listed
		s.on("/api/ApiOrder/DrugsPayment", p -> {
			List<JsonObject> orders = submitted(s, p);
			if (orders.isEmpty()) {
				return StubServer.status(102, "订单不存在", null);
			}
			if (!orders.get(0).has("unconfirmed")) {
				return StubServer.status(103, "订单已确认", null);
			}
			if (!checkCode(codes, p.get("number"), p.get("code"))) {
				return StubServer.status(106, "验证码错误", null);
			}
			for (JsonObject order : orders) {
				order.remove("unconfirmed");
				takeStock(s, order);
			}
			return StubServer.status(100, "下单成功", null);
		});

		s.on("/api/ApiOrder/Cancel", p -> {
			JsonObject order = order(s, p, 0);
			if (order == null) {
				return StubServer.status(101, "订单不存在", null);
			}
			int status = order.get("status").getAsInt();
			if (status < 0) {
				return StubServer.status(108, "订单已取消", null);
			}
			if (status > 0) {
				return StubServer.status(110, "订单已发货", null);
			}
			order.addProperty("status", -1);
			return StubServer.status(100, "取消成功", null);
		});

		s.on("/api/ApiOrder/Confirm", p -> {
			JsonObject order = order(s, p, 0);
			if (order == null) {
				return StubServer.status(101, "订单不存在", null);
			}
			int status = order.get("status").getAsInt();
			if (status != 2) {
				return status > 2 ? StubServer.status(103, "订单已收货", null) : StubServer.status(102, "订单未发货", null);
			}
			order.addProperty("status", 3);
			return StubServer.status(100, "收货成功", null);
		});

		// Only a received, commented or cancelled order can be deleted
		s.on("/api/ApiOrder/Delete", p -> {
			JsonObject order = order(s, p, 0);
			if (order == null) {
				return StubServer.status(101, "订单不存在", null);
			}
			int status = order.get("status").getAsInt();
			if (status >= 0 && status < 3) {
				return StubServer.status(102, "订单未完成，不能删除", null);
			}
			s.array("orders").remove(order);
			return StubServer.status(100, "删除成功", null);
		});

		// The service contacts of the user's terminal
		s.on("/api/ApiSpec/Service", p -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.array("services")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("terminal").getAsString().equals(p.get("terminal"))) {
					JsonObject row = new JsonObject();
					row.add("name", c.get("name"));
					row.add("mobile", c.get("mobile"));
					list.add(row);
				}
			}
			if (list.size() == 0) {
				return StubServer.status(600, "暂无客服", null);
			}
			return StubServer.status(100, "", list);
		});

		// One comment on each product of a received order; the order is then commented
		s.on("/api/ApiComment/Eidt", p -> {
			JsonObject order = order(s, p, 0);
			if (order == null) {
				return StubServer.status(101, "订单不存在", null);
			}
			if (order.get("status").getAsInt() != 3) {
				return StubServer.status(102, order.get("status").getAsInt() == 4 ? "该订单已评论" : "该订单还不能评论", null);
			}
			JsonArray items;
			try {
				items = JsonParser.parseString(p.get("data")).getAsJsonArray();
			} catch (RuntimeException e) {
				return StubServer.status(200, "参数错误", null);
			}
			List<JsonObject> comments = new ArrayList<JsonObject>();
			for (JsonElement line : order.getAsJsonArray("product")) {
				JsonObject prod = line.getAsJsonObject();
				String content = null;
				for (JsonElement e : items) {
					if (e.getAsJsonObject().get("pid").getAsString().equals(prod.get("id").getAsString())) {
						content = e.getAsJsonObject().get("content").getAsString().trim();
					}
				}
				if (content == null || content.isEmpty() || content.length() > 100) {
					return StubServer.status(103, "评论内容不能为空且不超过100字", null);
				}
				JsonObject c = new JsonObject();
				c.add("pid", prod.get("id"));
				c.addProperty("uid", p.get("uid"));
				c.addProperty("content", content);
				c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				c.addProperty("buyCount", prod.get("number").getAsString());
				comments.add(c);
			}
			for (JsonObject c : comments) {
				s.array("comments").add(c);
			}
			order.addProperty("status", 4);
			return StubServer.status(100, "评论成功", null);
		});

		// The logistics of a shipped order as kuaidi100 answers them: its steps, newest first
		s.on("/kuaidi100", p -> {
			JsonObject order = s.find("orders", "exNumber", String.valueOf(p.get("postid")));
			JsonObject reply = new JsonObject();
			if (order == null || !order.has("tracks")) {
				reply.addProperty("status", "201");
				reply.addProperty("message", "快递公司参数异常：单号不存在或者已经过期");
				return reply;
			}
			JsonArray data = new JsonArray();
			JsonArray tracks = order.getAsJsonArray("tracks");
			for (int i = tracks.size() - 1; i >= 0; i--) {
				data.add(tracks.get(i));
			}
			reply.addProperty("status", "200");
			reply.addProperty("message", "ok");
			reply.add("data", data);
			return reply;
		});
	}

	/** The statuses a tab lists: points 0 unpaid, 1 to be received, 2 received; drugs 0 processing, 1 shipped, 2 received. */
	private static int[] tab(String genre, String status) {
		if ("all".equals(status)) {
			return new int[] { -4, -3, -2, -1, 0, 1, 2, 3, 4 };
		}
		String[][] tabs = "1".equals(genre) ? new String[][] { { "0" }, { "1", "2" }, { "3", "4" } }
				: "2".equals(genre) ? new String[][] { { "0", "1" }, { "2" }, { "3", "4" } } : null;
		if (tabs == null || status == null || !status.matches("[012]")) {
			return null;
		}
		String[] t = tabs[Integer.parseInt(status)];
		int[] statuses = new int[t.length];
		for (int i = 0; i < t.length; i++) {
			statuses[i] = Integer.parseInt(t[i]);
		}
		return statuses;
	}

	private static boolean in(int status, int[] statuses) {
		for (int s : statuses) {
			if (s == status) {
				return true;
			}
		}
		return false;
	}

	/** The user's order of this number (of this genre, or any when 0), or null. */
	private static JsonObject order(StubServer s, Map<String, String> p, int genre) {
		for (JsonElement e : s.array("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("number").getAsString().equals(p.get("number")) && o.get("uid").getAsString().equals(p.get("uid"))
					&& (genre == 0 || o.get("genre").getAsInt() == genre)) {
				return o;
			}
		}
		return null;
	}

	/** The user's drug orders of one submission, by the number DrugsSubmitList answered. */
	private static List<JsonObject> submitted(StubServer s, Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.array("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("uid").getAsString().equals(p.get("uid")) && o.get("genre").getAsInt() == 2
					&& (o.get("number").getAsString().equals(p.get("number"))
							|| o.has("unconfirmed") && o.get("unconfirmed").getAsString().equals(p.get("number")))) {
				list.add(o);
			}
		}
		return list;
	}

	/** A new order of the user, numbered after the highest number so far, status 0, no products yet. */
	private static JsonObject newOrder(StubServer s, String uid, int genre) {
		int next = 1;
		for (JsonElement e : s.array("orders")) {
			String n = e.getAsJsonObject().get("number").getAsString().replaceAll("-\\d+$", "");
			next = Math.max(next, Integer.parseInt(n.substring(n.length() - 4)) + 1);
		}
		Date now = new Date();
		JsonObject o = new JsonObject();
		o.addProperty("number", (genre == 1 ? "JF" : "YP") + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", next));
		o.addProperty("uid", uid);
		o.addProperty("genre", genre);
		o.addProperty("status", 0);
		o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
		for (String k : new String[] { "code", "codeName", "exName", "exNumber", "kuaidi100" }) {
			o.addProperty(k, "");
		}
		return o;
	}

	/**
	 * Puts the products "p1,p2" in the quantities "1,2" on the order, of the order's genre, and its
	 * price (whole points, or yuan with 2 decimals); the error, or null.
	 */
	private static String addProducts(StubServer s, JsonObject order, String pids, String pnums) {
		if (pids == null || pnums == null || pids.isEmpty() || pids.split(",").length != pnums.split(",").length) {
			return "参数错误";
		}
		int genre = order.get("genre").getAsInt();
		String[] pid = pids.split(","), pnum = pnums.split(",");
		JsonArray lines = new JsonArray();
		double total = 0;
		for (int i = 0; i < pid.length; i++) {
			JsonObject prod = s.find("products", "id", pid[i].trim());
			if (prod == null || prod.get("genre").getAsInt() != genre) {
				return "产品已下架";
			}
			int n;
			try {
				n = Integer.parseInt(pnum[i].trim());
			} catch (NumberFormatException e) {
				return "参数错误";
			}
			if (n < 1 || n > prod.get("stock").getAsInt()) {
				return prod.get("name").getAsString() + "库存不足";
			}
			JsonArray specs = prod.getAsJsonArray("specs");
			JsonObject spec = specs.size() > 0 ? specs.get(0).getAsJsonObject() : null;
			JsonObject line = new JsonObject();
			line.add("id", prod.get("id"));
			line.add("name", prod.get("name"));
			line.add("picture", prod.get("picture"));
			line.addProperty("number", n);
			line.add("price", prod.get("price"));
			line.addProperty("genre", genre);
			line.addProperty("specId", spec == null ? "" : spec.get("id").getAsString());
			line.addProperty("specName", spec == null ? "" : spec.get("name").getAsString());
			lines.add(line);
			total += n * Double.parseDouble(prod.get("price").getAsString());
		}
		order.add("product", lines);
		order.addProperty("price", genre == 1 ? String.valueOf((long) total) : String.format("%.2f", total));
		return null;
	}

	/** A paid order takes its quantities from the products' stock. */
	private static void takeStock(StubServer s, JsonObject order) {
		for (JsonElement e : order.getAsJsonArray("product")) {
			JsonObject prod = s.find("products", "id", e.getAsJsonObject().get("id").getAsString());
			prod.addProperty("stock", prod.get("stock").getAsInt() - e.getAsJsonObject().get("number").getAsInt());
		}
	}

	private static int credit(JsonObject user) {
		return user.has("credit") ? Integer.parseInt(user.get("credit").getAsString()) : 0;
	}

	/** Sends a pay code to the user's mobile (logged as "SMS mobile type code") and answers it, as the app compares it. */
	private static JsonObject sendCode(StubServer s, Map<String, long[]> codes, Map<String, Integer> sent, Random random,
			JsonObject user, String number, String type) {
		String mobile = user.get("phone").getAsString();
		String day = mobile + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		int count = sent.containsKey(day) ? sent.get(day) : 0;
		if (count >= SMS_DAY_LIMIT) {
			return StubServer.status(105, "该手机号码今天发送短信数目已达上限,请明天再试", null);
		}
		sent.put(day, count + 1);
		long code = 100000 + random.nextInt(900000);
		codes.put(number, new long[] { code, StubServer.now() });
		s.log("SMS " + mobile + " " + type + " " + code);
		JsonObject data = new JsonObject();
		data.addProperty("code", String.valueOf(code));
		return StubServer.status(100, "验证码已发送", data);
	}

	/** Whether the code is the one last sent for the number and still holds; a right code is used up. */
	private static boolean checkCode(Map<String, long[]> codes, String number, String code) {
		long[] c = codes.get(number);
		if (c == null || StubServer.now() - c[1] > AccountApi.SMS_LIFE || !String.valueOf(c[0]).equals(code)) {
			return false;
		}
		codes.remove(number);
		return true;
	}
}
