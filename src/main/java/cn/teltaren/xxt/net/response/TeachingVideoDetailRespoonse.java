/*
 * A teaching-video detail reply with title, cover path, play count, the playable address in
 * webSite, and the list of ratings. readCount is an int and reads 0 when absent.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Comment;

import java.util.List;

/**
 *	教学视频详情返回值
 */
public class TeachingVideoDetailRespoonse extends BaseResponse {

	// 标题
	private String title;
	// 封面图片路径
	private String picPath;
	// 播放次数
	private int readCount;
	// 视频地址
	private String webSite;
	// 评价
	private List<Comment> commentItems;

	public String getTitle() {
		return title;
	}

	public String getPicPath() {
		return picPath;
	}

	public int getReadCount() {
		return readCount;
	}

	public String getWebSite() {
		return webSite;
	}

	public List<Comment> getCommentItems() {
		return commentItems;
	}
}
