package cn.teltaren.xxt.interactive;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.net.Form;
import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** What the interactive tests share: logging a seed user in, the other account's sending, pulls and rows. */
class Interactive {

	/** Logs a seed user in as the identity screen does. */
	static UserInfo logIn(ReplacementServer server, int userId) {
		for (JsonElement a : server.seed.getAsJsonArray("accounts")) {
			for (JsonElement u : a.getAsJsonObject().getAsJsonArray("users")) {
				JsonObject item = u.getAsJsonObject().deepCopy();
				if (item.get("userId").getAsInt() == userId) {
					for (String k : server.seed.getAsJsonObject("school").keySet()) {
						item.add(k, server.seed.getAsJsonObject("school").get(k));
					}
					item.add("account", a.getAsJsonObject().get("account"));
					UserInfo user = new Gson().fromJson(item, UserInfo.class);
					ApplicationCache.setLoginUser(RuntimeEnvironment.getApplication(), user);
					return user;
				}
			}
		}
		return null;
	}

	/** The other account sends a chat message from its own phone. */
	static void send(int from, int to, String text) throws Exception {
		Form.doPost("http://203.0.113.10:12121/mobile2/pull/combine/address", "{\"cmd\":30104,\"userId\":" + from
				+ ",\"accountType\":2,\"areaAbb\":\"fj\",\"schoolId\":1,\"linkManId\":" + to + ",\"linkManType\":1,\"content\":\"" + text + "\"}", true);
	}

	static Contact contact(int linkManId, String name, int type) {
		Contact c = new Contact();
		c.setLinkManId(linkManId);
		c.setLinkManName(name);
		c.setLinkManType(type);
		return c;
	}

	/** A finger pull on a pull-to-refresh view: down from the top or up from the bottom. */
	static void pull(View ptr, boolean down) {
		if (!down) {
			ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, down ? 900 : 100, 0));
	}

	/** The row view of a list's item (the adapter position, header included). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of a view inside parent, or null where there is no such view. */
	static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
