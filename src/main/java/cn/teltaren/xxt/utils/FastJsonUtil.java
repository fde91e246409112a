/*
 * Converts between JSON text and objects, creating a new default Gson instance on each call.
 */
package cn.teltaren.xxt.utils;

import com.google.gson.Gson;

/**
 * @Description: JSON 与对象互转
 */
public class FastJsonUtil {

	public static <T> T parseObject(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	public static String toJSONString(Object object) {
		return new Gson().toJson(object);
	}
}
