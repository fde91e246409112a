/*
 * Delivers a successful message-history fetch. run passes MessageHistoryRunnable's parsed items to
 * the callback with state 1 and an empty message, which is the success form of onResult.
 */
package cn.teltaren.xxt.net.service.navigation.smshistory;

import cn.teltaren.xxt.net.service.navigation.smshistory.QTSmshistoryService.ReturnMessageHistoryList;

class MessageHistoryResultRunnable implements Runnable {
	private final MessageHistoryRunnable msgHisRunnable;
	private final ReturnMessageHistoryList callback;

	MessageHistoryResultRunnable(MessageHistoryRunnable msgHisRunnable, ReturnMessageHistoryList callback) {
		this.msgHisRunnable = msgHisRunnable;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onResult(msgHisRunnable.response.getItems(), 1, "");
	}
}
