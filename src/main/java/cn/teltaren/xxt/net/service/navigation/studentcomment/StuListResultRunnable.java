/*
 * Delivers a successful student-list fetch. StuListRunnable posts this through mHandler once
 * resultState is 1, and run passes that runnable's parsed items to the callback.
 */
package cn.teltaren.xxt.net.service.navigation.studentcomment;

import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService.ReturnStuCommentStuListCallback;

class StuListResultRunnable implements Runnable {
	private final StuListRunnable stuListRunnable;
	private final ReturnStuCommentStuListCallback callback;

	StuListResultRunnable(StuListRunnable stuListRunnable, ReturnStuCommentStuListCallback callback) {
		this.stuListRunnable = stuListRunnable;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onResult(stuListRunnable.response.getItems());
	}
}
