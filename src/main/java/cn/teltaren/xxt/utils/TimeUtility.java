/*
 * Formats the current time or a Date, and parses strings into a Calendar. A new SimpleDateFormat
 * is made on every call, so no formatter is shared between threads. The style constants hold the
 * same patterns as TimeUtil's, but from 3 on they use different numbers: HH:mm is
 * TIME_STYLE_DATE_TIME_3 here and _4 there.
 */
package cn.teltaren.xxt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**

* @Description: 与时间变换有关的工具类

 */
public class TimeUtility {
	/**
	 * 常用的时间格式,提供常用的时间格式参数
	 */
	public static final String TIME_STYLE_DATE_TIME_1 = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_STYLE_DATE_TIME_2 = "yyyy-MM-dd HH:mm";
	public static final String TIME_STYLE_DATE_TIME_3 = "HH:mm";
	public static final String TIME_STYLE_DATE_TIME_4 = "yyyy-MM-dd";
	
	/**
	 * 获取格式化的当前时间(当前环境时间)
	 * 
	 * 
	 * @Title: getNow 
	 * @param style
	 * @return String
	 */
	public static String getNow(String style){
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		return sdf.format(Calendar.getInstance(Locale.CHINA).getTime());
	}
	
	
	
	public static String format(Date date,String style){
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		return sdf.format(date);
	}
	
	/**
	 * 按照一定的时间格式转化出时间
	 * 
	 * 
	 * @Title: formatFrom 
	 * @param dateTime
	 * @param style
	 * @return Calendar
	 * @throws java.text.ParseException
	 */
	public static Calendar formatFrom(String dateTime,String style) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		Calendar time = Calendar.getInstance();
		// Parsed in the default time zone; unparseable text throws ParseException.
		time.setTime(sdf.parse(dateTime)); //按照sdf格式转换
		return time;
	}
	
}
