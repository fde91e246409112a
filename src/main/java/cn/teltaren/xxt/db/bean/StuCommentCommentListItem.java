/*
 * A read-only preset remark for student evaluation: a type string, the remark text, and a long
 * sort key.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 学生点评-评语模板一项
 */
public class StuCommentCommentListItem {

	private String type;
	private String content;
	private long sort;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public long getSort() {
		return sort;
	}

}
