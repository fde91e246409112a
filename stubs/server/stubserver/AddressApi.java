package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Address book (groups and contacts each user sees, as a zip or by group), the click-to-dial business
 * (check, call, hang up, call history) and the CTD package with its dial requests.
 */
class AddressApi {

	static final int PAGE_SIZE = 5;
	/** every call placed, newest last: userId, linkId, linkType, callee, phone, type, start, useminute */
	static final List<JsonObject> calls = new ArrayList<JsonObject>();

	static void register(final ReplacementServer s) {
		final JsonObject seed = s.seed.getAsJsonObject("address");
		for (JsonElement c : seed.getAsJsonArray("calls")) {
			calls.add(c.getAsJsonObject().deepCopy());
		}
		s.cmd(30106, req -> {
			JsonArray groups = groups(s, req.getInt("userId"), true);
			if (groups.size() == 0) {
				return ReplacementServer.result(2, "暂无通讯录");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("address.json"));
			zip.write(s.gson.toJson(groups).getBytes(StandardCharsets.UTF_8));
			zip.close();
			Map<String, Object> m = ReplacementServer.result(1, "成功");
			m.put("downUrl", s.store("address", req.getInt("userId") + ".zip", bytes.toByteArray()));
			return m;
		});
		s.cmd(30101, req -> {
			Map<String, Object> m = ReplacementServer.result(1, "成功");
			m.put("groupList", groups(s, req.getInt("userId"), false));
			return m;
		});
		s.cmd(30102, req -> {
			for (JsonElement g : groups(s, req.getInt("userId"), true)) {
				if (g.getAsJsonObject().get("groupId").getAsString().equals(req.getString("groupId"))) {
					Map<String, Object> m = ReplacementServer.result(1, "成功");
					m.put("manList", g.getAsJsonObject().get("contactList"));
					return m;
				}
			}
			return ReplacementServer.result(2, "分组不存在");
		});
		s.cmd(30105, req -> {
			int userId = req.getInt("userId");
			if (!enabled(s, userId)) {
				return ReplacementServer.result(2, "您尚未开通CTD语音呼叫业务");
			}
			Map<String, Object> m = ReplacementServer.result(1, "成功");
			m.put("packageTime", seed.get("packageMinutes").getAsInt() + "分钟");
			m.put("remainTime", remain(s, userId) + "分钟");
			return m;
		});
		s.cmd(70001, req -> {
			int userId = req.getInt("userId");
			Map<String, Object> m = ReplacementServer.result(1, "成功");
			if (enabled(s, userId)) {
				m.put("status", 2);
				m.put("resultMsg", "点击拨号将先呼叫您的手机，接听后为您接通对方，本月剩余" + remain(s, userId) + "分钟");
				m.put("leftMinInfo", remain(s, userId) + "分钟");
			} else {
				m.put("status", 1);
				m.put("dealResult", "您尚未开通点击拨号业务，请联系学校开通");
			}
			return m;
		});
		s.cmd(70002, req -> {
			int userId = req.getInt("userId");
			List<JsonObject> mine = new ArrayList<JsonObject>();
			synchronized (calls) {
				for (int i = calls.size() - 1; i >= 0; i--) {
					if (calls.get(i).get("userId").getAsInt() == userId) {
						mine.add(calls.get(i));
					}
				}
			}
			int from = Math.min((req.getInt("page") - 1) * PAGE_SIZE, mine.size());
			Map<String, Object> m = ReplacementServer.result(1, "成功");
			m.put("items", mine.subList(from, Math.min(from + PAGE_SIZE, mine.size())));
			return m;
		});
		s.cmd(70003, req -> {
			int userId = req.getInt("userId");
			if (!enabled(s, userId)) {
				return ReplacementServer.result(1, "您尚未开通点击拨号业务");
			}
			synchronized (calls) {
				if (active(userId) != null) {
					return ReplacementServer.result(2, "您有一个通话尚未挂断");
				}
				long linkId = req.json.get("linkId").getAsLong();
				JsonObject person = person(seed, linkId);
				JsonObject call = new JsonObject();
				call.addProperty("userId", userId);
				call.addProperty("linkId", linkId);
				call.addProperty("linkType", person == null ? 0 : person.get("linkManType").getAsInt());
				call.addProperty("callee", person == null ? "未知联系人" : person.get("linkManName").getAsString());
				call.addProperty("calleephone", req.getString("phone"));
				call.addProperty("callertype", req.getInt("type"));
				call.addProperty("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				call.addProperty("state", "通话中");
				call.addProperty("startMillis", System.currentTimeMillis());
				calls.add(call);
			}
			return ReplacementServer.result(0, "呼叫成功，请注意接听来电");
		});
		s.cmd(70004, req -> {
			synchronized (calls) {
				JsonObject call = active(req.getInt("userId"));
				if (call == null) {
					return ReplacementServer.result(1, "当前没有通话");
				}
				long millis = System.currentTimeMillis() - call.remove("startMillis").getAsLong();
				call.addProperty("useminute", (int) (millis / 60000) + 1);
				call.addProperty("state", "已结束");
			}
			return ReplacementServer.result(0, "已挂断");
		});
		s.path("/mobile2/pull/combine/ctd/dial", req -> {
			int userId = Integer.parseInt(req.query.get("userId"));
			JsonObject person = person(seed, Long.parseLong(req.query.get("linkManId")));
			if (person == null || !enabled(s, userId)) {
				return ReplacementServer.result(2, "呼叫失败");
			}
			JsonObject call = new JsonObject();
			call.addProperty("userId", userId);
			call.addProperty("linkId", person.get("linkManId").getAsLong());
			call.addProperty("linkType", person.get("linkManType").getAsInt());
			call.addProperty("callee", person.get("linkManName").getAsString());
			call.addProperty("calleephone", person.get("phone").getAsString());
			call.addProperty("callertype", 4);
			call.addProperty("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			call.addProperty("state", "CTD呼叫");
			call.addProperty("useminute", 0);
			synchronized (calls) {
				calls.add(call);
			}
			return ReplacementServer.result(1, "呼叫成功");
		});
	}

	/** The groups the user sees, each with its contacts (as ContactGroup/Contact) when withContacts. */
	static JsonArray groups(ReplacementServer s, int userId, boolean withContacts) {
		JsonObject seed = s.seed.getAsJsonObject("address");
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			JsonObject g = e.getAsJsonObject();
			if (!g.getAsJsonArray("viewers").contains(new com.google.gson.JsonPrimitive(userId))) {
				continue;
			}
			JsonObject group = new JsonObject();
			group.add("groupId", g.get("groupId"));
			group.add("groupName", g.get("groupName"));
			group.add("groupType", g.get("groupType"));
			if (withContacts) {
				JsonArray contacts = new JsonArray();
				for (JsonElement id : g.getAsJsonArray("members")) {
					JsonObject c = person(seed, id.getAsLong()).deepCopy();
					c.addProperty("className", g.get("groupName").getAsString());
					if (!c.has("isCustomer")) {
						c.addProperty("isCustomer", 1);
					}
					if (enabled(s, userId) && c.get("phone").getAsString().length() > 0) {
						c.addProperty("dialReq", "http://203.0.113.10:12121/mobile2/pull/combine/ctd/dial?userId=" + userId
								+ "&linkManId=" + c.get("linkManId").getAsLong());
					}
					contacts.add(c);
				}
				group.add("contactList", contacts);
			}
			out.add(group);
		}
		return out;
	}

	static JsonObject person(JsonObject seed, long linkManId) {
		for (JsonElement p : seed.getAsJsonArray("people")) {
			if (p.getAsJsonObject().get("linkManId").getAsLong() == linkManId) {
				return p.getAsJsonObject();
			}
		}
		return null;
	}

	/** Whether the user has the click-to-dial / CTD business (the account's ctdEnable). */
	static boolean enabled(ReplacementServer s, int userId) {
		JsonObject user = CoreApi.user(s, userId);
		return user != null && user.get("ctdEnable").getAsInt() == 1;
	}

	/** Package minutes less the minutes the user's calls took. */
	static int remain(ReplacementServer s, int userId) {
		int left = s.seed.getAsJsonObject("address").get("packageMinutes").getAsInt();
		synchronized (calls) {
			for (JsonObject c : calls) {
				if (c.get("userId").getAsInt() == userId && c.has("useminute")) {
					left -= c.get("useminute").getAsInt();
				}
			}
		}
		return left;
	}

	static JsonObject active(int userId) {
		for (JsonObject c : calls) {
			if (c.get("userId").getAsInt() == userId && c.has("startMillis")) {
				return c;
			}
		}
		return null;
	}
}
