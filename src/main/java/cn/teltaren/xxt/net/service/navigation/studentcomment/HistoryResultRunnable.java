/*
 * Delivers a successful student history fetch. HistoryRunnable posts this through mHandler once
 * resultState is 1, and run passes that runnable's parsed items to the callback.
 */
package cn.teltaren.xxt.net.service.navigation.studentcomment;

import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService.ReturnStuCommentHistoryCallback;

class HistoryResultRunnable implements Runnable {
	private final HistoryRunnable historyRunnable;
	private final ReturnStuCommentHistoryCallback callback;

	HistoryResultRunnable(HistoryRunnable historyRunnable, ReturnStuCommentHistoryCallback callback) {
		this.historyRunnable = historyRunnable;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onResult(historyRunnable.response.getItems());
	}
}
