/*
 * Response bean holding a message id and four boxed counts for SMS delivery and read status, each
 * null until set.
 */
package cn.teltaren.xxt.net.response;

/**
 * 短信发送返回
 */
public class SendMessageResponse extends BaseResponse {
	
	private String msgId;
	/**
	 * 短信成功送达人数
	 */
	private Integer smsSuccessCount;
	
	/**
	 * 短信未成功送达人数
	 */
	private Integer smsUnSuccessCount;
	
	/**
	 * 信息已读人数
	 */
	private Integer msgReadCount;
	
	/**
	 * 信息未读人数
	 */
	private Integer msgUnReadCount;
	
	
	
	public String getMsgId() {
		return msgId;
	}

	/**
	 * Stores the string as given, with no check on its format.
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * Returns a boxed Integer that may be null, so using it in arithmetic without a null check
	 * would throw on unboxing, and the same holds for the other three counts.
	 */
	public Integer getSmsSuccessCount() {
		return smsSuccessCount;
	}

	public void setSmsSuccessCount(Integer smsSuccessCount) {
		this.smsSuccessCount = smsSuccessCount;
	}

	public Integer getSmsUnSuccessCount() {
		return smsUnSuccessCount;
	}

	public void setSmsUnSuccessCount(Integer smsUnSuccessCount) {
		this.smsUnSuccessCount = smsUnSuccessCount;
	}

	public Integer getMsgReadCount() {
		return msgReadCount;
	}

	public void setMsgReadCount(Integer msgReadCount) {
		this.msgReadCount = msgReadCount;
	}

	public Integer getMsgUnReadCount() {
		return msgUnReadCount;
	}

	public void setMsgUnReadCount(Integer msgUnReadCount) {
		this.msgUnReadCount = msgUnReadCount;
	}
	
	
	
	
}
