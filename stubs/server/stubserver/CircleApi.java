package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The home-school circle (feed lists of the posts to the whole school and to the viewer's classes, praise, comments,
 * new posts, delete; their pictures are uploaded under upload/weibopic/, which ReplacementServer serves), hot activities and their pages, the growth helper's jump URL and page, and the micro class page.
 */
class CircleApi {

	/** posts, newest first: weiboId, senderId, classId, dataTime, content, images, praisedBy (userIds), comments (newest first) */
	static final List<JsonObject> posts = new ArrayList<JsonObject>();
	private static int lastId;

	static void register(final ReplacementServer s) {
		final JsonObject seed = s.seed.getAsJsonObject("circle");
		s.serveFile("/mobile2/pull/files/weibopic/seed.png", png());
		for (JsonElement p : seed.getAsJsonArray("posts")) {
			posts.add(p.getAsJsonObject().deepCopy());
			lastId = Math.max(lastId, p.getAsJsonObject().get("weiboId").getAsInt());
		}
		s.path("/mobile2/pull/webapp/jxq/weibo", req -> {
			int type = Integer.parseInt(req.query.get("type"));
			// the viewer sees the posts to the whole school (-1) and to the own classes
			List<Integer> classIds = NavigationApi.classIds(Integer.parseInt(req.query.get("userId")));
			classIds.add(-1);
			List<JsonObject> list = new ArrayList<JsonObject>();
			synchronized (posts) {
				for (JsonObject p : posts) {
					JsonObject sender = CoreApi.user(s, p.get("senderId").getAsInt());
					int classId = p.get("classId").getAsInt();
					if (classIds.contains(classId) && (type == 1 || (type == 2 && sender.get("accountType").getAsInt() == 1) || (type == 3 && classId != -1))) {
						list.add(item(sender, p));
					}
				}
			}
			return page(list, req);
		});
		s.path("/mobile2/pull/webapp/jxq/praise", req -> {
			synchronized (posts) {
				JsonObject p = post(req.query.get("weiboId"));
				JsonArray praisedBy = p == null ? null : p.getAsJsonArray("praisedBy");
				int userId = Integer.parseInt(req.query.get("userId"));
				if (praisedBy == null || praisedBy.contains(new com.google.gson.JsonPrimitive(userId))) {
					return ReplacementServer.result(2, p == null ? "话题不存在" : "您已经赞过了");
				}
				praisedBy.add(userId);
				return ReplacementServer.result(1, "点赞成功");
			}
		});
		s.path("/mobile2/pull/webapp/jxq/comment", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			synchronized (posts) {
				JsonObject p = post(req.query.get("weiboId"));
				for (JsonElement c : p == null ? new JsonArray() : p.getAsJsonArray("comments")) {
					JsonObject sender = CoreApi.user(s, c.getAsJsonObject().get("senderId").getAsInt());
					JsonObject item = c.getAsJsonObject().deepCopy();
					item.add("senderName", sender.get("userName"));
					item.add("thumbAvatar", sender.get("thumbAvatar"));
					list.add(item);
				}
			}
			return page(list, req);
		});
		s.path("/mobile2/pull/webapp/jxq/sendComment", req -> {
			String content = req.query.get("content");
			synchronized (posts) {
				JsonObject p = post(req.query.get("weiboId"));
				if (p == null || content == null || content.trim().isEmpty()) {
					return ReplacementServer.result(2, p == null ? "话题不存在" : "内容不能为空");
				}
				JsonObject c = new JsonObject();
				c.addProperty("senderId", Integer.parseInt(req.query.get("userId")));
				c.addProperty("comment", content);
				c.addProperty("dataTime", NavigationApi.now());
				JsonArray comments = new JsonArray();
				comments.add(c);
				comments.addAll(p.getAsJsonArray("comments"));
				p.add("comments", comments);
			}
			return ReplacementServer.result(1, "评论成功");
		});
		s.cmd(40101, req -> {
			String content = req.getString("content");
			JsonArray images = req.json.has("images") ? req.json.getAsJsonArray("images") : new JsonArray();
			if ((content == null || content.isEmpty()) && images.size() == 0) {
				return ReplacementServer.result(2, "内容不能为空");
			}
			JsonObject p = new JsonObject();
			p.addProperty("senderId", req.getInt("userId"));
			p.addProperty("classId", req.getInt("classId"));
			p.addProperty("dataTime", NavigationApi.now());
			p.addProperty("content", content);
			p.add("images", images);
			p.add("praisedBy", new JsonArray());
			p.add("comments", new JsonArray());
			synchronized (posts) {
				p.addProperty("weiboId", ++lastId);
				posts.add(0, p);
			}
			return ReplacementServer.result(1, "发布成功");
		});
		s.cmd(40102, req -> {
			synchronized (posts) {
				JsonObject p = post(req.getString("weiboId"));
				if (p == null || p.get("senderId").getAsInt() != req.getInt("userId")) {
					return ReplacementServer.result(2, p == null ? "话题不存在" : "只能删除自己的话题");
				}
				posts.remove(p);
			}
			return ReplacementServer.result(1, "删除成功");
		});
		final JsonArray activities = seed.getAsJsonArray("activities");
		s.cmd(40501, req -> {
			JsonArray items = new JsonArray();
			for (JsonElement a : activities) {
				JsonObject item = a.getAsJsonObject().deepCopy();
				item.addProperty("htmlUrl", "http://203.0.113.10:12121/mobile2/pull/activity/" + item.get("id").getAsInt());
				items.add(item);
			}
			return ReplacementServer.list(items);
		});
		s.path("/mobile2/pull/activity/", req -> {
			for (JsonElement a : activities) {
				JsonObject o = a.getAsJsonObject();
				if (req.path.endsWith("/" + o.get("id").getAsInt())) {
					return html(o.get("title").getAsString(), "<p>" + o.get("createTime").getAsString() + "</p><p>" + o.get("content").getAsString() + "</p>");
				}
			}
			return new ReplacementServer.Reply(404, "text/plain", "Not Found".getBytes());
		});
		// 40401 is also the student-comment submit, which the app posts to combine/html5/40401.
		final ReplacementServer.Api[] studentComment = new ReplacementServer.Api[1];
		studentComment[0] = s.cmd(40401, req -> {
			if (req.path.endsWith("/40401") && studentComment[0] != null) {
				return studentComment[0].handle(req);
			}
			JsonObject user = CoreApi.user(s, req.getInt("userId"));
			if (user == null) {
				return ReplacementServer.result(101, "请先登录");
			}
			Map<String, Object> m = ReplacementServer.result(1, "");
			m.put("jumpUrl", "http://203.0.113.10:12121/mobile2/pull/growthhelper?userId=" + req.getInt("userId"));
			return m;
		});
		s.path("/mobile2/pull/growthhelper", req -> {
			JsonObject user = CoreApi.user(s, Integer.parseInt(req.query.get("userId")));
			StringBuilder tips = new StringBuilder();
			for (JsonElement t : seed.getAsJsonArray("growthTips")) {
				tips.append("<li>").append(t.getAsString()).append("</li>");
			}
			return html("成长帮手", "<p>" + user.get("userName").getAsString() + "，您好！</p><ul>" + tips + "</ul>");
		});
		s.path("/", req -> {
			if (!"mswkt.kaixinxue.cn".equals(req.host)) {
				return new ReplacementServer.Reply(404, "text/plain", "Not Found".getBytes());
			}
			StringBuilder lessons = new StringBuilder();
			for (JsonElement l : seed.getAsJsonArray("lessons")) {
				lessons.append("<li>").append(l.getAsString()).append("</li>");
			}
			return html("名师微课堂", "<ul>" + lessons + "</ul>");
		});
	}

	/** A feed row: the post with its sender's name and avatar, praise and comment counts; no images field when it has none. */
	private static JsonObject item(JsonObject sender, JsonObject p) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"weiboId", "senderId", "dataTime", "content"}) {
			o.add(k, p.get(k));
		}
		o.add("senderName", sender.get("userName"));
		o.add("thumbAvatar", sender.get("thumbAvatar"));
		o.addProperty("praise", p.getAsJsonArray("praisedBy").size());
		o.addProperty("commentNum", p.getAsJsonArray("comments").size());
		if (p.getAsJsonArray("images").size() > 0) {
			o.add("images", p.get("images"));
		}
		return o;
	}

	private static JsonObject post(String weiboId) {
		for (JsonObject p : posts) {
			if (p.get("weiboId").getAsString().equals(weiboId)) {
				return p;
			}
		}
		return null;
	}

	/** One page (1-based page, pageSize) of a list, with the list's total. */
	private static Map<String, Object> page(List<JsonObject> all, ReplacementServer.Request req) {
		Map<String, Object> m = ReplacementServer.list(ReplacementServer.page(all, req));
		m.put("total", all.size());
		return m;
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	/** The seed posts' picture. */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
