/*
 * Maps bracketed emotion tags to drawable resource ids in two static maps, one for the plain
 * drawables and one for the _s drawables. Both are filled once by the static initializer when the
 * class loads. LinkedHashMap keeps insertion order, so iterating a map yields the tags in the
 * order they were loaded. The second map holds one tag that the first lacks.
 */
package cn.teltaren.xxt.utils;

import cn.ixmera.xxt.fujian.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class EmotionUtil  {

	public static final HashMap<String, Integer> emotionToDrawableMap = new LinkedHashMap<String, Integer>();
	public static final HashMap<String, Integer> sEmotionToDrawableMap = new LinkedHashMap<String, Integer>();

	/**
	 * The tag must be present in the map; a missing tag gives null, and unboxing that to int
	 * throws NullPointerException.
	 */
	public static int getResidFromEmontion(String emotion) {
		return emotionToDrawableMap.get(emotion);
	}

	public static int getResidFromSEmontion(String emotion) {
		return sEmotionToDrawableMap.get(emotion);
	}
	
	private static void loadEmotionEntry(String emotion, int resId) {
		// An existing tag keeps its first resource id, and later duplicates are ignored.
		if (!emotionToDrawableMap.containsKey(emotion)) {
			emotionToDrawableMap.put(emotion, Integer.valueOf(resId));
		}
	} 
	private static void loadSEmotionEntry(String emotion, int resId) {
		if (!sEmotionToDrawableMap.containsKey(emotion)) {
			sEmotionToDrawableMap.put(emotion, Integer.valueOf(resId));
		}
	}
	static {
		loadEmotionEntry("[大笑]", R.drawable.daxiao);
		loadEmotionEntry("[偷笑]", R.drawable.touxiao);
		loadEmotionEntry("[生病]", R.drawable.shengbing);
		loadEmotionEntry("[烦恼]", R.drawable.fannao);

		loadEmotionEntry("[惊讶]", R.drawable.jingya);
		loadEmotionEntry("[思考]", R.drawable.sikao);
		loadEmotionEntry("[愉快]", R.drawable.yukuai);
		loadEmotionEntry("[装酷]", R.drawable.zhuangku);

		loadEmotionEntry("[悲伤]", R.drawable.beishang);

		loadSEmotionEntry("[大笑]", R.drawable.daxiao_s);
		loadSEmotionEntry("[偷笑]", R.drawable.touxiao_s);
		loadSEmotionEntry("[生病]", R.drawable.shengbing_s);
		loadSEmotionEntry("[烦恼]", R.drawable.fannao_s);

		loadSEmotionEntry("[惊讶]", R.drawable.jingya_s);
		loadSEmotionEntry("[思考]", R.drawable.sikao_s);
		loadSEmotionEntry("[愉快]", R.drawable.yukuai_s);
		loadSEmotionEntry("[装酷]", R.drawable.zhuangku_s);

		loadSEmotionEntry("[悲伤]", R.drawable.beishang_s);

		loadSEmotionEntry("[星星]", R.drawable.star1);
		
	}
	
}
