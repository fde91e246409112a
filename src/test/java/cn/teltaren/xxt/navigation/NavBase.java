package cn.teltaren.xxt.navigation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.host.Host;
import stubserver.ReplacementServer;

/** Logs the seed teacher (1001) or parent (2001) in, as the log-in screen stores them. */
abstract class NavBase {

	static final int TEACHER = 1001, PARENT = 2001;
	ReplacementServer server;

	@Before
	public void startHost() {
		server = Host.setUp();
		login(TEACHER);
	}

	/** The seed user with the school's fields, as the log-in reply gives it. */
	void login(int userId) {
		for (JsonElement a : server.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				JsonObject user = u.getAsJsonObject().deepCopy();
				if (user.get("userId").getAsInt() == userId) {
					server.seed.getAsJsonObject("school").entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
					user.add("account", a.getAsJsonObject().get("account"));
					ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(user, UserInfo.class));
				}
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
