/*
 * Keeps one process-wide static post id, shared by all code that reads or writes it.
 */
package cn.teltaren.xxt.net.service.homeschoolcircle;

/**
 * 家校圈未读数：记录已看到的最新动态id
 */
public class QTWeiboUnreadService {

	public static int weiboId;

}
