/*
 * Launches the welcome screen under Robolectric against the replacement server and prints its
 * visible views. It lets the main looper run for one second so the screen's scheduled start fires,
 * then builds whichever activity that start asked for and prints it too. Printing walks the decor
 * view tree depth-first. Each visible text field, non-empty text view or image with a drawable is
 * written out, labelled with its resource id name.
 */
package cn.teltaren.xxt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.teltaren.xxt.app.main.QTWelcomeActivity;
import cn.teltaren.xxt.host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the launcher activity as the phone would, with the replacement server running, and prints what
 * each screen shows until the login screen. Run by the README's start command (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host.setUp();
		Activity screen = Robolectric.buildActivity(QTWelcomeActivity.class).setup().get();
		print(screen);
		// idleFor runs the main-looper tasks that fall due within the next second, advancing the
		// looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// This is null if no activity was started within that second, which would make classOf
		// fail.
		Intent next = shadowOf(screen).getNextStartedActivity();
		screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		print(screen);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(Activity screen) {
		System.out.println("==== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), screen);
	}

	private static void print(View v, Activity screen) {
		// A hidden view hides its whole subtree from the printout.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 ? screen.getResources().getResourceEntryName(v.getId()) : "";
		// EditText is tested first because it is also a TextView and would otherwise print without
		// its hint.
		if (v instanceof EditText) {
			System.out.println("[" + id + "] " + ((EditText) v).getText() + " (" + ((EditText) v).getHint() + ")");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[" + id + "] " + ((TextView) v).getText());
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			System.out.println("[" + id + "] (图片)");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), screen);
			}
		}
	}
}
