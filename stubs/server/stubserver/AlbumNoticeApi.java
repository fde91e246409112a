package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The class album (albums and photos; the pictures go up through the server's upload call), class
 * notices and school notices. Albums and notices live in memory, seeded from seed.json's "albumNotice" section.
 */
class AlbumNoticeApi {

	static JsonObject data;

	static void register(final ReplacementServer s) {
		data = s.seed.getAsJsonObject("albumNotice").deepCopy();
		s.path("/mobile2/pull/webapp/photoAlbum/list", req -> {
			List<Integer> mine = NavigationApi.classIds(Integer.parseInt(req.query.get("userId")));
			List<JsonObject> items = new ArrayList<JsonObject>();
			synchronized (data) {
				JsonArray albums = data.getAsJsonArray("albums");
				for (int i = albums.size() - 1; i >= 0; i--) {
					JsonObject a = albums.get(i).getAsJsonObject();
					if (mine.contains(a.get("classId").getAsInt())) {
						items.add(a.deepCopy());
					}
				}
			}
			return ReplacementServer.list(ReplacementServer.page(items, req));
		});
		// the photos of the user's albums, newest first
		s.path("/mobile2/pull/webapp/photoAlbum/recentPhotos", req -> {
			List<Integer> mine = NavigationApi.classIds(Integer.parseInt(req.query.get("userId")));
			List<JsonObject> items = new ArrayList<JsonObject>();
			synchronized (data) {
				for (JsonElement e : data.getAsJsonArray("albums")) {
					JsonObject a = e.getAsJsonObject();
					if (mine.contains(a.get("classId").getAsInt())) {
						for (JsonElement p : a.getAsJsonArray("photos")) {
							JsonObject photo = p.getAsJsonObject().deepCopy();
							photo.addProperty("albumName", a.get("albumName").getAsString());
							items.add(0, photo);
						}
					}
				}
			}
			items.sort((x, y) -> y.get("createTime").getAsString().compareTo(x.get("createTime").getAsString()));
			return ReplacementServer.list(items);
		});
		s.cmd(40201, req -> {
			int userId = req.getInt("userId");
			String name = req.getString("album");
			if (name == null || name.trim().isEmpty()) {
				return ReplacementServer.result(2, "请输入相册名");
			}
			if (!req.json.has("belongto") || !NavigationApi.classIds(userId).contains(req.getInt("belongto"))) {
				return ReplacementServer.result(2, "请选择公开范围");
			}
			synchronized (data) {
				JsonArray albums = data.getAsJsonArray("albums");
				JsonObject a = new JsonObject();
				a.addProperty("albumId", albums.size() == 0 ? 1 : albums.get(albums.size() - 1).getAsJsonObject().get("albumId").getAsInt() + 1);
				a.addProperty("albumName", name);
				a.addProperty("description", req.getString("description"));
				a.addProperty("classId", req.getInt("belongto"));
				a.addProperty("belongs", NavigationApi.className(req.getInt("belongto")));
				a.addProperty("userId", userId);
				a.addProperty("createTime", now());
				a.add("photos", new JsonArray());
				albums.add(a);
				addPhotos(a, req.getString("photos"), req.getString("description"));
			}
			return ReplacementServer.result(1, "相册创建成功");
		});
		s.cmd(40202, req -> {
			synchronized (data) {
				for (JsonElement e : data.getAsJsonArray("albums")) {
					JsonObject a = e.getAsJsonObject();
					if (req.json.has("albumId") && a.get("albumId").getAsInt() == req.getInt("albumId")
							&& NavigationApi.classIds(req.getInt("userId")).contains(a.get("classId").getAsInt())) {
						if (!addPhotos(a, req.getString("photos"), req.getString("description"))) {
							return ReplacementServer.result(2, "请添加照片");
						}
						return ReplacementServer.result(1, "照片上传成功");
					}
				}
			}
			return ReplacementServer.result(2, "相册不存在");
		});
		s.path("/mobile2/pull/webapp/notice/add", req -> {
			int teacherId = Integer.parseInt(req.query.get("teacherId"));
			int classId = Integer.parseInt(req.query.get("classId"));
			// title and content come URL-encoded twice: the query's decoding undoes one, this the other
			String title = URLDecoder.decode(req.query.get("title"), "UTF-8");
			String content = URLDecoder.decode(req.query.get("content"), "UTF-8");
			if (title.trim().isEmpty() || content.trim().isEmpty()) {
				return ReplacementServer.result(2, "标题或者内容不能为空");
			}
			if (!NavigationApi.classIds(teacherId).contains(classId)) {
				return ReplacementServer.result(2, "班级不存在");
			}
			synchronized (data) {
				JsonArray notices = data.getAsJsonArray("notices");
				JsonObject n = new JsonObject();
				n.addProperty("noticeId", notices.size() + 1);
				n.addProperty("classId", classId);
				n.addProperty("teacherId", teacherId);
				n.addProperty("title", title);
				n.addProperty("content", content);
				n.addProperty("startDate", req.query.get("startDate"));
				n.addProperty("endDate", req.query.get("endDate"));
				n.addProperty("createTime", now());
				notices.add(n);
			}
			return ReplacementServer.result(1, "发布成功");
		});
		s.path("/mobile2/pull/webapp/notice/list", req -> {
			List<Integer> mine = NavigationApi.classIds(Integer.parseInt(req.query.get("userId")));
			List<JsonObject> items = new ArrayList<JsonObject>();
			synchronized (data) {
				JsonArray notices = data.getAsJsonArray("notices");
				for (int i = notices.size() - 1; i >= 0; i--) {
					JsonObject n = notices.get(i).getAsJsonObject().deepCopy();
					if (mine.contains(n.get("classId").getAsInt())) {
						n.addProperty("className", NavigationApi.className(n.get("classId").getAsInt()));
						n.addProperty("teacherName", CoreApi.user(s, n.get("teacherId").getAsInt()).get("userName").getAsString());
						items.add(n);
					}
				}
			}
			return ReplacementServer.list(items);
		});
		s.path("/mobile2/pull/webapp/schoolNotice/list", req -> {
			int schoolId = Integer.parseInt(req.query.get("schoolId"));
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonElement e : data.getAsJsonArray("schoolNotices")) {
				if (e.getAsJsonObject().get("schoolId").getAsInt() == schoolId) {
					items.add(0, e.getAsJsonObject());
				}
			}
			return ReplacementServer.list(items);
		});
	}

	/** Adds the comma-separated photo URLs to the album; false when there is none. */
	private static boolean addPhotos(JsonObject album, String photos, String description) {
		boolean added = false;
		for (String url : (photos == null ? "" : photos).split(",")) {
			if (!url.isEmpty()) {
				JsonObject p = new JsonObject();
				p.addProperty("original", url);
				p.addProperty("thumb", url);
				p.addProperty("description", description);
				p.addProperty("createTime", now());
				album.getAsJsonArray("photos").add(p);
				added = true;
			}
		}
		JsonArray all = album.getAsJsonArray("photos");
		album.addProperty("photosNum", all.size());
		album.addProperty("cover", all.size() == 0 ? "" : all.get(0).getAsJsonObject().get("original").getAsString());
		return added;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
