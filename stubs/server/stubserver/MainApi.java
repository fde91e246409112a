package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screens' calls: account settings, password change, avatar upload, feedback, the version history
 * page and the APK the update downloads (the contacts zip main asks for on first log-in is AddressApi's).
 */
class MainApi {

	/** feedback texts received, in order */
	static final List<JsonObject> feedbacks = new ArrayList<JsonObject>();

	static void register(final ReplacementServer s) {
		final JsonObject main = s.seed.getAsJsonObject("main");
		s.serveFile(URI.create(s.seed.getAsJsonObject("version").get("versionUrl").getAsString()).getPath(),
				main.get("apk").getAsString().getBytes(StandardCharsets.UTF_8));
		s.cmd(10006, req -> {
			JsonObject user = CoreApi.user(s, req.getInt("userId"));
			if (user == null) {
				return ReplacementServer.result(2, "用户不存在");
			}
			String file = req.getString("file");
			synchronized (user) {
				user.addProperty("userName", req.getString("userName"));
				if (file != null && !file.isEmpty()) {
					user.addProperty("orgUserPic", file);
					user.addProperty("thumbAvatar", file);
				}
			}
			Map<String, Object> m = ReplacementServer.result(1, "修改成功");
			m.put("original", file);
			return m;
		});
		s.cmd(10007, req -> {
			String account = owner(s, req.getInt("userId"));
			synchronized (CoreApi.passwords) {
				if (account == null || !CoreApi.passwords.get(account).equals(req.getString("oldPsw"))) {
					return ReplacementServer.result(2, "原密码错误");
				}
				CoreApi.passwords.put(account, req.getString("newPsw"));
			}
			return ReplacementServer.result(1, "密码修改成功");
		});
		s.cmd(10022, req -> {
			synchronized (feedbacks) {
				feedbacks.add(req.json);
			}
			return ReplacementServer.result(1, "感谢您的反馈，我们会尽快处理");
		});
		s.path("/mobile2/pull/f/version/", req -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>版本历史</title></head><body>");
			for (JsonElement e : main.getAsJsonArray("history")) {
				JsonObject v = e.getAsJsonObject();
				html.append("<h3>v").append(v.get("version").getAsString()).append(" (").append(v.get("date").getAsString())
						.append(")</h3><p>").append(v.get("desc").getAsString()).append("</p>");
			}
			return html.append("</body></html>").toString();
		});
	}

	/** The log-in name of the account that holds this userId, or null. */
	static String owner(ReplacementServer s, int userId) {
		for (JsonElement a : s.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("userId").getAsInt() == userId) {
					return a.getAsJsonObject().get("account").getAsString();
				}
			}
		}
		return null;
	}
}
