/*
 * Replaces the hidden sandbox check with one that answers false for every intent, so no tab
 * activity that LocalActivityManager starts is ever taken for a sandbox activity.
 */
package cn.teltaren.xxt.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** SDK 35's ActivityThread asks this hidden class before LocalActivityManager starts a tab's activity. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
