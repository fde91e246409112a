package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The course portal's signed calls: subjects, lessons of a subject, lesson detail with the account's
 * rights, live list and live detail. Every call is signed with the timestamp: app_secret = MD5(app
 * secret + timestamp), access_token = MD5(a token the log-in issued + timestamp), and the log-in's sid.
 */
class GrowthClassApi {

	private static JsonObject gc;

	/** A family buys a lesson; nothing but a test's own call does this (the portal answers unpaid). */
	static void buy(int familyId, int lessonUid) {
		synchronized (gc) {
			JsonObject rights = gc.getAsJsonObject("rights");
			if (!rights.has(String.valueOf(familyId))) {
				rights.add(String.valueOf(familyId), new JsonArray());
			}
			rights.getAsJsonArray(String.valueOf(familyId)).add(lessonUid);
		}
	}

	static final int AUTHENTICATION_FAIL = -2;

	static void register(final ReplacementServer s) {
		gc = s.seed.getAsJsonObject("growthClass");
		s.path("/m/subject/items.json", req -> {
			if (!signed(s, req)) {
				return fail(AUTHENTICATION_FAIL, "签名错误");
			}
			return ok(gc.getAsJsonArray("subjects"));
		});
		s.path("/m/lesson/items.json", req -> {
			if (!signed(s, req)) {
				return fail(AUTHENTICATION_FAIL, "签名错误");
			}
			JsonArray items = new JsonArray();
			for (JsonElement e : gc.getAsJsonArray("lessons")) {
				JsonObject lesson = e.getAsJsonObject();
				if (lesson.get("subject_sid").getAsString().equals(req.getString("subject_sid"))) {
					JsonObject item = new JsonObject();
					item.add("uid", lesson.get("uid"));
					item.add("name", lesson.get("name"));
					item.add("keyword", lesson.get("keyword"));
					item.addProperty("video_count", lesson.getAsJsonArray("videos").size());
					items.add(item);
				}
			}
			return ok(items);
		});
		s.path("/m/lesson/detail_with_right.json", req -> {
			if (!signed(s, req)) {
				return fail(AUTHENTICATION_FAIL, "签名错误");
			}
			JsonObject lesson = byUid(gc.getAsJsonArray("lessons"), req.getInt("uid"));
			if (lesson == null) {
				return fail(1, "课程不存在");
			}
			// the videos stay locked unless the family has bought the lesson
			boolean right = false;
			JsonArray bought;
			synchronized (gc) {
				bought = gc.getAsJsonObject("rights").getAsJsonArray(req.getString("sfamily_id"));
			}
			for (int i = 0; bought != null && i < bought.size(); i++) {
				right |= bought.get(i).getAsInt() == req.getInt("uid");
			}
			JsonObject data = new JsonObject();
			data.add("name", lesson.get("name"));
			data.add("intro", lesson.get("intro"));
			data.addProperty("video_count", lesson.getAsJsonArray("videos").size());
			JsonArray videos = new JsonArray();
			for (JsonElement e : lesson.getAsJsonArray("videos")) {
				JsonObject video = e.getAsJsonObject().deepCopy();
				video.add("lector", lector(gc, video.get("lector").getAsString()));
				video.addProperty("is_lock", !right);
				videos.add(video);
			}
			data.add("videos", videos);
			return ok(data);
		});
		s.path("/m/livevideo/items.json", req -> {
			if (!signed(s, req)) {
				return fail(AUTHENTICATION_FAIL, "签名错误");
			}
			JsonArray items = new JsonArray();
			for (JsonElement e : gc.getAsJsonArray("lives")) {
				JsonObject live = e.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.add("uid", live.get("uid"));
				item.add("name", live.get("name"));
				item.add("image", live.get("image"));
				item.add("top", session(live.getAsJsonArray("sessions").get(top(live)).getAsJsonObject()));
				items.add(item);
			}
			return ok(items);
		});
		s.path("/m/livevideo/detail.json", req -> {
			if (!signed(s, req)) {
				return fail(AUTHENTICATION_FAIL, "签名错误");
			}
			JsonObject live = byUid(gc.getAsJsonArray("lives"), req.getInt("uid"));
			if (live == null) {
				return fail(1, "直播不存在");
			}
			JsonObject data = new JsonObject();
			data.add("name", live.get("name"));
			data.add("image", live.get("image"));
			data.add("link", live.get("link"));
			data.add("lector", lector(gc, live.get("lector").getAsString()));
			// the top session is sent apart; items hold the others
			int top = top(live);
			JsonArray sessions = live.getAsJsonArray("sessions");
			JsonArray items = new JsonArray();
			for (int i = 0; i < sessions.size(); i++) {
				if (i == top) {
					data.add("top", session(sessions.get(i).getAsJsonObject()));
				} else {
					items.add(session(sessions.get(i).getAsJsonObject()));
				}
			}
			data.add("items", items);
			return ok(data);
		});
	}

	/** True when the request carries the sid CoreApi's log-in gives and is signed with the app secret and an issued token. */
	static boolean signed(ReplacementServer s, ReplacementServer.Request req) throws Exception {
		JsonObject portal = s.seed.getAsJsonObject("portal");
		String timestamp = req.getString("timestamp");
		if (timestamp == null || !CoreApi.md5(portal.get("appSecret").getAsString() + timestamp).equals(req.getString("app_secret"))
				|| !("sid-" + portal.get("account").getAsString()).equals(req.getString("sid"))) {
			return false;
		}
		for (String token : GrowthClassTokens.issued) {
			if (CoreApi.md5(token + timestamp).equals(req.getString("access_token"))) {
				return true;
			}
		}
		return false;
	}

	/** The first session that is not over yet, else the last one. */
	private static int top(JsonObject live) throws Exception {
		JsonArray sessions = live.getAsJsonArray("sessions");
		for (int i = 0; i < sessions.size(); i++) {
			if (state(sessions.get(i).getAsJsonObject()) != 3) {
				return i;
			}
		}
		return sessions.size() - 1;
	}

	/** 0 not started, 2 live, 3 over, from the start time and length against now. */
	private static int state(JsonObject session) throws Exception {
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(session.get("start_time").getAsString()).getTime();
		long now = new Date().getTime();
		if (now < start) {
			return 0;
		}
		return now < start + session.get("minutes").getAsLong() * 60000 ? 2 : 3;
	}

	private static JsonObject session(JsonObject seed) throws Exception {
		JsonObject top = new JsonObject();
		top.add("order", seed.get("order"));
		top.add("name", seed.get("name"));
		top.addProperty("state", state(seed));
		top.add("start_time", seed.get("start_time"));
		return top;
	}

	private static JsonObject byUid(JsonArray list, int uid) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonElement lector(JsonObject gc, String id) {
		return gc.getAsJsonObject("lectors").get(id);
	}

	private static Map<String, Object> ok(JsonElement data) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("code", 0);
		m.put("data", data);
		return m;
	}

	private static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg);
		return m;
	}
}
