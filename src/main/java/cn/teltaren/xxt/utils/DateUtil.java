/*
 * Small date helpers: a millisecond timestamp string, a weekday shift on a Calendar, and a
 * relative display time delegated to TimeUtil.
 */
package cn.teltaren.xxt.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 日期工具
 */
public class DateUtil {

	/**
	 * 当前时间，如 20140308153020123，用作文件名
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * 把 calendar 从星期 currentDay 移到星期 queryDay（1 为周一）
	 */
	public static Calendar computeDate(Calendar calendar, int currentDay, int queryDay) {
		// Mutates and returns the same calendar; e.g. currentDay 5 and queryDay 1 add -4 days.
		calendar.add(Calendar.DAY_OF_MONTH, queryDay - currentDay);
		return calendar;
	}

	/**
	 * 会话列表的时间：刚刚、N分钟前、今天/昨天/前天 HH:mm，解析不了时原样返回
	 */
	public static String getDynamicFormateDate(String dateTime) {
		try {
			return TimeUtil.distanceBeforeNow(dateTime, TimeUtil.TIME_STYLE_DATE_TIME_1);
		} catch (Exception e) {
			return dateTime;
		}
	}
}
