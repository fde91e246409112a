/*
 * Resolves the app's cache, picture and audio directories, using external storage when it is
 * mounted and the internal files directory otherwise; it also extracts file names and copies
 * files. The path methods return strings that end in a separator, so callers append a file name
 * directly. The File methods return the directory itself.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtility {
	
	private static final String CACHE_FILE = "Cache";
	private static final String PICTURE_CACHE_FILE = "Pictures";//当没有SD卡时图片应用的缓存路径
	private static final String AUDIO_CACHE_FILE = "Podcasts";//当没有SD卡时语音应用的缓存路径
	
	
	public static boolean isSDCardExist(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getSDPath() throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		return dir.getCanonicalPath();
	}
	
	public static String getCachePath(Context context){
		String path = "";
		if(isSDCardExist()){
			path = context.getExternalCacheDir() + File.separator;
		}else{
			path = context.getFilesDir() + File.separator;
		}
		return path;
	}
	
	public static File getCacheFile(Context context){
		File file;
		if(isSDCardExist()){
			file = context.getExternalCacheDir();
		}else{
			file = context.getFilesDir();
		}
		return file;
	}
	
	public static String getPicCachePath(Context context){
		String picPath = "";
		if(isSDCardExist()){
			// Only the external picture directory is created here; the internal fallback path is
			// returned without being created.
			picPath = Environment.getExternalStorageDirectory() + File.separator + "xxtCache";
			File file = new File(picPath);
			if(!file.exists()){
				file.mkdirs();
			}
			picPath += File.separator;
		}else{
			picPath = context.getFilesDir() + File.separator + PICTURE_CACHE_FILE + File.separator;
		}
		return picPath;
	}
	
	public static String getAudioCachePath(Context context){
		String audioPath = "";
		if(isSDCardExist()){
			// Must name the same directory as getAudioCacheFile, because recordings are created
			// through the File form and later opened through this path plus the file name.
			audioPath = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + File.separator;
		}else{
			audioPath = context.getFilesDir() + File.separator + AUDIO_CACHE_FILE + File.separator;
		}
		return audioPath;
	}
	
	public static File getAudioCacheFile(Context context){
		File audioFile;
		if(isSDCardExist()){
			audioFile = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
		}else{
			audioFile = new File(context.getFilesDir() + File.separator + AUDIO_CACHE_FILE);
		}
		return audioFile;
	}
	
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		// With no separator, lastIndexOf gives -1 and the whole string is returned; for a/b/c.jpg
		// the result is c.jpg.
		int lastSlashIndex = url.lastIndexOf(File.separator);
		String fileName = url.substring(lastSlashIndex + 1);
		return fileName;
	}
	
	/**
	 * Returns false without copying when the source is missing, is not a regular file, or is
	 * unreadable; missing parent directories of the target are created.
	 */
	public static boolean copyFile(File fromfile, File tofile, Boolean rewrite) {
		if (!fromfile.exists()) { 
			return false; 
		} 

		if (!fromfile.isFile()) { 
			return false; 
		} 

		if (!fromfile.canRead()) { 
			return false; 
		} 

		if (!tofile.getParentFile().exists()) { 
			tofile.getParentFile().mkdirs(); 
		} 

		if (tofile.exists() && rewrite) { 
			tofile.delete(); 
		} 
		try {

			FileInputStream fosfrom = new FileInputStream(fromfile); 
			FileOutputStream fosto = new FileOutputStream(tofile); 

			byte bt[] = new byte[1024]; 
			int c; 
			// Copies in 1024-byte chunks until read returns -1; any exception during the copy
			// yields false.
			while ((c = fosfrom.read(bt)) > 0) { 
				fosto.write(bt, 0, c); //将内容写到新文件当中
			} 
			fosfrom.close(); 
			fosto.close(); 
			return true;
		} catch (Exception ex) {
			return false;
		} 
	}
	
}
