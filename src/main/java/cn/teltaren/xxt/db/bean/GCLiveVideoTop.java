/*
 * One session of a live course, with its order, name, state code and start time string. Both
 * GCLiveVideoItem and LiveVideoDetail use this type.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 直播课程中的一节
 */
public class GCLiveVideoTop {

	// 序号
	private int order;
	// 名称
	private String name;
	// 状态: 0 即将热播, 2 正在直播, 3 直播结束
	private int state;
	// 开始时间 yyyy-MM-dd HH:mm
	private String start_time;

	public int getOrder() {
		return order;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public String getStart_time() {
		return start_time;
	}
}
