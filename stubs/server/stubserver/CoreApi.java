package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts, log-in, dynamic password, log-out, password reset, and the course portal's log-in.
 */
class CoreApi {

	/** account -> password; changed by a reset or a password change */
	static final Map<String, String> passwords = new HashMap<String, String>();
	/** account -> dynamic password or reset code sent "by SMS" */
	static final Map<String, String> codes = new HashMap<String, String>();
	/** userIds that are logged in */
	static final List<Integer> online = new ArrayList<Integer>();
	private static final Random random = new Random();

	static void register(final ReplacementServer s) {
		for (JsonElement a : s.seed.getAsJsonArray("accounts")) {
			passwords.put(a.getAsJsonObject().get("account").getAsString(), a.getAsJsonObject().get("psw").getAsString());
		}
		s.cmd(10001, req -> {
			String account = req.getString("account");
			String psw = req.getString("psw");
			JsonObject a = account(s, account);
			if (a == null) {
				return ReplacementServer.result(2, "帐号不存在");
			}
			synchronized (codes) {
				if (psw == null || !(psw.equals(passwords.get(account)) || psw.equals(codes.remove(account)))) {
					return ReplacementServer.result(3, "密码错误");
				}
			}
			Map<String, Object> m = ReplacementServer.result(1, "登录成功");
			m.put("cmd", 10001);
			JsonObject version = s.seed.getAsJsonObject("version");
			for (String k : version.keySet()) {
				m.put(k, version.get(k));
			}
			m.put("items", users(s, a));
			return m;
		});
		s.cmd(10005, req -> {
			String account = req.getString("account");
			if (account(s, account) == null) {
				return ReplacementServer.result(2, "帐号不存在");
			}
			synchronized (codes) {
				codes.put(account, String.valueOf(100000 + random.nextInt(900000)));
			}
			return ReplacementServer.result(1, "动态密码已发送到您的手机，请查收");
		});
		s.cmd(10002, req -> {
			synchronized (online) {
				online.remove(Integer.valueOf(req.getInt("userId")));
			}
			return ReplacementServer.result(1, "注销成功");
		});
		s.cmd(10010, req -> {
			String mobile = req.getString("mobile");
			JsonObject a = account(s, mobile);
			boolean hasRole = false;
			if (a != null) {
				for (JsonElement u : a.getAsJsonArray("users")) {
					hasRole |= u.getAsJsonObject().get("accountType").getAsInt() == req.getInt("intUserType");
				}
			}
			if (!hasRole) {
				return ReplacementServer.result(2, "该角色下没有此帐号");
			}
			synchronized (codes) {
				codes.put(mobile, String.valueOf(1000 + random.nextInt(9000)));
			}
			return ReplacementServer.result(1, "验证码已发送到您的手机");
		});
		s.cmd(10011, req -> {
			String mobile = req.getString("mobile");
			synchronized (codes) {
				if (mobile == null || !req.getString("validate").equals(codes.get(mobile))) {
					return ReplacementServer.result(2, "验证码错误");
				}
				codes.remove(mobile);
				passwords.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
			}
			return ReplacementServer.result(1, "密码已重置，新密码已通过短信发送");
		});
		s.path("/m/user/login.json", req -> {
			JsonObject portal = s.seed.getAsJsonObject("portal");
			Map<String, Object> m = new HashMap<String, Object>();
			if (!portal.get("account").getAsString().equals(req.getString("account"))
					|| !md5(portal.get("appSecret").getAsString() + req.getString("timestamp")).equals(req.getString("app_secret"))) {
				m.put("code", 1);
				m.put("msg", "签名错误");
				return m;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("access_token", GrowthClassTokens.issue());
			data.put("sid", "sid-" + req.getString("account"));
			m.put("code", 0);
			m.put("data", data);
			return m;
		});
	}

	/** The seed account by its login name (account or phone), or null. */
	static JsonObject account(ReplacementServer s, String account) {
		for (JsonElement a : s.seed.getAsJsonArray("accounts")) {
			if (a.getAsJsonObject().get("account").getAsString().equals(account)) {
				return a.getAsJsonObject();
			}
		}
		return null;
	}

	/** The seed user by userId, or null. */
	static JsonObject user(ReplacementServer s, int userId) {
		for (JsonElement a : s.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("userId").getAsInt() == userId) {
					return u.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** An account's identities as the log-in reply's items: each user with the school's fields. */
	static List<JsonObject> users(ReplacementServer s, JsonObject account) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement u : account.getAsJsonArray("users")) {
			JsonObject item = u.getAsJsonObject().deepCopy();
			item.addProperty("account", account.get("account").getAsString());
			for (String k : s.seed.getAsJsonObject("school").keySet()) {
				item.add(k, s.seed.getAsJsonObject("school").get(k));
			}
			items.add(item);
			synchronized (online) {
				online.add(item.get("userId").getAsInt());
			}
		}
		return items;
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
