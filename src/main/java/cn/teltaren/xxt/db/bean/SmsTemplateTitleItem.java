/*
 * An SMS template category with id, name, type and time. dateTime has no setter and is only read.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 短信模板分类
 */
public class SmsTemplateTitleItem {

	private Integer titleId;
	private String titleName;
	/**
	 * 分类类型，与模板的 msgType 对应；0 为全部模板
	 */
	private Integer titleType;
	private String dateTime;

	/**
	 * Unboxes titleId to int, so calling this while titleId is null throws NullPointerException.
	 */
	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(Integer titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	/**
	 * Follows the same unboxing rule as getTitleId: titleType must be non-null before this is
	 * called.
	 */
	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(Integer titleType) {
		this.titleType = titleType;
	}

	public String getDateTime() {
		return dateTime;
	}

}
