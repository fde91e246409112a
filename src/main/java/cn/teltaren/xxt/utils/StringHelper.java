package cn.teltaren.xxt.utils;

/**
 * @Description: 字符串处理
 */
public class StringHelper {

	/**
	 * 半角转全角，使中英文混排的文字排版整齐
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
