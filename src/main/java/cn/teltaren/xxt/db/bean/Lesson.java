/*
 * A read-only lesson entry whose video_count is an int that reads 0 when absent.
 * GCLessonItemsResponse returns a list of these.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 课程(科目下的章节)
 */
public class Lesson {

	// 课程id
	private int uid;
	// 课程名称
	private String name;
	// 关键字
	private String keyword;
	// 课件(视频)数
	private int video_count;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getVideo_count() {
		return video_count;
	}
}
