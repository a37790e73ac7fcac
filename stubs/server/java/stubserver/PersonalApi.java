package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's requests for the personal centre and the settings: the user's profile and
 * counts, changing the profile and the password, the C币 and 积分 records, and a terminal's agreement
 * figures per quarter. The profile fields sit on the users; a field a user lacks (one just
 * registered) reads as empty or 0. Its web pages: the rules of earning C币 and 积分, a terminal's
 * agreement (CRC协议), and the meetings a user (by ucid) is invited to, each with its sign-in link.
 */
class PersonalApi {
	/** Records on one page of coin_log/ and credit_log/ (the screens hide the footer below 15). */
	static final int PAGE = 15;
	/** The longest nick and signature the server keeps. */
	static final int NICK_MAX = 16;
	static final int SIGN_MAX = 30;

	static void register(final StubServer s) {
		s.on("/v2.0/my", p -> {
			JsonObject user = s.find("users", "uid", p.get("uid"));
			if (user == null) {
				return StubServer.code(201, "用户不存在");
			}
			JsonObject info = new JsonObject();
			for (String key : new String[] { "nick", "c_coin", "credit", "exp", "thumb", "signature", "level", "area", "address" }) {
				info.addProperty(key, text(user, key, ""));
			}
			info.addProperty("genre", text(user, "genre", "0"));
			info.addProperty("telephone", text(user, "phone", ""));
			info.addProperty("is_master", number(user, "is_master"));
			info.addProperty("has_crc", number(user, "has_crc"));
			JsonObject ytd = new JsonObject();
			ytd.addProperty("2014_ytd_level", text(user, "2014_ytd_level", ""));
			ytd.addProperty("2015_ytd_level", text(user, "2015_ytd_level", ""));
			ytd.addProperty("pv", text(user, "pv", "0"));
			JsonObject unread = new JsonObject();
			int msg = 0;
			for (JsonElement m : s.array("messages")) {
				if (m.getAsJsonObject().get("uid").getAsString().equals(p.get("uid")) && m.getAsJsonObject().get("status").getAsInt() == 0) {
					msg++;
				}
			}
			int activity = number(user, "unread_activity");
			int order = number(user, "unread_order");
			unread.addProperty("unread_msg_num", msg);
			unread.addProperty("unread_activity_num", activity);
			unread.addProperty("unread_order_num", order);
			unread.addProperty("unread_total", msg + activity + order);
			JsonObject respond = new JsonObject();
			respond.add("userinfo", info);
			respond.add("ytd_info", ytd);
			respond.add("unread_info", unread);
			respond.add("label", user.has("label") ? user.get("label") : new JsonArray());
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/userupdate", p -> {
			JsonObject user = s.find("users", "uid", p.get("uid"));
			if (user == null) {
				return StubServer.code(200, "用户不存在");
			}
			if (p.containsKey("nick")) {
				String nick = p.get("nick").trim();
				if (nick.isEmpty()) {
					return StubServer.code(200, "昵称不能为空");
				}
				if (nick.length() > NICK_MAX) {
					return StubServer.code(210, "昵称长度过长");
				}
				user.addProperty("nick", nick);
			}
			if (p.containsKey("genre")) {
				if (!p.get("genre").matches("[012]")) {
					return StubServer.code(200, "性别错误");
				}
				user.addProperty("genre", p.get("genre"));
			}
			if (p.containsKey("signature")) {
				if (p.get("signature").length() > SIGN_MAX) {
					return StubServer.code(211, "签名长度过长");
				}
				user.addProperty("signature", p.get("signature"));
			}
			if (p.containsKey("thumb")) {
				// The avatar's address as the upload (imgupload/) returned it; the app sends "null" when it had none.
				if (!p.get("thumb").startsWith("http")) {
					return StubServer.code(200, "头像地址错误");
				}
				user.addProperty("thumb", p.get("thumb"));
			}
			return StubServer.code(100, "修改成功");
		});

		s.on("/v2.0/repwd", p -> {
			JsonObject user = s.find("users", "phone", p.get("mobile"));
			String password = p.get("newpassword");
			if (user == null) {
				return StubServer.code(202, "用户不存在");
			}
			if (password == null || !password.equals(p.get("renewpassword"))) {
				return StubServer.code(201, "两次密码不一致");
			}
			if (!user.get("password").getAsString().equals(p.get("oldpassword"))) {
				return StubServer.code(204, "旧密码错误");
			}
			if (password.equals(p.get("oldpassword"))) {
				return StubServer.code(203, "没有做任何修改");
			}
			user.addProperty("password", password);
			return StubServer.code(100, "密码已修改");
		});

		s.on("/v2.0/coin_log", p -> page(s, "coin_logs", p.get("uid"), p.get("p")));
		s.on("/v2.0/credit_log", p -> page(s, "credit_logs", p.get("uid"), p.get("p")));

		s.on("/v2.0/agreement_reach2", p -> {
			JsonObject agreement = s.find("agreements", "term_code", p.get("term_code"));
			if (agreement == null) {
				return StubServer.code(201, "暂无协议达成数据");
			}
			JsonObject respond = new JsonObject();
			respond.add("agreement_type", agreement.get("agreement_type"));
			respond.add("agreement_info", figures(agreement));
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/crc_extra/crc_coin.html", p -> rules(s, "coin"));
		s.on("/v2.0/extra/credit.html", p -> rules(s, "credit"));

		s.on("/v2.0/mobile_contract/jump.aspx", p -> {
			JsonObject agreement = s.find("agreements", "term_code", p.get("sum_buss_code"));
			if (agreement == null) {
				return StubServer.html("CRC协议", "<p>该终端暂无协议</p>");
			}
			StringBuilder html = new StringBuilder("<h1>" + agreement.get("agreement_type").getAsString() + "</h1>"
					+ "<table><tr><th></th><th>A类目标</th><th>A类达成</th><th>B类目标</th><th>B类达成</th><th>C类目标</th><th>C类达成</th></tr>");
			JsonObject info = figures(agreement);
			String[] names = { "第一季度", "第二季度", "第三季度", "第四季度", "全年" };
			String[] keys = { "season1", "season2", "season3", "season4", "all_year" };
			for (int i = 0; i < keys.length; i++) {
				JsonObject q = info.getAsJsonObject(keys[i]);
				if (q == null) {
					continue;
				}
				html.append("<tr><td>").append(names[i]).append("</td>");
				for (String k : new String[] { "a", "b", "c" }) {
					html.append("<td>").append(q.get(k).getAsString()).append(" PV</td><td>").append(q.get("r" + k).getAsString())
							.append(" PV (").append(q.get("r" + k + "%").getAsString()).append("%)</td>");
				}
				html.append("</tr>");
			}
			return StubServer.html("CRC协议", html.append("</table>").toString());
		});

		s.on("/Conference/MeetingList", p -> meetings(s, p.get("uid")));
		s.on("/Conference/SignIn", p -> {
			JsonObject meeting = s.find("meetings", "meeting_id", p.get("meeting_id"));
			JsonPrimitive uid = new JsonPrimitive(String.valueOf(p.get("uid")));
			if (meeting != null && meeting.getAsJsonArray("ucids").contains(uid) && !meeting.getAsJsonArray("signed").contains(uid)) {
				meeting.getAsJsonArray("signed").add(uid);
			}
			return meetings(s, p.get("uid"));
		});
	}

	/** The page of a rules text in data's rules, by its name. */
	private static JsonObject rules(StubServer s, String name) {
		JsonObject rules = s.find("rules", "name", name);
		StringBuilder html = new StringBuilder("<h1>" + rules.get("title").getAsString() + "</h1><ol>");
		for (JsonElement item : rules.getAsJsonArray("items")) {
			html.append("<li>").append(item.getAsString()).append("</li>");
		}
		return StubServer.html(rules.get("title").getAsString(), html.append("</ol>").toString());
	}

	/** The meetings the user (by ucid) is invited to: signed, or with the link that signs the user in. */
	private static JsonObject meetings(StubServer s, String ucid) {
		if (s.find("users", "ucid", ucid) == null) {
			return StubServer.html("会议签到", "<p>用户不存在</p>");
		}
		StringBuilder html = new StringBuilder();
		JsonPrimitive uid = new JsonPrimitive(ucid);
		for (JsonElement e : s.array("meetings")) {
			JsonObject m = e.getAsJsonObject();
			if (!m.getAsJsonArray("ucids").contains(uid)) {
				continue;
			}
			html.append("<h3>").append(m.get("title").getAsString()).append("</h3><p>").append(m.get("time").getAsString())
					.append(" ").append(m.get("place").getAsString()).append("</p><p>");
			if (m.getAsJsonArray("signed").contains(uid)) {
				html.append("已签到");
			} else {
				html.append("<a href=\"SignIn?uid=").append(ucid).append("&meeting_id=").append(m.get("meeting_id").getAsString())
						.append("\">签到</a>");
			}
			html.append("</p>");
		}
		return StubServer.html("会议签到", html.length() == 0 ? "<p>暂无会议</p>" : html.toString());
	}

	/** The agreement's targets and the PV reached per quarter (season1 to season4) and for the year (all_year). */
	private static JsonObject figures(JsonObject agreement) {
		JsonObject info = new JsonObject();
		long[] year = new long[6];
		JsonArray seasons = agreement.getAsJsonArray("seasons");
		for (int i = 0; i < seasons.size(); i++) {
			JsonObject q = seasons.get(i).getAsJsonObject();
			long[] v = new long[6];
			String[] keys = { "a", "b", "c", "ra", "rb", "rc" };
			for (int k = 0; k < 6; k++) {
				v[k] = q.get(keys[k]).getAsLong();
				year[k] += v[k];
			}
			info.add("season" + (i + 1), reach(v));
		}
		info.add("all_year", reach(year));
		return info;
	}

	/** One page of the user's records in the named array, newest first. */
	private static JsonObject page(StubServer s, String array, String uid, String p) {
		if (s.find("users", "uid", uid) == null) {
			return StubServer.code(201, "用户不存在");
		}
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonElement e : s.array(array)) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				records.add(e.getAsJsonObject());
			}
		}
		if (records.isEmpty()) {
			return StubServer.code(202, "没有记录");
		}
		records.sort((x, y) -> Long.compare(y.get("pubdate").getAsLong(), x.get("pubdate").getAsLong()));
		int pMax = (records.size() + PAGE - 1) / PAGE;
		int n = Integer.parseInt(p);
		if (n < 1 || n > pMax) {
			return StubServer.code(203, "没有更多记录");
		}
		JsonArray list = new JsonArray();
		for (JsonObject r : records.subList((n - 1) * PAGE, Math.min(n * PAGE, records.size()))) {
			JsonObject row = r.deepCopy();
			row.remove("uid");
			list.add(row);
		}
		JsonObject pageinfo = new JsonObject();
		pageinfo.addProperty("p", n);
		pageinfo.addProperty("p_max", pMax);
		JsonObject respond = new JsonObject();
		respond.add("pageinfo", pageinfo);
		respond.add("list", list);
		return StubServer.code(100, respond);
	}

	/** A quarter's (or the year's) targets a, b, c, the PV reached in each, and the percentages reached. */
	private static JsonObject reach(long[] v) {
		JsonObject o = new JsonObject();
		String[] keys = { "a", "b", "c", "ra", "rb", "rc" };
		for (int k = 0; k < 6; k++) {
			o.addProperty(keys[k], String.valueOf(v[k]));
		}
		for (int k = 0; k < 3; k++) {
			o.addProperty(keys[k + 3] + "%", String.valueOf(v[k] == 0 ? 0 : v[k + 3] * 100 / v[k]));
		}
		return o;
	}

	private static String text(JsonObject user, String key, String empty) {
		JsonElement e = user.get(key);
		return e == null || e.isJsonNull() ? empty : e.getAsString();
	}

	private static int number(JsonObject user, String key) {
		JsonElement e = user.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}
}
