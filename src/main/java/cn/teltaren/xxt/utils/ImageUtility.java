/*
 * Bitmap helpers for decoding, rounding and resizing images, ImageLoader display options, and a
 * full-screen picture viewer. The resize methods return new bitmaps, except zoomBitmapToMaxSize,
 * which returns its input when it is already small enough. None of them recycles the source. Both
 * viewer entry points open the same full-screen dialog through showPicDialog. They then fill its
 * image view, either with an ImageLoader download or with a drawable taken from the tapped view.
 */
package cn.teltaren.xxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.ixmera.xxt.fujian.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * @Description: 图片工具：读取、缩放、圆角、全屏查看
 */
public class ImageUtility {

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, at the cost of transparency and some
		// colour depth.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/**
	 * 头像：圆角，缓存在内存和磁盘
	 */
	public static DisplayImageOptions getAvatarDisplayImageOptions() {
		// The launcher icon stands in while loading and for empty URIs; the displayer rounds
		// corners with radius 10.
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * 普通图片：缓存在内存和磁盘
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// The output needs an alpha channel, or the cut-away corners could not be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// The rounded rectangle drawn first acts as a mask: SRC_IN keeps the source bitmap's
		// pixels only where that shape was painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 等比缩小到长边不超过 maxSize
	 */
	public static Bitmap zoomBitmapToMaxSize(Bitmap bitmap, int maxSize) {
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= maxSize) {
			return bitmap;
		}
		// e.g. 2000x1000 with maxSize 500 gives scale 0.25 and a 500x250 result.
		float scale = (float) maxSize / max;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * 缩放并居中裁剪为 width x height，height 为 0 时裁成正方形
	 */
	public static Bitmap zoomBitmapByCenterCrop(Bitmap bitmap, int width, int height) {
		if (height <= 0) {
			height = width;
		}
		// The larger ratio makes the image cover both sides, and the translation centres the
		// overflow; e.g. 400x200 into 100x100: scale 0.5 gives 200x100, shifted -50 horizontally,
		// so 50 pixels are cut from each side.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(output).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/**
	 * 等比缩放到能完整放进 width x height
	 */
	public static Bitmap zoomBitmapByFitCenter(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// The smaller ratio fits both sides; Math.max(1, …) keeps a very thin image from rounding
		// to a zero size, which createScaledBitmap rejects, e.g. 1000x4 into 100x100 gives 100x1
		// instead of 100x0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * 全屏查看网络图片
	 */
	public static void showPicByUrl(final Context context, final String url) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// 网页（JS 桥接线程）里的调用转到主线程
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showPicByUrl(context, url);
				}
			});
			return;
		}
		ImageView img = showPicDialog(context);
		// The download runs asynchronously and fills the dialog's image when it arrives.
		ImageLoader.getInstance().displayImage(url, img, getDisplayImageOptions());
	}

	/**
	 * 全屏查看点击的图片
	 */
	public static void showMessagePicByDrawable(Context context, View view) {
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		// 附件缩略图：tag 为图片文件列表，contentDescription 为其中的序号
		if (view.getTag() instanceof List && view.getContentDescription() != null) {
			// The index must be a decimal number, or parseInt throws; the list element's
			// toString() is used as the file path.
			drawable = Drawable.createFromPath(((List<?>) view.getTag()).get(Integer.parseInt(view.getContentDescription().toString())).toString());
		}
		showPicDialog(context).setImageDrawable(drawable);
	}

	private static ImageView showPicDialog(Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Tapping either the back button or the picture itself dismisses the dialog.
		dialog.setContentView(R.layout.qt_alert_dialog_show_pic);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.alert_dialog_btn_back).setOnClickListener(close);
		ImageView img = (ImageView) dialog.findViewById(R.id.alert_dialog_img);
		img.setOnClickListener(close);
		dialog.show();
		return img;
	}
}
