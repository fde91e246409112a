/*
 * Builds system image-crop intents, either carrying a bitmap in the "data" extra or pointing at an
 * image URI, with both passed through one shared set of crop extras. It also opens a URL in a
 * viewing activity, printing the stack trace when no activity can handle it.
 */
package cn.teltaren.xxt.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * @Description: 常用 Intent：系统裁剪图片，结果以 Bitmap 放在 "data" 中返回；用浏览器打开网址
 */
public class IntentUtil {

	public static Intent getCropImageIntent(Bitmap data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);
		return setCropExtras(intent);
	}

	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		return setCropExtras(intent);
	}

	/** 用浏览器打开网址，没有可打开的应用时不做处理 */
	public static void browse(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a square 1:1 crop scaled to 120 by 120 pixels; it changes the given intent and
	 * returns that same intent.
	 */
	private static Intent setCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		return intent;
	}
}
