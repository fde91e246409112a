/*
 * One entry in a live-course list: its id, name, cover image path, and the current session as a
 * GCLiveVideoTop. top is null unless a value was filled in.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 直播课程列表项
 */
public class GCLiveVideoItem {

	// 直播课程id
	private int uid;
	// 名称
	private String name;
	// 图片路径
	private String image;
	// 置顶(当前)一节
	private GCLiveVideoTop top;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public GCLiveVideoTop getTop() {
		return top;
	}
}
