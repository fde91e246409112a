package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home-school messages between the seed accounts: chat (30104), the poll (20101) and its receipts (20105),
 * group send (20102) with its delivery status (20103), SMS templates (20106/20107), voice uploads (message
 * pictures go to the server's upload call for every picture kind).
 */
class InteractiveApi {

	/** One message as one recipient gets it. */
	static class Msg {
		String msgId;
		int from;
		int to;
		String toName;
		/** the group send it belongs to, or null for a chat message */
		String groupMsgId;
		boolean sent;
		boolean read;
		/** delivered by SMS: the recipient has a phone number */
		boolean sms;
		JsonObject item;
	}

	static final List<Msg> messages = new ArrayList<Msg>();
	/** group send msgId -> its sender */
	static final Map<String, Integer> groupSends = new LinkedHashMap<String, Integer>();
	private static int seq;

	static void register(final ReplacementServer s) {
		final JsonObject seed = s.seed.getAsJsonObject("interactive");
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("content", m.get("content").getAsString());
			add(s, m.get("from").getAsInt(), m.get("to").getAsInt(), null, item, m.get("dateTime").getAsString());
		}
		s.cmd(30104, req -> {
			JsonObject item = new JsonObject();
			for (String k : new String[] {"content", "images", "audios"}) {
				if (req.json.has(k)) {
					item.add(k, req.json.get(k));
				}
			}
			Map<String, Object> m = ReplacementServer.result(1, "发送成功");
			m.put("operationTime", add(s, req.getInt("userId"), req.getInt("linkManId"), null, item, now()).item.get("dateTime").getAsString());
			return m;
		});
		s.cmd(20101, req -> {
			int userId = req.getInt("userId");
			List<JsonObject> items = new ArrayList<JsonObject>();
			synchronized (messages) {
				for (int i = messages.size() - 1; i >= 0; i--) {
					Msg m = messages.get(i);
					if (m.to == userId && !m.sent) {
						items.add(m.item);
					}
				}
				items.sort((a, b) -> b.get("dateTime").getAsString().compareTo(a.get("dateTime").getAsString()));
				List<Map<String, Object>> stat = new ArrayList<Map<String, Object>>();
				for (Map.Entry<String, Integer> g : groupSends.entrySet()) {
					if (g.getValue() == userId) {
						stat.add(counts(g.getKey()));
					}
				}
				Map<String, Object> r = ReplacementServer.result(1, "");
				r.put("items", items);
				r.put("groupsendstat", stat);
				return r;
			}
		});
		s.cmd(20105, req -> {
			int userId = req.getInt("userId");
			synchronized (messages) {
				for (Msg m : messages) {
					if (m.to == userId && contains(req.json.getAsJsonArray("hasSend"), m.msgId)) {
						m.sent = true;
					}
					if (m.to == userId && contains(req.json.getAsJsonArray("hasRead"), m.msgId)) {
						m.sent = true;
						m.read = true;
					}
				}
			}
			return ReplacementServer.result(1, "");
		});
		s.cmd(20102, req -> {
			int userId = req.getInt("userId");
			// recipients by id: the chosen contacts, then the subscribed contacts of the chosen groups
			List<Integer> to = new ArrayList<Integer>();
			for (JsonElement c : req.json.getAsJsonArray("sendeeIdsItem")) {
				to.add(c.getAsJsonObject().get("linkManId").getAsInt());
			}
			for (JsonElement g : req.json.getAsJsonArray("groupIdsItem")) {
				for (JsonElement group : AddressApi.groups(s, userId, true)) {
					if (group.getAsJsonObject().get("groupId").equals(g.getAsJsonObject().get("groupId"))) {
						for (JsonElement c : group.getAsJsonObject().getAsJsonArray("contactList")) {
							int id = c.getAsJsonObject().get("linkManId").getAsInt();
							if (!to.contains(id) && c.getAsJsonObject().get("isCustomer").getAsInt() == 1) {
								to.add(id);
							}
						}
					}
				}
			}
			if (to.isEmpty()) {
				return ReplacementServer.result(2, "接收人不能为空");
			}
			String groupMsgId;
			synchronized (messages) {
				groupMsgId = "G" + (++seq);
				groupSends.put(groupMsgId, userId);
				String time = now();
				for (int id : to) {
					JsonObject item = new JsonObject();
					item.addProperty("content", req.getString("content"));
					item.add("images", req.json.get("images"));
					item.add("audios", req.json.get("audios"));
					add(s, userId, id, groupMsgId, item, time);
				}
			}
			Map<String, Object> r = ReplacementServer.result(1, "发送成功");
			r.putAll(counts(groupMsgId));
			return r;
		});
		s.cmd(20103, req -> {
			String groupMsgId = req.getString("msgId");
			boolean client = req.getInt("type") == 1;
			List<String> yes = new ArrayList<String>();
			List<String> no = new ArrayList<String>();
			synchronized (messages) {
				if (!groupSends.containsKey(groupMsgId)) {
					return ReplacementServer.result(2, "消息不存在");
				}
				for (Msg m : messages) {
					if (groupMsgId.equals(m.groupMsgId)) {
						((client ? m.read : m.sms) ? yes : no).add(m.toName);
					}
				}
			}
			Map<String, Object> r = ReplacementServer.result(1, "");
			r.put("readItems", yes);
			r.put("unReadItems", no);
			return r;
		});
		s.cmd(20106, req -> newer(seed.getAsJsonArray("templateTitles"), req.getString("dateTime")));
		s.cmd(20107, req -> newer(seed.getAsJsonArray("templates"), req.getString("dateTime")));
		s.path("/mobile2/pull/upload/audio/", req -> {
			Map<String, Object> r = ReplacementServer.result(1, "上传成功");
			r.put("audio", s.store("audio", req.partNames.get("file"), req.parts.get("file")));
			return r;
		});
	}

	/** Stores a message from one account to another, with the sender's fields as the poll sends them. */
	private static Msg add(ReplacementServer s, int from, int to, String groupMsgId, JsonObject item, String time) {
		JsonObject sender = CoreApi.user(s, from);
		String[] recipient = person(s, to);
		synchronized (messages) {
			Msg m = new Msg();
			m.msgId = "M" + (++seq);
			m.from = from;
			m.to = to;
			m.toName = recipient[0];
			m.groupMsgId = groupMsgId;
			m.sms = recipient[1] != null && !recipient[1].isEmpty();
			m.item = item;
			item.addProperty("msgId", m.msgId);
			item.addProperty("linkManId", from);
			item.addProperty("linkManType", sender.get("accountType").getAsInt());
			item.addProperty("linkManName", sender.get("userName").getAsString());
			item.add("orgUserPic", sender.get("orgUserPic"));
			item.add("thumbAvatar", sender.get("thumbAvatar"));
			item.addProperty("isGroupSend", groupMsgId == null ? 0 : 1);
			item.addProperty("dateTime", time);
			for (String k : new String[] {"images", "audios"}) {
				if (!item.has(k) || item.get(k).isJsonNull()) {
					item.add(k, new JsonArray());
				}
			}
			messages.add(m);
			return m;
		}
	}

	/** A group send's counts, as the send reply and the poll's groupsendstat carry them. */
	private static Map<String, Object> counts(String groupMsgId) {
		int all = 0, read = 0, sms = 0;
		synchronized (messages) {
			for (Msg m : messages) {
				if (groupMsgId.equals(m.groupMsgId)) {
					all++;
					read += m.read ? 1 : 0;
					sms += m.sms ? 1 : 0;
				}
			}
		}
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("msgId", groupMsgId);
		c.put("msgReadCount", read);
		c.put("msgUnReadCount", all - read);
		c.put("smsSuccessCount", sms);
		c.put("smsUnSuccessCount", all - sms);
		return c;
	}

	/** A recipient's name and phone: from the address book, else from the seed account (its login is its phone). */
	private static String[] person(ReplacementServer s, int id) {
		JsonObject p = AddressApi.person(s.seed.getAsJsonObject("address"), id);
		if (p != null) {
			return new String[] {text(p, "linkManName"), text(p, "phone")};
		}
		for (JsonElement a : s.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("userId").getAsInt() == id) {
					return new String[] {text(u.getAsJsonObject(), "userName"), text(a.getAsJsonObject(), "account")};
				}
			}
		}
		return new String[] {"", ""};
	}

	/** The templates or titles changed after the given time (all of them when it is empty). */
	private static Map<String, Object> newer(JsonArray all, String dateTime) {
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (JsonElement e : all) {
			if (dateTime == null || dateTime.isEmpty() || e.getAsJsonObject().get("dateTime").getAsString().compareTo(dateTime) > 0) {
				items.add(e);
			}
		}
		Map<String, Object> r = ReplacementServer.result(1, "");
		r.put("items", items);
		return r;
	}

	private static boolean contains(JsonArray ids, String id) {
		if (ids != null) {
			for (JsonElement e : ids) {
				if (id.equals(e.getAsString())) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
