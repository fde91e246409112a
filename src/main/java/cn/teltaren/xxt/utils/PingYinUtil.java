/*
 * Converts Chinese text to pinyin and sorts contacts by the first letter of their names.
 * getPingYin replaces each Han character with its first listed lowercase toneless reading.
 * converterToFirstSpell reduces a name to one uppercase initial or "#". PinyinComparator compares
 * contacts by that initial.
 */
package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.db.bean.Contact;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

	/***
	 * 汉字转换为小写无声调的汉语拼音，其他字符不变
	 * 
	 * @Title:  getPingYin 
	 * @param inputString
	 * @return String    返回类型 
	 */
	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// Readings are joined with no separator and other characters are kept, so "李a" gives
		// "lia". Because of WITH_V, ü is written as v.
		char[] input = inputString.trim().toCharArray();
		String output = "";

		try {
			for (int i = 0; i < input.length; i++) {
				if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
					output += temp[0];
				} else
					output += Character.toString(input[i]);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return output;
	}


	/**
	 * 汉字转换为汉语拼音首字母，英文字符不变，其他字符为#
	 * 
	 * @param chines
	 *            汉字
	 * @return 拼音
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char nameChar;
		char[] temp = chines.toCharArray();

		// An empty name leaves nameChar as 0, which falls to the "#" branch.
		if (temp.length == 0) {
			nameChar = 0;
		} else {
			nameChar = temp[0];
		}

		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		// Only the first character counts. A Han character gives the first letter of its first
		// reading, so "张" gives "Z". A Latin letter is kept and upper-cased on return, and
		// anything else gives "#".
		if (nameChar >= '\u4e00' && nameChar <= '\u9fbb') {
			try {
				pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar, defaultFormat)[0].charAt(0);

			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} else if ((nameChar >= 'A' && nameChar <= 'Z') || (nameChar >= 'a' && nameChar <= 'z')) {
			pinyinName += String.valueOf(nameChar);
		} else {
			pinyinName = "#";
		}
		return pinyinName.toUpperCase();
	}

	public static class PinyinComparator implements Comparator<Contact> {
		@Override
		public int compare(Contact o1, Contact o2) {
			/**
			 * 取联系人名称的拼音首字母
			 */
			char p1 = PingYinUtil.converterToFirstSpell(o1.getLinkManName()).toUpperCase().charAt(0);
			char p2 = PingYinUtil.converterToFirstSpell(o2.getLinkManName()).toUpperCase().charAt(0);

			// 由于A-Z 的Ascii码值连续，故可以大小比较
			if (p2 > 'Z' && p1 < 'Z' && p1 > 'A') {
				return -1;
			} else if (p1 > 'Z' && p2 < 'Z' && p2 > 'A') {
				return 1;
			}

			// Otherwise initials compare by character code, so "#" (below 'A') sorts ahead of
			// every letter.
			return ((Character) p1).compareTo((Character) p2);
		}
	}
}
