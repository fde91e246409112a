/*
 * A mutable pair of ints for one rating button on the submit screen, both set through plain
 * setters.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 提交点评页的评级按钮：text 为图标资源，value 为等级
 */
public class StuCommentsDianpingSubmitCenterVo {

	private int text;
	private int value;

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
