/*
 * Formats and parses dates, and builds relative Chinese labels such as "3分钟前" for past times. The
 * two format methods share one lazily created SimpleDateFormat and switch its pattern on every
 * call, while formatFrom builds its own parser each time. distanceBeforeNow parses a string or
 * takes a Calendar and measures it against now through distanceTime. It throws
 * TimeBiggerThanNowException when the time lies in the future.
 */
package cn.teltaren.xxt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**

* @Description: 时间格式化工具类

 */
public class TimeUtil {
	/**
	 * 常用的时间格式,提供常用的时间格式参数
	 */
	public static final String TIME_STYLE_DATE_TIME_1 = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_STYLE_DATE_TIME_2 = "yyyy-MM-dd HH:mm";
	public static final String TIME_STYLE_DATE_TIME_3 = "HH:mm:ss";
	public static final String TIME_STYLE_DATE_TIME_4 = "HH:mm";
	public static final String TIME_STYLE_DATE_TIME_5 = "yyyy-MM-dd";
	public static final String TIME_STYLE_DATE_TIME_6 = "MM-dd HH:mm";
	

	/**
	 * 共用的格式化对象,只在同步方法中使用
	 */
	private static SimpleDateFormat mSimpleDateFormat;
	
	//防止多线程安全问题
	private synchronized static SimpleDateFormat getDataFormatter(){
		if(TimeUtil.mSimpleDateFormat == null){
			TimeUtil.mSimpleDateFormat = new SimpleDateFormat();
		}
		return TimeUtil.mSimpleDateFormat;
	}
	
	
	/**
	 * 获取格式化的当前时间(当前环境时间)
	 * 
	 * 
	 * @Title: getNow 
	 * @param style
	 * @return String
	 */
	public static String getNow(String style) {
		// getTime yields the current instant, so the locale does not change the formatted result.
		return format(Calendar.getInstance(Locale.CHINA).getTime(), style);
	}

	/**
	 * 格式化时间(该方法可以外部调用，提供绝大多数的时间格式化方式)
	 * 
	 * 
	 * @Title: format
	 * @param date
	 * @param style
	 * @return String
	 */
	public synchronized static String format(Date date, String style) {
		// applyPattern changes the shared formatter, so it and the format call must stay inside
		// this synchronized method. getDataFormatter locks the same class monitor.
		SimpleDateFormat simpleDateFormat = TimeUtil.getDataFormatter();
		simpleDateFormat.applyPattern(style);
		return simpleDateFormat.format(date);
	}
	
	/**
	 * 格式化时间(该方法可以外部调用，提供绝大多数的时间格式化方式)
	 * 
	 * 
	 * @Title: format
	 * @param date
	 * @param style
	 * @return String
	 */
	public synchronized static String format(Calendar date, String style) {
		SimpleDateFormat simpleDateFormat = TimeUtil.getDataFormatter();
		simpleDateFormat.applyPattern(style);
		return simpleDateFormat.format(date.getTime());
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
		// A new formatter on each call keeps parsing away from the shared one. Text that does not
		// fit style throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		Calendar time = Calendar.getInstance();
		time.setTime(sdf.parse(dateTime)); //按照sdf格式转换
		return time;
	}
	

	/**
	 * 距今时间的描述(未来时间抛出异常)
	 * 
	 * 
	 * @Title: distanceBeforeNow 
	 * @param date
	 * @param style
	 * @return String
	 * @throws java.text.ParseException
	 * @throws TimeBiggerThanNowException
	 */
	public static String distanceBeforeNow(String date,String style) throws ParseException,TimeBiggerThanNowException{
		return TimeUtil.distanceBeforeNow(TimeUtil.formatFrom(date, style));
	}
	
	/**
	 * 距今时间的描述
	 * 
	 * 
	 * @Title: distanceBeforeNow 
	 * @param date
	 * @return String
	 * @throws TimeBiggerThanNowException
	 */
	public static String distanceBeforeNow(Calendar date) throws TimeBiggerThanNowException{
		Calendar now = Calendar.getInstance();
		return TimeUtil.distanceTime(date, now);
	}
	
	/**
	 * 获取两个时间相差的描述(before晚于after时抛出异常)
	 * 
	 * 
	 * @Title: distanceTime 
	 * @param before
	 * @param after
	 * @return String
	 * @throws TimeBiggerThanNowException
	 */
	public static String distanceTime(Calendar before,Calendar after) throws TimeBiggerThanNowException{
		//当前时间减去目标时间
		String s = "";
		// Counts whole seconds, and each later step divides and drops the remainder. So 150 s
		// gives "2分钟前" and 7500 s gives "2小时前".
		long seconeDiffer = (after.getTimeInMillis() -before.getTimeInMillis()) / 1000;
		if(seconeDiffer<0){
			throw new TimeBiggerThanNowException("时间超前了-"+seconeDiffer+"秒");
		}
		if(seconeDiffer < 60){
			s = "刚刚";
		}else if(seconeDiffer < 60*60){
			s = String.valueOf(seconeDiffer/60).concat("分钟前");
		}else if(seconeDiffer < 60*60*4){
			s = String.valueOf(seconeDiffer/(60*60)).concat("小时前");
		}else{
			// Beyond four hours the label depends on calendar fields, not elapsed time. In the
			// same year, zero, one or two days apart give 今天, 昨天 or 前天 plus HH:mm, and more days
			// give MM-dd HH:mm. A different year gives only yyyy-MM-dd, even when the two times
			// straddle a single New Year midnight.
			int yearDiffer = after.get(Calendar.YEAR) - before.get(Calendar.YEAR);
			if(yearDiffer == 0){
				//在相同一年，如果在前天内就显示
				int dayDiffer = after.get(Calendar.DAY_OF_YEAR)-before.get(Calendar.DAY_OF_YEAR);
				if(dayDiffer == 0){
					s = "今天 ".concat(TimeUtil.format(before, TimeUtil.TIME_STYLE_DATE_TIME_4));
				}else if(1 == dayDiffer){
					s = "昨天 ".concat(TimeUtil.format(before, TimeUtil.TIME_STYLE_DATE_TIME_4));
				}else if(2 == dayDiffer){
					s = "前天 ".concat(TimeUtil.format(before, TimeUtil.TIME_STYLE_DATE_TIME_4));
				}else{
					//更早的显示月日和时间
					s = TimeUtil.format(before,TimeUtil.TIME_STYLE_DATE_TIME_6);
				}
			}else{
				//不在一年的只显示日期
				s = TimeUtil.format(before,TimeUtil.TIME_STYLE_DATE_TIME_5);
			}
		}
		return s;
	}

	/**
	 * 时间晚于当前时间的异常
	 * 
	 * 
	 */
	public static class TimeBiggerThanNowException extends Exception{

		private static final long serialVersionUID = 1428029368082129392L;

		public TimeBiggerThanNowException() {
			super();
		}

		public TimeBiggerThanNowException(String detailMessage,
				Throwable throwable) {
			super(detailMessage, throwable);
		}

		public TimeBiggerThanNowException(String detailMessage) {
			super(detailMessage);
		}

		public TimeBiggerThanNowException(Throwable throwable) {
			super(throwable);
		}
		
	}
	
}
