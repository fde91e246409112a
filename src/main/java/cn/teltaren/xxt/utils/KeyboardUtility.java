/*
 * Hides the soft keyboard for an activity's focused view and reports whether the input method is
 * active.
 */
package cn.teltaren.xxt.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtility {

	public KeyboardUtility() {
	}

	public static void closeKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (inputManager.isActive()) {
			try {
				// With no focused view, getCurrentFocus returns null, and the resulting exception
				// is caught and logged.
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean keyboardIsActive(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return inputManager.isActive();
	}
	
}
