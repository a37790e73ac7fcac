package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's requests for products, product details, comments and the collection.
 * Data: "products" (genre 1 points products, 2 drugs; each with its pictures, specs, business
 * codes and spec info), "businesses" {code, name}, "comments" {pid, uid, content, time, buyCount}
 * (uid is the user's ucid; nick and picture come from the user), "collections" {ucid, pid, time}.
 */
class ProductApi {

	static void register(final StubServer s) {
		// One genre's products by pages, with a key only those whose name holds it; 101 no such page, 600 none matches
		s.on("/api/ApiProduct/List", p -> {
			String key = p.get("key");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.array("products")) {
				JsonObject prod = e.getAsJsonObject();
				if (prod.get("genre").getAsString().equals(p.get("genre"))
						&& (key == null || prod.get("name").getAsString().contains(key))) {
					JsonObject item = new JsonObject();
					for (String k : new String[] { "id", "name", "picture", "price", "genre", "stock" }) {
						item.add(k, prod.get(k));
					}
					found.add(item);
				}
			}
			List<JsonObject> page = page(found, p.get("page"), p.get("pagesize"));
			if (page == null) {
				return StubServer.status(200, "参数错误", null);
			}
			if (page.isEmpty()) {
				return StubServer.status(key == null ? 101 : 600, "暂无数据", null);
			}
			return StubServer.status(100, "", page);
		});

		s.on("/api/ApiProduct/Info", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			if (prod == null) {
				return StubServer.status(101, "暂无数据", null);
			}
			JsonObject data = new JsonObject();
			for (String k : new String[] { "id", "name", "price", "stock", "oneprice", "oneurl", "content", "detailed" }) {
				data.add(k, prod.get(k));
			}
			JsonArray specs = prod.getAsJsonArray("specs");
			data.addProperty("specId", specs.size() > 0 ? specs.get(0).getAsJsonObject().get("id").getAsString() : "");
			data.addProperty("reviewCount", comments(s, prod).size());
			data.addProperty("collectCount", count(s, null, prod));
			data.addProperty("isCollection", count(s, p.get("uid"), prod) > 0 ? 1 : 0);
			JsonArray pics = new JsonArray();
			for (JsonElement e : prod.getAsJsonArray("pictures")) {
				JsonObject pic = new JsonObject();
				pic.add("picture", e);
				pics.add(pic);
			}
			data.add("datapic", pics);
			return StubServer.status(100, "", data);
		});

		s.on("/api/ApiSpec/Info", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			if (prod == null) {
				return StubServer.status(101, "暂无数据", null);
			}
			JsonObject data = new JsonObject();
			for (String k : new String[] { "origin", "security", "packing", "service" }) {
				data.add(k, prod.get(k));
			}
			return StubServer.status(100, "", data);
		});

		s.on("/api/ApiSpec/List", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			if (prod == null || prod.getAsJsonArray("specs").size() == 0) {
				return StubServer.status(102, "该产品暂无规格", null);
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : prod.getAsJsonArray("specs")) {
				JsonObject spec = e.getAsJsonObject().deepCopy();
				spec.addProperty("pid", prod.get("id").getAsString());
				list.add(spec);
			}
			return StubServer.status(100, "", list);
		});

		s.on("/api/ApiSpec/Business", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			JsonArray list = new JsonArray();
			if (prod != null) {
				for (JsonElement code : prod.getAsJsonArray("business")) {
					list.add(s.find("businesses", "code", code.getAsString()));
				}
			}
			if (list.size() == 0) {
				return StubServer.status(102, "该产品暂无配送商业", null);
			}
			return StubServer.status(100, "", list);
		});

		// A product's comments by pages, newest first; 101 none at all, 204 no more
		s.on("/api/ApiComment/List", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			List<JsonObject> page = prod == null ? null : page(comments(s, prod), p.get("page"), p.get("pagesize"));
			if (page == null) {
				return StubServer.status(200, "参数错误", null);
			}
			if (page.isEmpty()) {
				return "1".equals(p.get("page")) ? StubServer.status(101, "暂无评论", null) : StubServer.status(204, "没有更多评论", null);
			}
			return StubServer.status(100, "", page);
		});

		// Collecting and uncollecting a product (types 1)
		s.on("/api/ApiCollect/Eidt", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			String error = collectError(s, p, prod);
			if (error != null) {
				return StubServer.status(102, error, null);
			}
			if (count(s, p.get("uid"), prod) > 0) {
				return StubServer.status(103, "您已收藏过该产品", null);
			}
			JsonObject c = new JsonObject();
			c.addProperty("ucid", p.get("uid"));
			c.addProperty("pid", prod.get("id").getAsString());
			c.addProperty("time", StubServer.now());
			s.array("collections").add(c);
			return StubServer.status(100, "收藏成功", null);
		});

		s.on("/api/ApiCollect/Delete", p -> {
			JsonObject prod = s.find("products", "id", p.get("pid"));
			String error = collectError(s, p, prod);
			if (error != null) {
				return StubServer.status(102, error, null);
			}
			JsonArray all = s.array("collections");
			for (int i = 0; i < all.size(); i++) {
				JsonObject c = all.get(i).getAsJsonObject();
				if (c.get("ucid").getAsString().equals(p.get("uid")) && c.get("pid").getAsString().equals(p.get("pid"))) {
					all.remove(i);
					return StubServer.status(100, "取消收藏", null);
				}
			}
			return StubServer.status(103, "您还没有收藏该产品", null);
		});

		// The user's collected products by pages, newest first; 203 none at all, 204 no more
		s.on("/v2.0/mystore2?type=products", p -> {
			if (p.get("token") == null || p.get("token").isEmpty()) {
				return StubServer.code(101, "授权码为空");
			}
			if (s.find("users", "ucid", p.get("ucid")) == null) {
				return StubServer.code(202, "uid错误");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonArray all = s.array("collections");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject c = all.get(i).getAsJsonObject();
				JsonObject prod = s.find("products", "id", c.get("pid").getAsString());
				if (c.get("ucid").getAsString().equals(p.get("ucid")) && prod != null) {
					JsonObject item = new JsonObject();
					item.add("genre", prod.get("genre"));
					item.addProperty("rownum", list.size() + 1);
					item.add("price", prod.get("price"));
					JsonArray specs = prod.getAsJsonArray("specs");
					item.addProperty("spec", specs.size() > 0 ? specs.get(0).getAsJsonObject().get("name").getAsString() : "");
					item.add("name", prod.get("name"));
					item.add("goods_id", prod.get("id"));
					item.add("coversrc", prod.get("picture"));
					item.add("simple_name", prod.get("name"));
					list.add(item);
				}
			}
			List<JsonObject> page = page(list, p.get("p"), p.get("num"));
			if (page == null) {
				return StubServer.code(200, "参数不完整");
			}
			if (list.isEmpty()) {
				return StubServer.code(203, "您还没有收藏过的产品");
			}
			if (page.isEmpty()) {
				return StubServer.code(204, "已经全部加载完毕");
			}
			int num = Integer.parseInt(p.get("num"));
			JsonObject info = new JsonObject();
			info.addProperty("num", num);
			info.addProperty("p", Integer.parseInt(p.get("p")));
			info.addProperty("p_max", (list.size() + num - 1) / num);
			info.addProperty("total", list.size());
			JsonObject respond = new JsonObject();
			respond.add("pageinfo", info);
			respond.add("list", new Gson().toJsonTree(page));
			return StubServer.code(100, respond);
		});
	}

	/** The given page (from 1) of the items, or null when page or size is missing or not a positive number. */
	static <T> List<T> page(List<T> items, String page, String size) {
		int n, from;
		try {
			n = Integer.parseInt(size);
			from = (Integer.parseInt(page) - 1) * n;
		} catch (NumberFormatException e) {
			return null;
		}
		if (n <= 0 || from < 0) {
			return null;
		}
		return items.subList(Math.min(from, items.size()), Math.min(from + n, items.size()));
	}

	/** The product's comments, newest first, with each commenter's nick and picture. */
	private static List<JsonObject> comments(StubServer s, JsonObject prod) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray all = s.array("comments");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject c = all.get(i).getAsJsonObject();
			if (c.get("pid").getAsString().equals(prod.get("id").getAsString())) {
				JsonObject user = s.find("users", "ucid", c.get("uid").getAsString());
				JsonObject item = new JsonObject();
				item.addProperty("buyCount", c.has("buyCount") ? c.get("buyCount").getAsString() : "");
				item.add("content", c.get("content"));
				item.addProperty("nick", user == null ? "" : user.get("nick").getAsString());
				item.addProperty("thumb", user == null || !user.has("thumb") ? "" : user.get("thumb").getAsString());
				item.add("time", c.get("time"));
				item.add("uid", c.get("uid"));
				list.add(item);
			}
		}
		return list;
	}

	/** How many collected the product: all users, or only the user with this ucid. */
	private static int count(StubServer s, String ucid, JsonObject prod) {
		int n = 0;
		for (JsonElement e : s.array("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("pid").getAsString().equals(prod.get("id").getAsString()) && (ucid == null || c.get("ucid").getAsString().equals(ucid))) {
				n++;
			}
		}
		return n;
	}

	/** Why a collect request can't be done, or null. */
	private static String collectError(StubServer s, Map<String, String> p, JsonObject prod) {
		if (!"1".equals(p.get("types"))) {
			return "类型错误";
		}
		if (s.find("users", "ucid", p.get("uid")) == null) {
			return "用户不存在";
		}
		if (prod == null) {
			return "产品不存在";
		}
		return null;
	}
}
