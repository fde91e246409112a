package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Teaching videos (jxsp, cmd 60001-60008): grades, videos by subject and grade or by source (2 = 教研,
 * shown to teachers), a video's detail, and its comments, to which a rating and comment is added.
 */
class TeachingVideoApi {

	/** Videos with source 2 are the research (教研) videos; the others belong to a subject and grade. */
	static final int RESEARCH = 2;

	static void register(final ReplacementServer s) {
		final JsonObject seed = s.seed.getAsJsonObject("teachingVideo");
		final JsonArray grades = seed.getAsJsonArray("grades");
		final JsonArray subjects = seed.getAsJsonArray("subjects");
		final List<JsonObject> videos = new ArrayList<JsonObject>();
		for (JsonElement v : seed.getAsJsonArray("videos")) {
			videos.add(v.getAsJsonObject().deepCopy());
		}
		final List<JsonObject> comments = new ArrayList<JsonObject>();
		for (JsonElement c : seed.getAsJsonArray("comments")) {
			comments.add(c.getAsJsonObject().deepCopy());
		}
		final int pageSize = seed.get("pageSize").getAsInt();
		for (JsonElement e : subjects) {
			cover(s, e.getAsJsonObject().get("subjectPic").getAsString());
		}
		cover(s, seed.get("researchPic").getAsString());
		for (JsonObject v : videos) {
			cover(s, v.get("picPath").getAsString());
		}

		s.cmd(60002, req -> {
			return ReplacementServer.list(grades);
		});
		s.cmd(60001, req -> {
			JsonObject grade = grades.get(0).getAsJsonObject();
			for (JsonElement g : grades) {
				if (g.getAsJsonObject().get("gradeBank").getAsInt() == req.getInt("gradeBank")) {
					grade = g.getAsJsonObject();
				}
			}
			int gradeBank = grade.get("gradeBank").getAsInt();
			JsonObject teaItem = new JsonObject();
			synchronized (videos) {
				List<JsonObject> research = select(videos, RESEARCH, -1, -1);
				if (req.getInt("accountType") == 1 && !research.isEmpty()) {
					teaItem.addProperty("subjectPic", seed.get("researchPic").getAsString());
					teaItem.add("videoItems", s.gson.toJsonTree(page(research, 1, 4)));
				}
				List<JsonObject> subItems = new ArrayList<JsonObject>();
				for (JsonElement e : subjects) {
					JsonObject sub = e.getAsJsonObject().deepCopy();
					sub.add("videoItems", s.gson.toJsonTree(page(select(videos, 0, sub.get("subjectId").getAsInt(), gradeBank), 1, 2)));
					subItems.add(sub);
				}
				Map<String, Object> m = ReplacementServer.result(1, "");
				m.put("grade", grade);
				m.put("teaItem", teaItem);
				m.put("subItems", subItems);
				return m;
			}
		});
		s.cmd(60003, req -> {
			synchronized (videos) {
				Map<String, Object> m = ReplacementServer.result(1, "");
				m.put("videoItems", page(select(videos, 0, req.getInt("subjectId"), req.getInt("gradeBank")), req.getInt("page"), pageSize));
				return m;
			}
		});
		s.cmd(60005, req -> {
			synchronized (videos) {
				Map<String, Object> m = ReplacementServer.result(1, "");
				m.put("videoItems", page(select(videos, req.getInt("source"), -1, -1), req.getInt("page"), pageSize));
				return m;
			}
		});
		s.cmd(60004, req -> {
			synchronized (videos) {
				JsonObject video = find(videos, req.getInt("videoId"));
				if (video == null) {
					return ReplacementServer.result(0, "视频不存在");
				}
				video.addProperty("readCount", video.get("readCount").getAsInt() + 1);
				Map<String, Object> m = ReplacementServer.result(1, "");
				for (String k : new String[] {"title", "picPath", "readCount", "webSite"}) {
					m.put(k, video.get(k));
				}
				m.put("commentItems", page(commentsOf(comments, video), 1, pageSize));
				return m;
			}
		});
		s.cmd(60008, req -> {
			synchronized (videos) {
				Map<String, Object> m = ReplacementServer.result(1, "");
				m.put("commentItems", page(commentsOf(comments, find(videos, req.getInt("videoId"))), req.getInt("page"), pageSize));
				return m;
			}
		});
		s.cmd(60007, req -> {
			String content = req.getString("content");
			if (content == null || content.trim().isEmpty()) {
				return ReplacementServer.result(0, "评论内容不能为空");
			}
			synchronized (videos) {
				JsonObject video = find(videos, req.getInt("videoId"));
				if (video == null) {
					return ReplacementServer.result(0, "视频不存在");
				}
				JsonObject c = new JsonObject();
				c.addProperty("videoId", req.getInt("videoId"));
				c.addProperty("userName", req.getString("userName"));
				c.addProperty("userType", req.getInt("accountType"));
				c.addProperty("score", req.getInt("score"));
				c.addProperty("commentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				c.addProperty("content", content);
				comments.add(0, c);
				return ReplacementServer.result(1, "");
			}
		});
	}

	/** Videos of a source (2 = research), or of a subject and grade (source 0), newest first. */
	private static List<JsonObject> select(List<JsonObject> videos, int source, int subjectId, int gradeBank) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject v : videos) {
			if (source != 0 ? v.get("source").getAsInt() == source
					: v.get("source").getAsInt() != RESEARCH && v.get("subjectId").getAsInt() == subjectId
							&& v.get("gradeBank").getAsInt() == gradeBank) {
				out.add(v);
			}
		}
		out.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
		return out;
	}

	/** The comments of a video, newest first (new ones are put in front). */
	private static List<JsonObject> commentsOf(List<JsonObject> comments, JsonObject video) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (video != null && c.get("videoId").getAsInt() == video.get("videoId").getAsInt()) {
				out.add(c);
			}
		}
		return out;
	}

	/** Page n (from 1) of the list; past the end, an empty list. */
	private static List<JsonObject> page(List<JsonObject> list, int n, int size) {
		int from = Math.min(Math.max(n - 1, 0) * size, list.size());
		return new ArrayList<JsonObject>(list.subList(from, Math.min(from + size, list.size())));
	}

	private static JsonObject find(List<JsonObject> videos, int videoId) {
		for (JsonObject v : videos) {
			if (v.get("videoId").getAsInt() == videoId) {
				return v;
			}
		}
		return null;
	}

	/** Serves a small one-colour PNG under the picture URL's path. */
	private static void cover(ReplacementServer s, String url) {
		try {
			BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
			int rgb = 0x404040 | (url.hashCode() & 0xBFBFBF);
			for (int x = 0; x < 80; x++) {
				for (int y = 0; y < 60; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			s.serveFile(new URI(url).getPath(), out.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
