/*
 * Loads images by URL into ImageViews, RadioButtons or a callback, keeping decoded bitmaps in a
 * memory cache of soft references backed by JPEG files in a disk cache directory.
 * loadImageFromCache checks memory first and then disk, and promotes disk hits into memory. On a
 * miss, a download runs on a five-thread pool, stores the result in both caches, and posts the UI
 * update through a shared Handler. initImageLoader must run before any load or clear call, because
 * every disk path is built from the stored Context.
 */
package cn.teltaren.xxt.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.teltaren.xxt.utils.FileUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载在异步线程中
 */
public class AsyncImageLoader {
    /**
     * Fixed size, so at most five downloads run at once and later requests wait in the pool's
     * queue.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(5);
    private static final String TAG = "AsyncImageLoader";

    /**
     * Bound to the looper of the thread that loads this class, so posted work runs on that thread,
     * which is expected to be the UI thread.
     */
    static final Handler mHandler = new Handler();
    static Context mContext;
    
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure;
     * loadImageFromCache removes entries whose bitmap was cleared.
     */
    static final Map<String, SoftReference<Bitmap>> mImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    public interface ImageLoaderCallback {
        void imageLoadResult(String imageUrl, Bitmap image);
    }

    public static void initImageLoader(Context context) {
        mContext = context;
    }

    public static void loadImage(final String url, final ImageView view) {
        if (url == null) {
            return;
        }

        final Bitmap bitmap = loadImageFromCache(url);

        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            pool.execute(new Runnable() {
                // Held as a field because the posted Runnable reads it after assignment, and a
                // captured local would have to be final.
                Bitmap bitmap = null;

                @Override
                public void run() {
                    try {
                        Log.i("ImageUrlLoader", "Loadding " + url);
                        bitmap = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
                        if (bitmap == null) {
                        	Log.i("ImageUrlLoader", "网络图片不存在 " + url);
                        } else {
                        	// The memory entry is written before the disk copy, so a disk write
                        	// failure still leaves the bitmap cached in memory.
                        	mImageCache.put(url, new SoftReference<Bitmap>(bitmap));
                        	// The cache file name is the URL's last path segment including its
                        	// slash, so a URL ending in "/img/b.png" maps to the cache directory
                        	// plus "/b.png", and different URLs with the same last segment share
                        	// one file.
                        	String path = FileUtility.getPicCachePath(mContext) + url.substring(url.lastIndexOf("/"), url.length());
                        	File file = new File(path);
                        	File folders = file.getParentFile();
                        	if (!folders.exists()) {
                        		folders.mkdirs();
                        	}
                        	// If the file already exists this does nothing, and FileOutputStream
                        	// then truncates it, so an older copy is overwritten.
                        	file.createNewFile();
                        	BufferedOutputStream outStream;
                        	outStream = new BufferedOutputStream(new FileOutputStream(file));
                    	    // The file is stored as JPEG at quality 70 whatever the URL's
                    	    // extension, and BitmapFactory.decodeFile reads it back by content.
                    	    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                        	outStream.flush();
                        	outStream.close();
                        	// Views may only be changed on their UI thread, so the result is
                        	// posted to mHandler rather than set from the pool thread.
                        	mHandler.post(new Runnable() {
    							@Override
    							public void run() {
    								view.setImageBitmap(bitmap);		
    							}
    						});                       	
                        }
                    } catch (MalformedURLException e) {
                        // Any exception, whether from the network, decoding or the disk write, is
                        // only printed, and the view keeps its current image.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    public static void loadImage(final String url, final RadioButton button) {
    	if (url == null) {
        	return;
        }

		final Bitmap bitmap = loadImageFromCache(url);
		BitmapDrawable bd;
		if (bitmap != null) {
			bd = new BitmapDrawable(bitmap);
			// The bitmap is set as the top compound drawable at its intrinsic size, with the other
			// three sides cleared.
			button.setCompoundDrawablesWithIntrinsicBounds(null,
					bd, null, null);
		} else {
			pool.execute(new Runnable() {
				Bitmap bitmap = null;

				@Override
				public void run() {
					try {
						Log.i("ImageUrlLoader", "Loadding " + url);
						bitmap = BitmapFactory.decodeStream(new java.net.URL(
								url).openStream());
						if (bitmap == null) {
							Log.i("ImageUrlLoader", "网络图片不存在 " + url);
							// Returning here skips both caches, so a later call for the same URL
							// tries the network again.
							return;
						}
						mImageCache.put(url, new SoftReference<Bitmap>(bitmap));
                    	String path = FileUtility.getPicCachePath(mContext) + url.substring(url.lastIndexOf("/"), url.length());
                    	File file = new File(path);
                    	File folders = file.getParentFile();
                    	if (!folders.exists()) {
                    		folders.mkdirs();
                    	}
                    	file.createNewFile();
                    	BufferedOutputStream outStream;
                    	outStream = new BufferedOutputStream(new FileOutputStream(file));
                	    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                    	outStream.flush();
                    	outStream.close();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								button.setCompoundDrawablesWithIntrinsicBounds(null,
										bd, null, null);
							}
						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
    }

    public static void loadImage(final String url, final ImageLoaderCallback callback) {

        if (url == null) {
            return;
        }

        final Bitmap bitmap = loadImageFromCache(url);

        if (bitmap != null) {
            callback.imageLoadResult(url, bitmap);
        }

        // The download runs even after a cache hit, so the callback can fire twice. This path
        // neither caches nor saves the file, and it passes a null bitmap when decoding fails.
        pool.execute(new Runnable() {
            Bitmap bitmap = null;

            @Override
            public void run() {
                try {
                    bitmap = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoadResult(url, bitmap);
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 清除指定url对象在内存和缓存中的数据
     */
    public static void clearImageFromCache(String url) {
    	// 内存中清除
        if (mImageCache.containsKey(url)) {
        	// Only the memory entry is dropped; a Bitmap that is still in use elsewhere stays
        	// valid.
        	mImageCache.remove(url); 
        	Log.v(TAG, "缓存|内存|remove|" + url);
        }
        
        // 缓存中清除
        String path = FileUtility.getPicCachePath(mContext) + url.substring(url.lastIndexOf("/"), url.length());
    	File file = new File(path);
        if (file.exists()) {
        	file.delete(); 
        	Log.v(TAG, "缓存|文件|remove|" + url);
        }
    }

    /**
     * 从缓存中加载Bitmap对象
     */
    public static Bitmap loadImageFromCache(String url) {
        if (url == null) {
            return null;
        }

        Bitmap bitmap = null;

        // 需处理内存问题？
        if (mImageCache.containsKey(url)) {
        	SoftReference<Bitmap> softBitmap = mImageCache.get(url);
        	// Returns null if the collector has cleared the reference, and the entry is then
        	// removed so the lookup falls through to disk.
        	bitmap = softBitmap.get();
        	Log.v(TAG, "缓存|内存|success|" + url);
        	if (bitmap == null) {
        		mImageCache.remove(url); 
        		Log.v(TAG, "缓存|内存|null|" + url);
        	}
        }
        
        // 如果内存中不存在，则缓存中获取
        if (bitmap == null) {
        	String path = FileUtility.getPicCachePath(mContext) + url.substring(url.lastIndexOf("/"), url.length());
        	File file = new File(path);
        	if (file.exists()) {
        		// If the file cannot be decoded this yields null, and a soft reference to null is
        		// cached, which the next lookup removes through the null check above.
        		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        		// 缓存到内存中
        		mImageCache.put(url, new SoftReference<Bitmap>(bitmap));
        		Log.v(TAG, "缓存|文件|success|" + url);
        	}
        }
        
        // Null means neither cache had the image, and the callers then start a download.
        return bitmap;
    }
    
}
