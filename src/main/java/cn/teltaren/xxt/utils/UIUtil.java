/*
 * Shows short toasts and keeps at most one progress dialog in a static field.
 */
package cn.teltaren.xxt.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * @Description: 界面提示工具：Toast 与进度框
 */
public class UIUtil {

	private static ProgressDialog mProgressDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, String title, String msg) {
		// Dismissing first keeps an earlier dialog from being left on screen once the field is
		// overwritten.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(context, title, msg);
	}

	public static void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
