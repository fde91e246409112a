package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static stubserver.ReplacementServer.list;
import static stubserver.ReplacementServer.page;

/**
 * The navigation screens: class and subject lists, schedule, message history, student comments, homework,
 * online service and attendance. Lists are kept in memory, seeded from seed.json's "navigation" section;
 * list rows are kept newest last and served newest first. The message history also shows the messages
 * InteractiveApi holds.
 */
class NavigationApi {

	static final String ROOT = "http://203.0.113.10:12121";
	static ReplacementServer server;
	static JsonObject seed;
	/** [userId, type (1 sent, 2 received), senderName, dateTime, content] */
	static final List<JsonArray> history = new ArrayList<JsonArray>();
	/** [studentId, content, date, time, rank] */
	static final List<JsonArray> comments = new ArrayList<JsonArray>();
	/** [teacherId, classId, subject, content, due date, created, original, thumb] */
	static final List<JsonArray> homework = new ArrayList<JsonArray>();
	/** [userId, content, dateTime, isNeedReply, reply] */
	static final List<JsonArray> serviceMsgs = new ArrayList<JsonArray>();

	static void register(final ReplacementServer s) {
		server = s;
		seed = s.seed.getAsJsonObject("navigation");
		copy("history", history);
		copy("comments", comments);
		copy("homework", homework);
		copy("serviceMsgs", serviceMsgs);
		for (JsonElement st : seed.getAsJsonArray("students")) {
			s.serveFile("/mobile2/pull/files/stupic/" + st.getAsJsonObject().get("studentId").getAsLong() + ".png", png(0xFF90CAF9));
		}
		s.serveFile("/mobile2/pull/files/teacherpic/1.png", png(0xFFA5D6A7));

		final String web = "/mobile2/pull/webapp/";
		s.path(web + "base/tea/class_list", req -> list(classes(Integer.parseInt(req.query.get("teacherId")))));
		final ReplacementServer.Api subjects = req -> list(seed.get("subjects"));
		final ReplacementServer.Api historyList = req -> {
			int userId = Integer.parseInt(req.query.get("userId"));
			int type = Integer.parseInt(req.query.get("type"));
			String key = req.query.get("key") == null ? "" : req.query.get("key");
			List<JsonArray> all = new ArrayList<JsonArray>();
			synchronized (history) {
				all.addAll(history);
			}
			// and the messages sent through the messages screens: a group send once for its sender
			Set<String> groups = new HashSet<String>();
			synchronized (InteractiveApi.messages) {
				for (InteractiveApi.Msg m : InteractiveApi.messages) {
					if (type == 1 ? m.from == userId && (m.groupMsgId == null || groups.add(m.groupMsgId)) : m.to == userId) {
						all.add(array(userId, type, m.item.get("linkManName").getAsString(), m.item.get("dateTime").getAsString(),
								m.item.has("content") && !m.item.get("content").isJsonNull() ? m.item.get("content").getAsString() : ""));
					}
				}
			}
			all.sort((a, b) -> b.get(3).getAsString().compareTo(a.get(3).getAsString()));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (JsonArray h : all) {
				if (h.get(0).getAsInt() == userId && h.get(1).getAsInt() == type
						&& (h.get(2).getAsString().contains(key) || h.get(4).getAsString().contains(key))) {
					rows.add(row("senderName", h.get(2), "dateTime", h.get(3), "content", h.get(4)));
				}
			}
			return list(page(rows, req));
		};
		final ReplacementServer.Api students = req -> list(students(Integer.parseInt(req.query.get("classId"))));
		s.path(web + "messagehis/list", historyList);
		s.path(web + "stucomment/stu_list", students);
		// the subject list, the history and the student list all post a body with cmd 40302
		s.cmd(40302, req -> req.path.endsWith("/40302") ? subjects.handle(req)
				: req.path.startsWith(web + "messagehis/list") ? historyList.handle(req) : students.handle(req));

		s.path(web + "classcourse/list", req -> {
			int classId = Integer.parseInt(req.query.get("classId"));
			if (classId == -1) {
				classId = childClass(Integer.parseInt(req.query.get("userId")));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			JsonElement day = seed.getAsJsonObject("schedule").getAsJsonObject(String.valueOf(classId)) == null ? null
					: seed.getAsJsonObject("schedule").getAsJsonObject(String.valueOf(classId)).get(req.query.get("weekDay"));
			if (day != null) {
				int sort = 0;
				for (JsonElement e : day.getAsJsonArray()) {
					JsonArray c = e.getAsJsonArray();
					rows.add(row("sort", ++sort, "period", c.get(0), "course", c.get(1), "teacherName", c.get(2),
							"teacherPic", ROOT + "/mobile2/pull/files/teacherpic/1.png"));
				}
			}
			return list(rows);
		});

		s.path(web + "stucomment/comment_list", req -> list(seed.get("templates")));
		s.cmd(40401, req -> {
			String comment = req.getString("comment");
			String ids = req.getString("studentIdsStr");
			if (comment == null || comment.trim().isEmpty() || ids == null || ids.isEmpty()) {
				return ReplacementServer.result(2, "请选择学生并填写评语");
			}
			Date now = new Date();
			synchronized (comments) {
				for (String id : ids.split(",")) {
					comments.add(array(Long.parseLong(id), comment, new SimpleDateFormat("yyyy-MM-dd").format(now),
							new SimpleDateFormat("HH:mm").format(now), String.valueOf(req.getInt("rank"))));
				}
			}
			return ReplacementServer.result(1, "点评成功");
		});
		s.path(web + "stucomment/single_list", req -> {
			long studentId = Long.parseLong(req.query.get("studentId"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			synchronized (comments) {
				for (int i = comments.size() - 1; i >= 0; i--) {
					JsonArray c = comments.get(i);
					if (c.get(0).getAsLong() == studentId) {
						rows.add(row("content", c.get(1), "dateTime", c.get(2), "time", c.get(3), "rankIco", c.get(4)));
					}
				}
			}
			return list(page(rows, req));
		});
		// the comment page (its ctx is /mobile/): the students the user may comment on or read about
		s.path("/mobile/pull/webapp/stucomment/list", req -> {
			int userId = Integer.parseInt(req.query.get("userId"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (JsonElement st : seed.getAsJsonArray("students")) {
				JsonObject o = st.getAsJsonObject();
				if (o.get("parentId").getAsInt() == userId || teaches(userId, o.get("classId").getAsInt())) {
					int count = 0;
					synchronized (comments) {
						for (JsonArray c : comments) {
							count += c.get(0).getAsLong() == o.get("studentId").getAsLong() ? 1 : 0;
						}
					}
					rows.add(row("studentId", o.get("studentId"), "name", o.get("name"), "pic", pic(o),
							"className", className(o.get("classId").getAsInt()), "count", count));
				}
			}
			return list(rows);
		});

		s.cmd(40301, req -> {
			String content = req.getString("content");
			if (req.json.get("classId") == null || req.getString("subject") == null) {
				return ReplacementServer.result(2, "请选择班级和课程");
			}
			if ((content == null || content.isEmpty()) && req.getString("original") == null) {
				return ReplacementServer.result(2, "内容不能为空");
			}
			synchronized (homework) {
				homework.add(array(req.getInt("userId"), req.getInt("classId"), req.getString("subject"), content == null ? "" : content,
						req.getString("dateTime"), now(), req.getString("original"), req.getString("thumb")));
			}
			Map<String, Object> m = ReplacementServer.result(1, "作业布置成功");
			m.put("msgId", "hw" + homework.size());
			return m;
		});
		s.path(web + "homework/list", req -> {
			int userId = Integer.parseInt(req.query.get("userId"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			synchronized (homework) {
				for (int i = homework.size() - 1; i >= 0; i--) {
					JsonArray h = homework.get(i);
					if (h.get(0).getAsInt() == userId || childClass(userId) == h.get(1).getAsInt()) {
						rows.add(row("className", className(h.get(1).getAsInt()), "subject", h.get(2), "content", h.get(3),
								"dateTime", h.get(4), "createTime", h.get(5), "original", h.get(6), "thumb", h.get(7)));
					}
				}
			}
			return list(rows);
		});

		s.path(web + "servicemsg/new", req -> {
			// the app encodes the content twice: the query decoding took one off
			String content = URLDecoder.decode(req.query.get("content") == null ? "" : req.query.get("content"), "UTF-8");
			if (content.trim().isEmpty()) {
				return ReplacementServer.result(2, "内容不能为空");
			}
			synchronized (serviceMsgs) {
				serviceMsgs.add(array(Integer.parseInt(req.query.get("teacherId")), content, now(),
						Integer.parseInt(req.query.get("isNeedReply")), ""));
			}
			return ReplacementServer.result(1, "留言成功");
		});
		s.path(web + "servicemsg/list", req -> {
			int userId = Integer.parseInt(req.query.get("userId"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			synchronized (serviceMsgs) {
				for (int i = serviceMsgs.size() - 1; i >= 0; i--) {
					JsonArray m = serviceMsgs.get(i);
					if (m.get(0).getAsInt() == userId) {
						rows.add(row("content", m.get(1), "dateTime", m.get(2), "isNeedReply", m.get(3), "reply", m.get(4)));
					}
				}
			}
			return list(rows);
		});

		s.path(web + "attendance/list", req -> {
			int userId = Integer.parseInt(req.query.get("userId"));
			boolean teacher = "1".equals(req.query.get("accountType"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (JsonElement e : seed.getAsJsonArray("attendance")) {
				JsonArray a = e.getAsJsonArray();
				JsonObject st = student(a.get(0).getAsLong());
				if (teacher ? teaches(userId, st.get("classId").getAsInt()) : st.get("parentId").getAsInt() == userId) {
					rows.add(row("date", a.get(1), "className", className(st.get("classId").getAsInt()), "name", st.get("name"),
							"inTime", a.get(2), "outTime", a.get(3), "status", a.get(4)));
				}
			}
			return list(rows);
		});
	}

	static List<JsonElement> classes(int teacherId) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (JsonElement c : server.seed.getAsJsonArray("classes")) {
			if (teaches(teacherId, c.getAsJsonObject().get("classId").getAsInt())) {
				out.add(c);
			}
		}
		return out;
	}

	/** The classes a teacher teaches, or a parent's child's class. */
	static List<Integer> classIds(int userId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement c : classes(userId)) {
			ids.add(c.getAsJsonObject().get("classId").getAsInt());
		}
		if (childClass(userId) != 0) {
			ids.add(childClass(userId));
		}
		return ids;
	}

	static boolean teaches(int teacherId, int classId) {
		JsonArray ids = seed.getAsJsonObject("teacherClasses").getAsJsonArray(String.valueOf(teacherId));
		return ids != null && ids.contains(new com.google.gson.JsonPrimitive(classId));
	}

	static String className(int classId) {
		for (JsonElement c : server.seed.getAsJsonArray("classes")) {
			if (c.getAsJsonObject().get("classId").getAsInt() == classId) {
				return c.getAsJsonObject().get("className").getAsString();
			}
		}
		return "";
	}

	static JsonObject student(long studentId) {
		for (JsonElement st : seed.getAsJsonArray("students")) {
			if (st.getAsJsonObject().get("studentId").getAsLong() == studentId) {
				return st.getAsJsonObject();
			}
		}
		return null;
	}

	/** A parent's child's class, or 0. */
	static int childClass(int parentId) {
		for (JsonElement st : seed.getAsJsonArray("students")) {
			if (st.getAsJsonObject().get("parentId").getAsInt() == parentId) {
				return st.getAsJsonObject().get("classId").getAsInt();
			}
		}
		return 0;
	}

	static List<Map<String, Object>> students(int classId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (JsonElement st : seed.getAsJsonArray("students")) {
			JsonObject o = st.getAsJsonObject();
			if (o.get("classId").getAsInt() == classId) {
				rows.add(row("studentId", o.get("studentId"), "name", o.get("name"), "pic", pic(o)));
			}
		}
		return rows;
	}

	static String pic(JsonObject student) {
		return ROOT + "/mobile2/pull/files/stupic/" + student.get("studentId").getAsLong() + ".png";
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static JsonArray array(Object... values) {
		return server.gson.toJsonTree(values).getAsJsonArray();
	}

	static void copy(String name, List<JsonArray> to) {
		for (JsonElement e : seed.getAsJsonArray(name)) {
			to.add(e.getAsJsonArray());
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A small one-colour PNG, served as an avatar. */
	static byte[] png(int argb) {
		try {
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					img.setRGB(x, y, argb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
