package cn.teltaren.xxt.utils;

import java.math.BigDecimal;

/**
 * Lenient converters: the int, float and double getters fall back to a default on null or
 * unparsable input, but the Long and Double(Object, int) getters do not.
 */
public class NumberUtil {
	/***
	 * 
	 * @Title:  getInt 
	 * @return  转换失败时返回0
	 */
	public static int getInt(Object t){
		int i = 0;
		try {
			// A null argument gives a null string, which parseInt rejects, so the result is 0. So
			// is "1.5" or "12a", because only whole integer text parses.
			i = Integer.parseInt(getString(t));
		} catch (Exception e) {
		}
		return i;
	}
	/**
	 * 
	 * @Title:  getInt 
	 * @return  转换失败时返回默认值
	 */
	public static int getInt(Object t,int d){
		int i = d;
		try {
			// Same as above, but null or unparsable input returns d instead of 0.
			i = Integer.parseInt(getString(t));
		} catch (Exception e) {
		}
		return i;
	}
	/**
	 * 
	 * @Title:  getFloat 
	 * @return  转换失败时返回0.00f
	 */
	public static float getFloat(Object t){
		float i = 0.00f;
		try {
			i = Float.parseFloat(getString(t));
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * 
	 * @Title:  getDouble 
	 * @return  转换失败时返回0.00d
	 */
	public static double getDouble(Object t){
		double i = 0.00d;
		try {
			i = Double.parseDouble(getString(t));
		} catch (Exception e) {
		}
		return i;
	}
	
	/***
	 * 
	 * @Title:  getDouble 
	 * @param t
	 * @return Double
	 */
	public static Double getDouble(Long t){
		// t must not be null, because toString is called on it directly.
		Double temp = Double.parseDouble(t.toString());
		return temp;
	}
	
	/***
	 * 
	 * @Title:  getDouble 
	 * @param d
	 * @return Double
	 */
	public static Double getDouble(Double d){
		return d == null?new Double(0):d;
	}
	
	/***
	 * 
	 * @Title:  getDouble 
	 * @param d
	 * @return Double
	 */
	public static Double getDouble(Object d,int defaultValue){
		// Only null takes the default. Non-numeric text throws NumberFormatException to the
		// caller.
		return d == null?new Double(defaultValue):new Double(d.toString());
	}
	
	/***
	 * 
	 * @Title:  getLong 
	 * @param d
	 * @return Long
	 */
	public static Long getLong(Object d){
		
		return d == null?new Long(0):new Long(d.toString());
	}
	
	/***
	 * 
	 * @Title:  getLong 
	 * @param d
	 * @return Long
	 */
	public static Long getLong(Object d,int defaultValue){
		
		// Only null takes the default. Text like "3.5" throws NumberFormatException.
		return d == null?new Long(defaultValue):new Long(d.toString());
	}
	
	/***
	 * 
	 * @Title:  getString 
	 * @return 参数为null时返回null
	 */
	public static String getString(Object obj){
		return obj == null?null:String.valueOf(obj);
	}
	
	/**
	 * 
	* @Title: getRound 
	* @param f
	* @param lenght 保留的小数点的位数
	* @return
	* float    返回类型 
	 */
	public static float getRound(float f ,int lenght){
		// temp becomes 10^lenght. For f=3.14159 and lenght=2, temp=100, round(314.159)=314, and
		// the result is 3.14. A negative lenght leaves temp at 1, so f rounds to a whole number.
		float temp = 1f;
		for (int i = 0; i < lenght; i++) {
			temp = temp * 10f;
		}
		return (float)Math.round(f * temp) / temp;
	}
	
	
	/**
	 * 
	* @Title: getRound2 
	* @param f
	* @param length 保留的小数点的位数
	* @return
	* String    返回类型 
	 */
	public static String getRound2(float f ,int length){
		if(length<0){
			return "";
		}
		float round = getRound(f, length);
		// Exponent notation is written out as plain digits first. Whole values written out that
		// way, and NaN and Infinity, hold no dot and reach the subs.length<2 branch.
		String temp = (Float.isNaN(round) || Float.isInfinite(round)) ? round+"" : new BigDecimal(round+"").toPlainString();
		String[] subs = temp.split("\\.");
		// With length 0 only the integer part is kept, so "3.0" becomes "3".
		if(length==0){
			temp = subs[0];
		}else{
			if(subs.length<2){
				StringBuffer sb = new StringBuffer();
				sb.append(temp).append(".");
				for(int i=0;i<length;i++){
					sb.append("0");
				}
				temp = sb.toString();
			}else if(subs[1].length()!=length)
			{
				if(subs[1].length()>length){
					// The float can print more digits than were rounded to, so the extra digits
					// are cut off here.
					temp = subs[0]+"."+subs[1].substring(0, length);
				}else
				{
					// This pads short fractions with zeros: 2.5 with length 2 prints "2.5" and
					// becomes "2.50".
					StringBuffer sb = new StringBuffer();
					sb.append(temp);
					for(int i=0;i<length-subs[1].length();i++){
						sb.append("0");
					}
					temp = sb.toString();
				}
			}
		}
		
		return temp;
	}
}
