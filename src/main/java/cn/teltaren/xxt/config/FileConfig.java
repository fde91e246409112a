/*
 * SharedPreferences file names, held in static fields that are not final.
 */
package cn.teltaren.xxt.config;

public class FileConfig {

	/**
	 * 应用设置文件名
	 */
	public static String SHAREDPREFERENCES_FILE_NAME = "XXT_SETTING";
	
	/**
	 * 成长班级信息存储
	 */
	public static String GROWTH_CLASS_USER_INFO_NAME = "GROWTH_CLASS_USER";
}
