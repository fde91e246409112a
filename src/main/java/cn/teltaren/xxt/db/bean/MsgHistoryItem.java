/*
 * A read-only record of one sent message: the sender name, date-time string and content text.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 短信历史一条
 */
public class MsgHistoryItem {

	private String senderName;
	private String dateTime;
	private String content;

	public String getSenderName() {
		return senderName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getContent() {
		return content;
	}

}
