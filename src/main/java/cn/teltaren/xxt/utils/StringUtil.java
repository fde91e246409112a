/*
 * Blank test in which trim() decides which characters count as whitespace.
 */
package cn.teltaren.xxt.utils;

/**
 * @Description: 字符串工具
 */
public class StringUtil {

	/**
	 * 为 null 或只有空白时返回 true
	 */
	public static boolean isNulOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
