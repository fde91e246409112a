/*
 * JUnit runs this setup before each test in the navigation subclasses. Those tests reach the stub
 * server through the server field and check whether views are showing with shown.
 */
package cn.teltaren.xxt.navigation;

import android.app.Activity;
import android.view.View;

import org.junit.Before;

import cn.teltaren.xxt.host.Host;
import stubserver.ReplacementServer;

/** Starts the host with the seed teacher (1001) logged in; the tests log the parent (2001) in where they need it. */
abstract class NavBase {

	static final int TEACHER = 1001, PARENT = 2001;
	ReplacementServer server;

	@Before
	public void startHost() {
		server = Host.setUp();
		Host.logIn(server, TEACHER);
	}

	static boolean shown(Activity a, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
