/*
 * A read-only group for the teaching-video home page: a subject id, name and icon path, plus the
 * VideoItem list shown under it.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 教学视频首页的一个科目(或教研)及其视频
 */
public class SubItem {

	// 科目id
	private int subjectId;
	// 科目名称
	private String subjectName;
	// 科目图标路径
	private String subjectPic;
	// 该科目的视频
	private List<VideoItem> videoItems;

	public int getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getSubjectPic() {
		return subjectPic;
	}

	public List<VideoItem> getVideoItems() {
		return videoItems;
	}
}
