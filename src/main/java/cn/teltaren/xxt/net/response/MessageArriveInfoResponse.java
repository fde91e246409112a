/*
 * A delivery report for one message, split into two lists of person names. Either list is null
 * when not set.
 */
package cn.teltaren.xxt.net.response;

import java.util.List;

/**
 * 消息送达情况返回
 */
public class MessageArriveInfoResponse extends BaseResponse {

	/**
	 * 已读（短信已送达）人员名称
	 */
	private List<String> readItems;

	/**
	 * 未读（短信未送达）人员名称
	 */
	private List<String> unReadItems;

	public List<String> getReadItems() {
		return readItems;
	}

	public List<String> getUnReadItems() {
		return unReadItems;
	}

}
