/*
 * Turns message text into a styled Spanned. pattenEmotion rewrites each known bracketed emotion
 * tag into an HTML img tag whose src is a drawable resource id, and turns "◆" into a line break.
 * htmlFormat then hands the result to Html.fromHtml with an image getter that loads those ids from
 * the app's resources. The getter is built on the first call only and kept in a static field, so
 * later calls reuse it with the Context passed that first time.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**

* @Description: 字符串模式匹配工具类

 */
public class PattenUtil {
	
	// 表情的正则表达式的模式
	public static final Pattern emotionPattern = Pattern.compile("\\[(\\S+?)\\]");
	private static Html.ImageGetter mImageGetter;
	/**
	 * 将textview 中的表情文字进行解析 解析成图文混拍样式
	 * 
	 * @param txt_content
	 * @return
	 */
	private static String pattenEmotion(String txt_content) {
		String tmpContent = txt_content; 
		if (tmpContent.contains("◆")) { 
			tmpContent = tmpContent.replace("◆", "<br>");
		}
 
		// The matcher scans the original text while replacements go into tmpContent. replace swaps
		// every copy of a tag, so a tag that occurs twice is fully replaced on its first hit.
		Matcher matcher = emotionPattern.matcher(txt_content);
 
		while (matcher.find()) { 
			String emotion="";
			HashMap<String, Integer> phizMap = EmotionUtil.sEmotionToDrawableMap;
			
			String str = matcher.group();
			if (phizMap.containsKey(str)) {
				emotion="<img src='"+ phizMap.get(str) + "' />";
				tmpContent = tmpContent.replace(str, emotion);  
			}
		}
		return tmpContent;
	}
	
	
	/**
	 * html格式化
	 * 
	 * @param source
	 * @return 格式化后的文本
	 */
	public static Spanned htmlFormat(String source,Context context) {
		Spanned htmlFormat = Html.fromHtml(pattenEmotion(source),getImageGetter(context), null);
		return htmlFormat;
	}
	
	
	private static Html.ImageGetter getImageGetter(final Context context){
		if (mImageGetter == null) {
			mImageGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					int resID;
					Drawable drawable;
					try {
						// A src that is not an integer, or names no resource, yields null and no
						// image is drawn.
						resID = Integer.valueOf(source);
						drawable = context.getResources().getDrawable(resID);
					} catch (NumberFormatException e) {
						return null;
					} catch (Resources.NotFoundException e) {
						return null;
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				}
			};
		}
		return mImageGetter;
	}
	
}
