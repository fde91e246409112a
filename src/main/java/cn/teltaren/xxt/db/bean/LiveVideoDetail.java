/*
 * Detail of one live course: its name, image, link and lecturer, the current session in top, and
 * all sessions in items. Only items has a setter, so the session list can be replaced after
 * loading while the other fields stay as received.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 直播课程详情
 */
public class LiveVideoDetail {

	// 名称
	private String name;
	// 图片路径
	private String image;
	// PC 端学习地址
	private String link;
	// 讲师
	private Lector lector;
	// 置顶(当前)一节
	private GCLiveVideoTop top;
	// 各节
	private List<GCLiveVideoTop> items;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public Lector getLector() {
		return lector;
	}

	public GCLiveVideoTop getTop() {
		return top;
	}

	public List<GCLiveVideoTop> getItems() {
		return items;
	}

	public void setItems(List<GCLiveVideoTop> items) {
		this.items = items;
	}
}
