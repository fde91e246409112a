/*
 * Base class for growth-class responses. GCLessonItemsResponse extends it to add its data list.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 成长课堂接口返回的公共部分：code 为 0 表示成功
 */
public class ProtocolData {

	private int code;

	public int getCode() {
		return code;
	}
}
