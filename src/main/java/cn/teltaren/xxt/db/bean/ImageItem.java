/*
 * A read-only pair of image paths; WeiboItem holds a list of these.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 家校圈动态的图片：原图与缩略图地址
 */
public class ImageItem {

	private String original;
	private String thumb;

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}

}
