package cn.teltaren.xxt.navigation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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

	static void login(int userId) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setUserName(userId == TEACHER ? "张老师" : "李明家长");
		user.setAccountType(userId == TEACHER ? 1 : 2);
		user.setSchoolId(1);
		user.setAreaAbb("fj");
		ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
