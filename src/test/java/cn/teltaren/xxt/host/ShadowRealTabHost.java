package cn.teltaren.xxt.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run (Robolectric's default shadow fakes it), so tab activities start. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
