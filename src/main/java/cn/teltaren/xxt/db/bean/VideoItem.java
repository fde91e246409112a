/*
 * A read-only teaching-video summary. videoId and readCount are ints that read 0 when absent.
 * createTime stays a date string, so it must be parsed before any date arithmetic.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 教学视频
 */
public class VideoItem {

	// 视频id
	private int videoId;
	// 标题
	private String title;
	// 封面图片路径
	private String picPath;
	// 播放次数
	private int readCount;
	// 上传时间 yyyy-MM-dd
	private String createTime;

	public int getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getPicPath() {
		return picPath;
	}

	public int getReadCount() {
		return readCount;
	}

	public String getCreateTime() {
		return createTime;
	}
}
