package cn.teltaren.xxt.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the real ActivityGroup (and its LocalActivityManager) run. */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowActivity {
}
