/*
 * A read-only hot-activity entry with id, title, text, creation time and page URL. id is a long
 * and reads 0 when missing.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 热门活动
 */
public class HotActivities {

	private long id;
	private String title;
	private String content;
	private String createTime;
	private String htmlUrl;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	/*
	 * 活动页面地址
	 */
	public String getHtmlUrl() {
		return htmlUrl;
	}

}
