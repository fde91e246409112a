/*
 * Keeps a fixed set of cache directories under an "xxtCache" folder on external storage, and
 * deletes or copies files in them. The path fields are built when the class loads. Each getter
 * runs mkdirs before returning its path, so callers get a directory that exists when creation
 * succeeds. The delete helpers ignore the results of File.delete. copyFile streams one file to
 * another path, creating the target's parent folders.
 */
package cn.teltaren.xxt.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**

* @Description: 存储工具类

 */
public class StoreUtil {

	/**
	 * Must stay declared before the other paths. Their initializers call getSDCardPath, which
	 * reads defaultDir, so loading the class also creates the xxtCache folder.
	 */
	private static String defaultDir = Environment.getExternalStorageDirectory().toString() + "/xxtCache";

	private static String imageCachePath = getSDCardPath() + "/imageCache";
	
	private static String publicCachePath = getSDCardPath() + "/cache";
	
	private static String addressZipCachePath = getSDCardPath()+"/addressZipCache";
	
	/**
	 * bigPhotoCachePath and smallPhotoCachePath nest under this folder, so mkdirs in their getters
	 * also creates it and imageCache.
	 */
	private static String ablumCachePath = getSDCardPath() + "/imageCache/ablum";
	
	private static String bigPhotoCachePath = ablumCachePath + "/bigPhotoCache";
	
	private static String smallPhotoCachePath = ablumCachePath + "/smallPhotoCache";

	/**
	 * 
	 * 判断是否存在SDCard
	 * 
	 * @return boolean
	 */
	public static final boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts; read-only media return false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 对外提供SD卡路径 如果默认路径不存在则创建
	 * 
	 * @Title: getSDCardPath
	 * @return
	 */
	public static final String getSDCardPath() {

		File destDir = new File(defaultDir);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return defaultDir;
	}

	public static final String getImageCachePath() {

		File destDir = new File(imageCachePath);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return imageCachePath;
	}
	
	public static final String getBigPhotoCachePath() {

		File destDir = new File(bigPhotoCachePath);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return bigPhotoCachePath;
	}
	
	public static final String getSmallPhotoCachePath() {

		File destDir = new File(smallPhotoCachePath);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return smallPhotoCachePath;
	}
	
	public static final String getAddressZipCachePath() {

		File destDir = new File(addressZipCachePath);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return addressZipCachePath;
	}
	
	
	public static final String getPublicCachePath() {

		File destDir = new File(publicCachePath);

		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return publicCachePath;
	}

	/**
	 * 
	* @Title: deleteDir 
	* @param filepath  要删除的目录路径
	* @throws IOException
	* void    返回类型 
	 */
	public static void deleteDir(String filepath) throws IOException {

		File f = new File(filepath);// 定义文件路径
		// A missing path or a plain file is left untouched.
		if (f.exists() && f.isDirectory()) {// 判断是否为已存在的目录
			if (f.listFiles().length == 0) {// 若目录下没有文件则直接删除
				f.delete();
			} else {// 若有则把文件放进数组，并判断是否有下级目录
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						// A subfolder is emptied and removed by the recursive call, so the delete
						// below has nothing left to do for it. Plain files are removed by that
						// delete.
						deleteDir(delFile[j].getAbsolutePath());// 递归调用并取得子目录路径
					}
					delFile[j].delete();// 删除文件
				}
				f.delete();//删除自身目录
			}
		}
	}

	/**
	 * 
	* @Title: deleteFile 
	* @param filePath
	* void    返回类型 
	 */
	public static void deleteFile(String filePath) {
		if (filePath != null && !"".equals(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	/***
	 * 删除指定目录下指定文件后缀名的文件
	 * 
	 * @Title: deleteFileBySuffix
	 * @param dirPath
	 *            目录路径
	 * @param suffix
	 *            文件后缀名
	 */
	public static void deleteFileBySuffix(String dirPath, String suffix) {
		File f = new File(dirPath);// 定义文件路径
		if (f.exists() && f.isDirectory()) {// 判断是否为已存在的目录
			// Only direct children are checked, and names are matched with endsWith. A suffix of
			// ".jpg" removes "a.jpg" but not files inside subfolders.
			if (f.listFiles().length != 0) {
				// 若有则把文件放进数组
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {

					try {

						if (delFile[j].getName().endsWith(suffix)) {
							delFile[j].delete();
						}

					} catch (Exception e) {
						Log.e("deleteFileBySuffix", "删除文件失败 suffix=  " + suffix);
						e.printStackTrace();
					}

				}
			}

		}
	}

	/**
	 * 删除目录下指定文件名的文件
	 * 
	 * @param dirPath
	 * @param fileName
	 */
	public static void deleteFileByName(String dirPath, String fileName) {
		File f = new File(dirPath);// 定义文件路径
		if (f.exists() && f.isDirectory()) {// 判断是否为已存在的目录
			if (f.listFiles().length != 0) {
				// 若有则把文件放进数组
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {

					try {

						// The whole name must match exactly, including case, and only the top
						// level of dirPath is searched.
						if (delFile[j].getName().equals(fileName)) {
							delFile[j].delete();
						}

					} catch (Exception e) {
						Log.e("deleteFileBySuffix", "删除缓存图片失败 fileName=  " + fileName);
						e.printStackTrace();
					}

				}
			}

		}
	}

	/***
	 * 
	 * @Title: copyFile
	 * @param savePath
	 *            保存目录路径 含文件名
	 * @param sourcePath
	 *            原文件路径 含文件名
	 * @throws IOException
	 *             void 返回类型
	 */
	public static void copyFile(String sourcePath, String savePath) throws IOException {

		// A null or empty source fails early. A missing source file fails in the FileInputStream
		// constructor with the same exception type.
		if (sourcePath == null || "".equals(sourcePath)) {
			throw new FileNotFoundException("原来目录不存在");
		}

		// 建立一个文件读取流负责读取原文件
		FileInputStream fis = new FileInputStream(new File(sourcePath));
		File file = new File(savePath);
		File parent = file.getParentFile();
		// 判断目录是否存在如果不存在就创建
		if (null != parent && !parent.exists()) {
			parent.mkdirs();
		}
		// 建立一个文件写入流负责往文件中写入数据
		FileOutputStream fos = new FileOutputStream(file);

		// 新建byte缓冲区

		byte[] b = new byte[1024];
		int len;
		// Copies in 1 KB chunks. An existing file at savePath is truncated and overwritten,
		// because FileOutputStream opens it without append.
		while ((len = fis.read(b)) != -1) {
			fos.write(b, 0, len);
		}
		fos.close();
		fis.close();
	}

}
