/*
 * Holds delivery and read counts for one message id: SMS sent and failed, and messages read and
 * unread. Each count is a primitive int, so a fresh instance reports 0 for all four, and the id is
 * null until set.
 */
package cn.teltaren.xxt.db.bean;

public class MessageCount {

    // 消息Id
    private String msgId;
    //发送成功数
    private int smsSuccessCount;
    //未读
    private int msgUnReadCount;
    // 发送失败数
    private int smsUnSuccessCount;
    //已读
    private int msgReadCount;
    
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getSmsSuccessCount() {
        return smsSuccessCount;
    }

    public void setSmsSuccessCount(int smsSuccessCount) {
        this.smsSuccessCount = smsSuccessCount;
    }

    public int getMsgReadCount() {
        return msgReadCount;
    }

    public void setMsgReadCount(int msgReadCount) {
        this.msgReadCount = msgReadCount;
    }

    public int getSmsUnSuccessCount() {
        return smsUnSuccessCount;
    }

    public void setSmsUnSuccessCount(int smsUnSuccessCount) {
        this.smsUnSuccessCount = smsUnSuccessCount;
    }

	public int getMsgUnReadCount() {
		return msgUnReadCount;
	}

	public void setMsgUnReadCount(int msgUnReadCount) {
		this.msgUnReadCount = msgUnReadCount;
	}

   
}
