/*
 * A reply holding a list of NavigateMessageInfo summaries in addition to the common status fields.
 */
package cn.teltaren.xxt.net.response;

import java.util.List;

/**
 * 导航新消息返回
 */
public class NewNavigateMessageResponse extends BaseResponse {

	private List<NavigateMessageInfo> items;

	public List<NavigateMessageInfo> getItems() {
		return items;
	}

	/**
	 * Static nested, so it can be created and filled without an enclosing response instance.
	 */
	public static class NavigateMessageInfo {

		/**
		 * 新消息条数
		 */
		private int count;
		private String content;
		private String dateTime;
		/**
		 * 消息类型：4 学校通知，5 点评，6 作业，11 班级通知
		 */
		private Integer eventType;

		public int getCount() {
			return count;
		}

		public String getContent() {
			return content;
		}

		public String getDateTime() {
			return dateTime;
		}

		/**
		 * Boxed, so it may be null; compare codes with equals, or check for null before unboxing
		 * into a switch.
		 */
		public Integer getEventType() {
			return eventType;
		}
	}

}
