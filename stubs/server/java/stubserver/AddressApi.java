package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's requests for addresses: each user's delivery addresses, kept in data's
 * "addresses" under the uid the app sends (the user's ucid). A user's first address becomes the
 * default, and the list gives the default first. The area of an address is the district's AREA_ID
 * in the tree that `area/` serves (data's "area").
 */
class AddressApi {

	static void register(final StubServer s) {
		s.on("/api/ApiAddress/List", p -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : of(s, p.get("uid"))) {
				if ("1".equals(a.get("isDefault").getAsString())) {
					list.add(full(s, a));
				}
			}
			for (JsonObject a : of(s, p.get("uid"))) {
				if (!"1".equals(a.get("isDefault").getAsString())) {
					list.add(full(s, a));
				}
			}
			if (list.size() == 0) {
				return StubServer.status(600, "暂无数据", null);
			}
			return StubServer.status(100, "获取成功", list);
		});

		s.on("/api/ApiAddress/Info", p -> {
			JsonObject a = find(s, p.get("uid"), p.get("id"));
			if (a == null) {
				return StubServer.status(600, "暂无数据", null);
			}
			return StubServer.status(100, "获取成功", view(s, a));
		});

		s.on("/api/ApiAddress/InfoDefault", p -> {
			for (JsonObject a : of(s, p.get("uid"))) {
				if ("1".equals(a.get("isDefault").getAsString())) {
					return StubServer.status(100, "获取成功", full(s, a));
				}
			}
			return StubServer.status(600, "暂无数据", null);
		});

		s.on("/api/ApiAddress/Edit", p -> {
			JsonObject user = s.find("users", "ucid", p.get("uid"));
			if (user == null) {
				return StubServer.status(200, "参数错误", null);
			}
			if (!user.get("terminal_code").getAsString().equals(p.get("terminal"))) {
				return StubServer.status(101, "终端异常", null);
			}
			int check = check(p, area(s, p.get("areaId")) != null);
			if (check != 0) {
				return StubServer.status(check, "地址信息有误", null);
			}
			String id = p.get("id");
			JsonObject a;
			if (id == null || id.isEmpty()) {
				a = new JsonObject();
				int next = 1;
				for (JsonElement e : s.array("addresses")) {
					next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
				}
				a.addProperty("id", "" + next);
				a.addProperty("uid", p.get("uid"));
				a.addProperty("isDefault", "0");
				s.array("addresses").add(a);
			} else {
				a = find(s, p.get("uid"), id);
				if (a == null) {
					return StubServer.status(200, "参数错误", null);
				}
			}
			a.addProperty("consignee", p.get("name"));
			a.addProperty("mobile", p.get("mobile"));
			a.addProperty("countyId", p.get("areaId"));
			a.addProperty("addr", p.get("addr"));
			a.addProperty("zipcode", p.get("zipcode"));
			a.addProperty("serviceTel", p.get("serviceTel") == null ? "" : p.get("serviceTel"));
			if ("1".equals(p.get("isDefault"))) {
				makeDefault(s, a);
			}
			settle(s, p.get("uid"));
			return StubServer.status(100, "保存成功", null);
		});

		s.on("/api/ApiAddress/EditDefault", p -> {
			JsonObject a = find(s, p.get("uid"), p.get("id"));
			if (a == null) {
				return StubServer.status(200, "参数错误", null);
			}
			makeDefault(s, a);
			return StubServer.status(100, "设置成功", null);
		});

		s.on("/api/ApiAddress/Delete", p -> {
			JsonObject a = find(s, p.get("uid"), p.get("id"));
			if (a == null) {
				return StubServer.status(200, "参数错误", null);
			}
			s.array("addresses").remove(a);
			settle(s, p.get("uid"));
			return StubServer.status(100, "删除成功", null);
		});
	}

	/** The Edit status for the form's fields: 0 when they hold, else the first fault's code. */
	private static int check(Map<String, String> p, boolean areaKnown) {
		if (empty(p.get("name"))) {
			return 102;
		}
		if (!areaKnown) {
			return 103;
		}
		if (empty(p.get("addr"))) {
			return 104;
		}
		if (p.get("zipcode") == null || !p.get("zipcode").matches("\\d{6}")) {
			return 105;
		}
		if (p.get("mobile") == null || !p.get("mobile").matches("1[3-9]\\d{9}")) {
			return 106;
		}
		if (!empty(p.get("serviceTel")) && !p.get("serviceTel").matches("[\\d-]{7,13}")) {
			return 107;
		}
		return 0;
	}

	private static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** The user's addresses, in the order they were added. */
	private static List<JsonObject> of(StubServer s, String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.array("addresses")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private static JsonObject find(StubServer s, String uid, String id) {
		for (JsonObject a : of(s, uid)) {
			if (a.get("id").getAsString().equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** Makes this address its user's only default. */
	private static void makeDefault(StubServer s, JsonObject address) {
		for (JsonObject a : of(s, address.get("uid").getAsString())) {
			a.addProperty("isDefault", a == address ? "1" : "0");
		}
	}

	/** A user who has addresses but no default gets the first one as default. */
	private static void settle(StubServer s, String uid) {
		List<JsonObject> list = of(s, uid);
		for (JsonObject a : list) {
			if ("1".equals(a.get("isDefault").getAsString())) {
				return;
			}
		}
		if (!list.isEmpty()) {
			makeDefault(s, list.get(0));
		}
	}

	/** The province, city and district of a district id, or null if the tree has no such district. */
	private static String[] area(StubServer s, String areaId) {
		for (JsonElement pro : s.array("area")) {
			for (JsonElement city : pro.getAsJsonObject().getAsJsonArray("CITY_LIST")) {
				for (JsonElement area : city.getAsJsonObject().getAsJsonArray("AREA_LIST")) {
					if (area.getAsJsonObject().get("AREA_ID").getAsString().equals(areaId)) {
						return new String[] { pro.getAsJsonObject().get("PRO_NAME").getAsString(),
								city.getAsJsonObject().get("CITY_NAME").getAsString(),
								area.getAsJsonObject().get("AREA_NAME").getAsString() };
					}
				}
			}
		}
		return null;
	}

	/** An address as the app reads it: the stored fields with the names of its area. */
	private static JsonObject view(StubServer s, JsonObject a) {
		JsonObject row = a.deepCopy();
		String[] names = area(s, a.get("countyId").getAsString());
		row.addProperty("province", names == null ? "" : names[0]);
		row.addProperty("city", names == null ? "" : names[1]);
		row.addProperty("county", names == null ? "" : names[2]);
		return row;
	}

	/** As view(), with addr the whole address, area and street, as the lists and the order show it. */
	static JsonObject full(StubServer s, JsonObject a) {
		JsonObject row = view(s, a);
		row.addProperty("addr", row.get("province").getAsString() + row.get("city").getAsString()
				+ row.get("county").getAsString() + a.get("addr").getAsString());
		return row;
	}
}
