/*
 * Serves the home, news, activity, message and favourite lists by reading the shared data arrays
 * through s.array and s.find and answering with StubServer.code, or StubServer.html for the /page/
 * views. Every paged list goes through the same steps: page() turns p and num into an index range,
 * noItems() answers when that range is empty, and slice() or newsItems() cut the rows, with
 * pageinfo() added on some lists. Most list requests first pass denied(), which compares the token
 * with TOKEN. msg_login changes the stored messages, so what it answers depends on earlier calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's requests for home, news, the activity centre and messages: the home page,
 * the new-message popup, the news lists, the brand and market activities, promotions, the user's
 * joined activities, messages and favourite tips. Lists page by p and num; each list answers its own
 * codes for "empty" (page 1 has nothing) and "all loaded" (a page past the last).
 */
class HomeApi {
	/** The token the app sends (G.gudiToke). */
	static final String TOKEN = "YOUR_API_TOKEN";
	/** How many news items the home page shows. */
	static final int HOME_NEWS = 5;

	static void register(final StubServer s) {
		// The pages that the news, activities, promotions and the web banner point at.
		s.on("/page/tips", p -> page(s.find("tips", "tips_id", p.get("id")), "content"));
		s.on("/page/activity", p -> page(s.find("activities", "activity_id", p.get("id")), "intro"));
		// The promotion is matched on its stored target, which must equal this full address
		// including the port, so a target stored with another host or port gets the not-found
		// page.
		s.on("/page/promotion", p -> page(s.find("promotions", "target", "http://127.0.0.1:" + StubServer.PORT + "/page/promotion/" + p.get("id")), "title"));
		// The id is ignored here: the page always comes from the banner whose value is this
		// lecture address.
		s.on("/page/lecture", p -> page(s.find("banners", "value", "http://127.0.0.1:" + StubServer.PORT + "/page/lecture"), "title"));

		s.on("/v2.0/home2", p -> {
			JsonObject respond = new JsonObject();
			// the home page has four banner views
			JsonArray banners = new JsonArray();
			for (JsonElement e : s.array("banners")) {
				// Only the first four banners in data order are sent; the loop still runs over the
				// rest but adds nothing.
				if (banners.size() < 4) {
					banners.add(e);
				}
			}
			respond.add("banner_list", banners);
			// Indices 0 to HOME_NEWS of the type "2" tips, newest first; newsItems clamps the
			// range, so fewer than five tips just gives a shorter list.
			respond.add("news_list", newsItems(newest(s, "2"), 0, HOME_NEWS, false));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/msg_login", p -> {
			JsonObject denied = denied(p);
			if (denied != null) {
				return denied;
			}
			if (s.find("users", "uid", p.get("uid")) == null) {
				return StubServer.code(201, "用户不存在");
			}
			// the newest unread message not yet shown in the popup is shown once
			JsonObject latest = null;
			for (JsonElement e : s.array("messages")) {
				JsonObject m = e.getAsJsonObject();
				// A candidate must belong to the uid, have status 0 and have no pushed mark, and
				// it replaces the current pick only with a strictly later pubdate, so on a tie the
				// one earlier in the array wins.
				if (m.get("uid").getAsString().equals(p.get("uid")) && m.get("status").getAsInt() == 0 && !m.has("pushed")
						&& (latest == null || m.get("pubdate").getAsLong() > latest.get("pubdate").getAsLong())) {
					latest = m;
				}
			}
			if (latest == null) {
				return StubServer.code(202, "没有新消息");
			}
			// The mark is written on the stored message, so the next call answers the next-newest
			// unshown one, or 202. Its status stays 0, so mymsg still lists it as unread.
			latest.addProperty("pushed", true);
			JsonObject info = new JsonObject();
			info.add("id", latest.get("msg_id"));
			info.add("title", latest.get("title"));
			info.add("content", latest.get("content"));
			info.add("url", latest.get("url"));
			info.add("pubdate", latest.get("pubdate"));
			// The popup always reports status 1 and an empty map, whatever the stored status is.
			info.addProperty("status", 1);
			info.addProperty("map", "");
			info.add("msg_id", latest.get("msg_id"));
			JsonObject respond = new JsonObject();
			respond.add("msg_info", info);
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/more2", p -> {
			// Without a type parameter, newest() gets null and lists every tip.
			List<JsonObject> tips = newest(s, p.get("type"));
			int[] page = page(p, tips.size(), 20);
			JsonObject none = noItems(page, tips.size(), 202, "帖子列表为空", 203, "已经全部加载完毕");
			if (none != null) {
				return none;
			}
			JsonObject respond = new JsonObject();
			respond.add("news_list", newsItems(tips, page[0], page[1], true));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/activitycenter", p -> {
			JsonObject denied = denied(p);
			if (denied != null) {
				return denied;
			}
			String kind = p.get("activity_id");
			if (!"1".equals(kind) && !"2".equals(kind)) {
				return StubServer.code(201, "activity_id错误");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : s.array("activities")) {
				if (e.getAsJsonObject().get("kind").getAsString().equals(kind)) {
					// The copy keeps the stored record's kind, which this filter and
					// brand_activity both read on later calls.
					JsonObject a = e.getAsJsonObject().deepCopy();
					a.remove("kind");
					list.add(a);
				}
			}
			int[] page = page(p, list.size(), 15);
			JsonObject none = noItems(page, list.size(), 202, "列表为空", 203, "已经全部加载完毕");
			if (none != null) {
				return none;
			}
			JsonObject respond = new JsonObject();
			respond.add("activity_list", slice(list, page));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/brand_activity", p -> {
			JsonObject denied = denied(p);
			if (denied != null) {
				return denied;
			}
			JsonObject activity = s.find("activities", "activity_id", p.get("activity_id"));
			// Only kind "1" activities count as brand activities; a kind "2" id gives 203 as if it
			// were missing.
			if (activity == null || !activity.get("kind").getAsString().equals("1")) {
				return StubServer.code(203, "品牌活动不存在");
			}
			List<JsonObject> news = new ArrayList<JsonObject>();
			for (JsonObject tip : newest(s, null)) {
				// Tips without an activity_id field are skipped rather than compared.
				if (tip.has("activity_id") && tip.get("activity_id").getAsString().equals(p.get("activity_id"))) {
					news.add(tip);
				}
			}
			int[] page = page(p, news.size(), 15);
			JsonObject none = noItems(page, news.size(), 201, "列表为空", 202, "列表已经全部加载完毕");
			if (none != null) {
				return none;
			}
			JsonObject respond = new JsonObject();
			respond.add("pageinfo", pageinfo(page, news.size()));
			respond.add("news_list", newsItems(news, page[0], page[1], false));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/promotions", p -> {
			JsonObject denied = denied(p);
			if (denied != null) {
				return denied;
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : s.array("promotions")) {
				list.add(e.getAsJsonObject());
			}
			int[] page = page(p, list.size(), 5);
			JsonObject none = noItems(page, list.size(), 201, "列表为空", 202, "已经全部加载完毕");
			if (none != null) {
				return none;
			}
			JsonObject respond = new JsonObject();
			respond.add("list", slice(list, page));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/myactivity2", p -> {
			JsonObject user = s.find("users", "ucid", p.get("ucid"));
			if (user == null) {
				return StubServer.code(202, "用户不存在");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (user.has("joined")) {
				for (JsonElement id : user.getAsJsonArray("joined")) {
					JsonObject a = s.find("activities", "activity_id", id.getAsString());
					JsonObject item = new JsonObject();
					item.add("id", a.get("activity_id"));
					item.add("title", a.get("title"));
					// the app puts the user's terminal code after the target
					item.addProperty("target", a.get("target").getAsString() + "?term_code=");
					item.add("content", a.get("intro"));
					item.add("coversrc", a.get("coversrc"));
					item.addProperty("pubdate", a.get("pubdate").getAsLong());
					item.addProperty("stardate", a.get("starttime").getAsLong());
					item.addProperty("enddate", a.get("endtime").getAsLong());
					list.add(item);
				}
			}
			int[] page = page(p, list.size(), 15);
			JsonObject none = noItems(page, list.size(), 201, "还没有参加活动", 204, "已经全部加载完毕");
			if (none != null) {
				return none;
			}
			JsonObject respond = new JsonObject();
			respond.add("pageinfo", pageinfo(page, list.size()));
			respond.add("list", slice(list, page));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/mymsg", p -> {
			if (s.find("users", "uid", p.get("uid")) == null) {
				return StubServer.code(201, "用户不存在");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : s.array("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("uid").getAsString().equals(p.get("uid"))) {
					JsonObject item = new JsonObject();
					for (String key : new String[] { "msg_id", "title", "content", "pubdate", "status" }) {
						item.add(key, m.get(key));
					}
					list.add(item);
				}
			}
			// Newest message first by pubdate, before paging.
			list.sort((a, b) -> Long.compare(b.get("pubdate").getAsLong(), a.get("pubdate").getAsLong()));
			int[] page = page(p, list.size(), 15);
			JsonObject none = noItems(page, list.size(), 202, "暂无消息", 203, "没有更多消息");
			if (none != null) {
				return none;
			}
			JsonObject respond = new JsonObject();
			respond.add("pageinfo", pageinfo(page, list.size()));
			respond.add("message_list", slice(list, page));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/mystore2?type=tips", p -> {
			JsonObject denied = denied(p);
			if (denied != null) {
				return denied;
			}
			JsonObject user = s.find("users", "ucid", p.get("ucid"));
			if (user == null) {
				return StubServer.code(202, "uid错误");
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (user.has("store_tips")) {
				for (JsonElement id : user.getAsJsonArray("store_tips")) {
					JsonObject tip = s.find("tips", "tips_id", id.getAsString());
					if (tip != null) {
						list.add(tip);
					}
				}
			}
			int[] page = page(p, list.size(), 15);
			JsonObject none = noItems(page, list.size(), 203, "还没有收藏的帖子", 204, "已经全部加载完毕");
			if (none != null) {
				return none;
			}
			// page[0] and page[1] are the first and end indices of the page, which is what
			// newsItems takes as from and to.
			JsonArray items = newsItems(list, page[0], page[1], false);
			for (JsonElement e : items) {
				// The type is set on the built rows, which are new objects, so the stored tips are
				// not marked.
				e.getAsJsonObject().addProperty("type", "tips");
			}
			JsonObject respond = new JsonObject();
			respond.add("pageinfo", pageinfo(page, list.size()));
			respond.add("list", items);
			return StubServer.code(100, respond);
		});
	}

	/** The reply to a request without the right token (101 none sent, 102 a wrong one); null when it is right. */
	private static JsonObject denied(Map<String, String> p) {
		String token = p.get("token");
		if (token == null || token.isEmpty()) {
			return StubServer.code(101, "授权码为空");
		}
		return TOKEN.equals(token) ? null : StubServer.code(102, "授权认证失败");
	}

	/** {first index, end index, page, page count} of page p (num a page, or the default), or null when p is not a page number. */
	private static int[] page(Map<String, String> p, int total, int defaultNum) {
		try {
			// A missing p makes parseInt throw NumberFormatException, so it ends as null, like a
			// non-numeric p or num.
			int page = Integer.parseInt(p.get("p"));
			int num = p.containsKey("num") ? Integer.parseInt(p.get("num")) : defaultNum;
			if (page < 1 || num < 1) {
				return null;
			}
			int first = (page - 1) * num;
			// With 37 items, 15 a page and p=3: first 30, end min(45,37)=37, page count
			// (37+14)/15=3. With p=4 first is 45 and end 37; noItems stops that page before any
			// slice. With 0 items the page count is still 1.
			return new int[] { first, Math.min(first + num, total), page, Math.max(1, (total + num - 1) / num) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The reply when the page has no items: the "empty" code on page 1, the "all loaded" code after it; null when it has items. */
	private static JsonObject noItems(int[] page, int total, int empty, String emptyText, int end, String endText) {
		// null here means page() rejected p or num, so every caller answers 200 for it.
		if (page == null) {
			return StubServer.code(200, "参数不完整");
		}
		// The page has rows exactly when its first index is below the total: p=1 with 0 items
		// gives 0, which is not below 0, so it gets the empty code.
		if (page[0] < total) {
			return null;
		}
		// p=1 only reaches here when the list is empty, so it gets the empty code; any later page
		// past the end gets the all-loaded code.
		return page[2] == 1 ? StubServer.code(empty, emptyText) : StubServer.code(end, endText);
	}

	private static JsonObject pageinfo(int[] page, int total) {
		JsonObject info = new JsonObject();
		// The rows on this page, end minus first: 37 − 30 = 7 on page 3 of the example in page().
		info.addProperty("num", page[1] - page[0]);
		info.addProperty("p", page[2]);
		info.addProperty("p_max", page[3]);
		info.addProperty("total", total);
		return info;
	}

	private static JsonArray slice(List<JsonObject> list, int[] page) {
		JsonArray items = new JsonArray();
		// noItems has returned null before any slice, so first is below the total and the end is
		// at most the total, which keeps this subList range in bounds.
		for (JsonObject o : list.subList(page[0], page[1])) {
			items.add(o);
		}
		return items;
	}

	/** The tips of the type (all when null), newest first. */
	private static List<JsonObject> newest(StubServer s, String type) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.array("tips")) {
			if (type == null || e.getAsJsonObject().get("type").getAsString().equals(type)) {
				list.add(e.getAsJsonObject());
			}
		}
		// Descending created_at, so index 0 holds the newest tip.
		list.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
		return list;
	}

	/** News items from..to as the lists show them; more2/ sends created_at as a string. */
	private static JsonArray newsItems(List<JsonObject> tips, int from, int to, boolean timeAsString) {
		JsonArray items = new JsonArray();
		// Both ends are clamped to the list size, so a range past the end gives an empty array
		// instead of an exception.
		for (JsonObject tip : tips.subList(Math.min(from, tips.size()), Math.min(to, tips.size()))) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "tips_id", "board_name", "title", "content", "target", "coversrc" }) {
				item.add(key, tip.get(key));
			}
			if (timeAsString) {
				// getAsString turns a numeric created_at into its decimal text, for example
				// 1500000000 becomes "1500000000".
				item.addProperty("created_at", tip.get("created_at").getAsString());
			} else {
				// Here the stored element is passed on as it is, keeping its JSON type.
				item.add("created_at", tip.get("created_at"));
			}
			items.add(item);
		}
		return items;
	}

	/** The page of one item: its title and text, or word that it is gone. */
	private static JsonObject page(JsonObject item, String text) {
		if (item == null) {
			return StubServer.html("页面不存在", "<p>页面不存在</p>");
		}
		// The heading and page title are the item's title, and the paragraph is the field named by
		// text, such as content for tips or intro for activities.
		return StubServer.html(item.get("title").getAsString(), "<h1>" + item.get("title").getAsString() + "</h1><p>" + item.get(text).getAsString() + "</p>");
	}
}
