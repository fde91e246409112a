/*
 * Converts full-width characters to their ASCII forms.
 */
package cn.teltaren.xxt.utils;

/**
 * @Description: 字符串处理
 */
public class StringHelper {

	/**
	 * 全角转半角
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width U+FF01–U+FF5E sit 65248 above ASCII 0x21–0x7E, e.g. U+FF21 becomes A.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
