/*
 * Read-only detail of one lesson: name, intro, video count and a list of MicroVideo entries.
 * video_count is a separate field and is not computed from the size of the list.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 课程详情，带各视频的观看权限
 */
public class LessonDetail {

	// 课程名称
	private String name;
	// 课程简介
	private String intro;
	// 课件(视频)数
	private int video_count;
	// 视频列表
	private List<MicroVideo> videos;

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public int getVideo_count() {
		return video_count;
	}

	public List<MicroVideo> getVideos() {
		return videos;
	}
}
