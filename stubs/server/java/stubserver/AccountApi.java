package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's account requests: the area tree, login, the SMS codes, registration, the
 * password reset, a company's data and binding a user to a terminal.
 */
class AccountApi {
	/** How long an SMS code holds, in seconds. */
	static final long SMS_LIFE = 600;

	static void register(final StubServer s) {
		// Maps "mobile/type" to {code, time sent}. A new send for the same pair replaces the old
		// code.
		final Map<String, long[]> smsCodes = new HashMap<String, long[]>();
		final Random random = new Random();

		s.on("/v2.0/area", p -> {
			JsonArray tree = s.array("area");
			JsonObject respond = new JsonObject();
			// count is the number of top-level entries in the tree, not of all areas.
			respond.addProperty("count", tree.size());
			respond.add("tree", tree);
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/login_new", p -> {
			JsonObject user = s.find("users", "phone", p.get("username"));
			if (user == null) {
				return StubServer.code(202, "账号不存在");
			}
			// The password is compared with equals against the stored text. A missing password
			// parameter also gives 201.
			if (!user.get("password").getAsString().equals(p.get("password"))) {
				return StubServer.code(201, "密码错误");
			}
			return StubServer.code(100, login(s, user));
		});

		// Needs only the phone. Here an unknown account gives 201, where login_new gives 202.
		s.on("/v2.0/login_hwid", p -> {
			JsonObject user = s.find("users", "phone", p.get("username"));
			if (user == null) {
				return StubServer.code(201, "账号不存在");
			}
			return StubServer.code(100, login(s, user));
		});

		s.on("/v2.0/trace_login", p -> {
			JsonObject user = s.find("users", "ucid", p.get("ucid"));
			if (user != null) {
				// Stores hw_id on a known user. An unknown ucid still gets 100.
				user.addProperty("hw_id", p.get("hw_id"));
			}
			return StubServer.code(100, "ok");
		});

		s.on("/v2.0/sms", p -> {
			String mobile = p.get("mobile");
			// This pattern takes 1, then 3 to 9, then nine digits. For example, 13800138000 passes
			// and 12800138000 fails.
			if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
				return StubServer.code(201, "手机号码格式错误");
			}
			// Only type reg refuses a phone that already has an account. Other types, such as
			// forget, go on to get a code.
			if ("reg".equals(p.get("type")) && s.find("users", "phone", mobile) != null) {
				return StubServer.code(400, "该手机号已注册");
			}
			// 100000 plus a value from 0 to 899999 gives a six-digit code from 100000 to 999999.
			long code = 100000 + random.nextInt(900000);
			smsCodes.put(mobile + "/" + p.get("type"), new long[] { code, StubServer.now() });
			// The code is written only to the server log.
			s.log("SMS " + mobile + " " + p.get("type") + " " + code);
			return StubServer.code(100, "验证码已发送");
		});

		s.on("/v2.0/reg_new", p -> {
			String mobile = p.get("username");
			String password = p.get("password");
			if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
				return StubServer.code(201, "手机号码格式错误");
			}
			if (password == null || password.length() < 6) {
				return StubServer.code(202, "密码不能少于6位");
			}
			if (!password.equals(p.get("repassword"))) {
				return StubServer.code(203, "两次密码不一致");
			}
			// A check of 1, 2 or 3 indexes the array, giving 206 (none sent), 204 (expired) or 205
			// (wrong).
			int check = checkSms(smsCodes, mobile + "/reg", p.get("verify"));
			if (check != 0) {
				return StubServer.code(new int[] { 0, 206, 204, 205 }[check], "验证码错误");
			}
			// This runs after the code check, so a right code is used up even when the phone is
			// already taken.
			if (s.find("users", "phone", mobile) != null) {
				return StubServer.code(207, "该手机号已注册");
			}
			JsonObject user = new JsonObject();
			// Ids come from the user count. With 3 users, the new one gets uid "4" and ucid
			// "1004".
			int next = s.array("users").size() + 1;
			user.addProperty("uid", "" + next);
			user.addProperty("ucid", "" + (1000 + next));
			user.addProperty("phone", mobile);
			user.addProperty("password", password);
			user.addProperty("nick", mobile);
			user.addProperty("terminal_code", "0");
			user.addProperty("is_master", 0);
			user.addProperty("has_crc", 0);
			// logins starts at 0, so this user's first login reports is_first_login 1.
			user.addProperty("logins", 0);
			s.array("users").add(user);
			return StubServer.code(100, "注册成功");
		});

		s.on("/v2.0/forget", p -> {
			String password = p.get("newpassword");
			// A missing newpassword also gives 201.
			if (password == null || !password.equals(p.get("renewpassword"))) {
				return StubServer.code(201, "两次密码不一致");
			}
			JsonObject user = s.find("users", "phone", p.get("mobile"));
			if (user == null) {
				return StubServer.code(202, "用户不存在");
			}
			int check = checkSms(smsCodes, p.get("mobile") + "/forget", p.get("verify"));
			if (check != 0) {
				// Same mapping as registration, with 211 (none sent), 209 (expired) and 210
				// (wrong).
				return StubServer.code(new int[] { 0, 211, 209, 210 }[check], "验证码错误");
			}
			// A master whose terminal is missing or has an empty address gets 220 and keeps the
			// old password. Other users skip this check.
			if (user.get("is_master").getAsInt() == 1 && !complete(terminal(s, user))) {
				return StubServer.code(220, "未完善信息");
			}
			user.addProperty("password", password);
			return StubServer.code(100, "密码已重置");
		});

		s.on("/v2.0/repairuserinfo", p -> {
			JsonObject user = s.find("users", "phone", p.get("mobile"));
			JsonObject terminal = user == null ? null : terminal(s, user);
			if (terminal == null) {
				return StubServer.code(201, "终端信息异常");
			}
			// Without a name, the call only reads the terminal and returns it as term_info.
			if (!p.containsKey("name")) {
				JsonObject respond = new JsonObject();
				respond.add("term_info", terminal);
				return StubServer.code(100, respond);
			}
			if (user.get("is_master").getAsInt() != 1) {
				return StubServer.code(203, "没有权限");
			}
			// Fields are stored one at a time as they pass. A blank field further down the list
			// returns 202 after the earlier fields are already written.
			for (String key : new String[] { "name", "state", "city", "district", "address", "contact" }) {
				if (p.get(key) == null || p.get(key).isEmpty()) {
					return StubServer.code(202, "地址信息不完整");
				}
				terminal.addProperty(key, p.get(key));
			}
			allow(terminal, p);
			return StubServer.code(100, "保存成功");
		});

		s.on("/v2.0/get_invite_code", p -> {
			JsonObject terminal = s.find("terminals", "name", p.get("term_name"));
			if (terminal == null) {
				return StubServer.code(201, "没有找到该终端");
			}
			JsonObject respond = new JsonObject();
			respond.add("invite_code", terminal.get("invite_code"));
			respond.add("terminal_info", terminal);
			return StubServer.code(100, respond);
		});

		s.on("/v2.0/repairuserinfo_new", p -> {
			// Blank fields keep the terminal's current values. The user then joins the terminal
			// through its code.
			JsonObject terminal = s.find("terminals", "invite_code", p.get("invite_code"));
			if (terminal == null) {
				return StubServer.code(201, "邀请码错误");
			}
			JsonObject user = s.find("users", "ucid", p.get("ucid"));
			if (user == null) {
				return StubServer.code(202, "用户不存在");
			}
			for (String key : new String[] { "state", "city", "district", "address", "contact" }) {
				if (p.get(key) != null && !p.get(key).isEmpty()) {
					terminal.addProperty(key, p.get(key));
				}
			}
			allow(terminal, p);
			user.addProperty("terminal_code", terminal.get("code").getAsString());
			return StubServer.code(100, "资料已完善");
		});
	}

	/** The login reply for a known user; counts the login. */
	private static JsonObject login(StubServer s, JsonObject user) {
		// logins holds the count before this call, so 0 marks the first login.
		int logins = user.get("logins").getAsInt();
		user.addProperty("logins", logins + 1);
		JsonObject terminal = terminal(s, user);
		JsonObject userinfo = new JsonObject();
		userinfo.add("uid", user.get("uid"));
		userinfo.add("ucid", user.get("ucid"));
		userinfo.add("has_crc", user.get("has_crc"));
		JsonObject ucLogin = new JsonObject();
		ucLogin.add("terminal_code", user.get("terminal_code"));
		// A user whose terminal_code matches no terminal gets an empty terminal_name.
		ucLogin.addProperty("terminal_name", terminal == null ? "" : terminal.get("name").getAsString());
		ucLogin.add("is_master", user.get("is_master"));
		ucLogin.add("nick", user.get("nick"));
		JsonObject respond = new JsonObject();
		respond.addProperty("is_first_login", logins == 0 ? 1 : 0);
		respond.add("userinfo", userinfo);
		respond.add("uc_login", ucLogin);
		respond.add("update", s.data.get("update"));
		return respond;
	}

	/** Keeps the three permissions ("1"/"0") the company data screens send. */
	private static void allow(JsonObject terminal, Map<String, String> p) {
		for (String key : new String[] { "allow_venous", "allow_psychotropic1", "allow_psychotropic2" }) {
			// A permission left out of the request keeps its stored value. Any value that is sent
			// is stored as given.
			if (p.get(key) != null) {
				terminal.addProperty(key, p.get(key));
			}
		}
	}

	static JsonObject terminal(StubServer s, JsonObject user) {
		// Null when no terminal has the user's terminal_code.
		return s.find("terminals", "code", user.get("terminal_code").getAsString());
	}

	private static boolean complete(JsonObject terminal) {
		return terminal != null && !terminal.get("address").getAsString().isEmpty();
	}

	/** 0 when the code is right; 1 none was sent, 2 it expired, 3 it is wrong. A right code is used up. */
	private static int checkSms(Map<String, long[]> codes, String key, String verify) {
		long[] sent = codes.get(key);
		if (sent == null) {
			return 1;
		}
		// Expiry counts from the time the code was sent. A code sent at 1000 is still good at 1600
		// and expired at 1601.
		if (StubServer.now() - sent[1] > SMS_LIFE) {
			return 2;
		}
		// A wrong code leaves the entry in place, so the user can try again until it expires.
		if (!String.valueOf(sent[0]).equals(verify)) {
			return 3;
		}
		// Removing the entry lets each code succeed only once.
		codes.remove(key);
		return 0;
	}
}
