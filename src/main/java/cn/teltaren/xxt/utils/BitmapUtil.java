/*
 * Loads bitmaps at reduced size, writes them as JPEG, and rotates and recycles them. The decode
 * helpers run BitmapFactory twice: a bounds-only pass with inJustDecodeBounds fills outWidth and
 * outHeight, a sample size is derived from those, and a second pass decodes the pixels at that
 * size. compressBitmap chains getHighestCommonCactor and getSuitableBitmapFromPath to re-encode
 * files over a byte limit, and copies smaller files unchanged.
 */
package cn.teltaren.xxt.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {

	/**
	 * Returns 1 when the image fits both limits; otherwise returns the ratio of the shorter side
	 * to its requested size, rounded. For 4000x3000 into 130x130 that is round(3000/130) = 23,
	 * which the decoder lowers to the power of two 16. A result of 0, as for 140x50 into 130x130,
	 * is treated by the decoder as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHight) {
		final int width = options.outWidth;
		final int hight = options.outHeight;
		int inSimpleSize = 1;
		if (width > reqWidth || hight > reqHight) {
			if (width > hight) {
				inSimpleSize = Math.round((float) hight / (float) reqHight);
			} else {
				inSimpleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSimpleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass returns no bitmap but fills outWidth and outHeight; the flag must
		// be reset to false before the real decode, or the method would return null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth, int reqHight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, offset, length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}
	
	public static boolean saveToFile(Bitmap bitmap, String fileName) {
		boolean isSuccess;
		FileOutputStream fos = null;
		try {
			File bitmapFile = new File(fileName);
			
			// A failed createNewFile is only logged; the FileOutputStream below then either
			// creates the file or throws, and the outer catch turns that into false.
			if(!bitmapFile.exists()){
				try {
					bitmapFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			fos = new FileOutputStream(bitmapFile);
			// Always writes JPEG at quality 75, whatever extension fileName has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			isSuccess = true;
		} catch (Exception e) {
			android.util.Log.e("saveToFile", "保存图片失败");
			e.printStackTrace();
			isSuccess = false;
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * rotate the image around its center.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int rotation) {
		// With a rotation of 0, the same bitmap object is returned untouched.
		Bitmap rotateBitmap = bitmap;
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			try {
				rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source is recycled only when a new bitmap was made, so callers must use the
				// returned bitmap. On any Throwable, such as OutOfMemoryError, the original is
				// returned unrotated and still usable.
				if (bitmap != rotateBitmap) {
					bitmap.recycle();
				}
			} catch (Throwable ex) {
				android.util.Log.w("rotateImage", "Failed to rotate thumbnail", ex);
			}
		}
		return rotateBitmap;
	}
	
	public static Bitmap getBitmapFromImageView(ImageView imageView){
		Bitmap bitmap = null;
		// The drawable must be a BitmapDrawable or null; any other type throws ClassCastException
		// from this cast.
		BitmapDrawable db = (BitmapDrawable) imageView.getDrawable();
		if(db != null){
			bitmap = db.getBitmap();
			if(bitmap != null){
				return bitmap;
			}
		}
		return null;
	}
	
	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap != null && !bitmap.isRecycled()){
			android.util.Log.v("BitmapUtil", "recycle bitmap : " + bitmap.toString());
			bitmap.recycle();
		}
	}

	public static Bitmap getBitmapFromFile(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(path, options);  
		// Uses a fixed 130x130 target; an OutOfMemoryError during the decode is swallowed and null
		// is returned.
		options.inSampleSize = calculateInSampleSize(options, 130, 130);  
		options.inJustDecodeBounds = false; 
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return bm;
	}
	
	@SuppressWarnings("resource")
	public static void compressBitmap(String sourcePath, String savePath, long maxSize) {
		if(sourcePath == null || "".equals(sourcePath.trim())){
			return;
		}
		File file = new File(sourcePath);
		// Only files larger than maxSize bytes are re-encoded. For 4000x3000 the common factor is
		// 1000, which gives a 4:3 ratio and a 400x300 target. getSuitableBitmapFromPath then picks
		// a sample size of 10, which the decoder lowers to 8, for a 500x375 bitmap.
		if(file != null && file.length() > maxSize){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourcePath, options);
			int width = options.outWidth;
			int hight = options.outHeight;
			int highestCommonCactor = getHighestCommonCactor(width, hight);
			int dimenX = width / highestCommonCactor;
			int dimenY = hight / highestCommonCactor;
			android.util.Log.i("SelectImageActivity", "图片比例：dimenX ：dimenY = " + dimenX + " ：" + dimenY);
			Bitmap mBitmap = getSuitableBitmapFromPath(sourcePath, dimenX * 100, dimenY * 100);
			if (mBitmap == null) {
				return;
			}
			try {
				FileOutputStream fos = new FileOutputStream(new File(savePath));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
				recycleBitmap(mBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else {
			// Smaller files are copied as they are, unless the source and destination are the same
			// path.
			if(!sourcePath.equals(savePath)){
				try {
					StoreUtil.copyFile(sourcePath, savePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Bitmap getSuitableBitmapFromPath(String path, int width, int height){
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The larger of the two integer ratios is used so that both sides come out at or near the
		// target; a zero target size turns scaling off.
		if (width != 0 && height != 0) {
			options.inSampleSize = Math.max(options.outWidth / width, options.outHeight / height);
		} else {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Applies Euclid's algorithm with the larger value kept in x: for 4000 and 3000 the remainder
	 * is 1000, which divides 3000, so 1000 is returned.
	 */
	private static int getHighestCommonCactor(int x, int y) {
		while (true) {
			if (x < y) {
				int temp = x;
				x = y;
				y = temp;
			}
			if (x % y == 0) {
				return y;
			} else {
				int temp = x % y;
				x = y;
				y = temp;
			}
		}
	}
	
}
