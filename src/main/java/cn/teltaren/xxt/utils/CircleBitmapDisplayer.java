package cn.teltaren.xxt.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Implements BitmapDisplayer to display a rounded-corner Bitmap on ImageView.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Rounds Bitmap corners and displays it in ImageView.
	 */
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		// The corner radius is fixed at 15 for every image. The displayed bitmap is also returned
		// to the loader.
		Bitmap circleBitmap = ImageUtility.getRoundedCornerBitmap(bitmap, 15.0F);
		imageView.setImageBitmap(circleBitmap);
		return circleBitmap;
	}

}
