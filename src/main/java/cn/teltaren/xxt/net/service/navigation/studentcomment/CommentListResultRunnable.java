/*
 * Delivers a successful comment-list fetch. CommentListRunnable posts this through mHandler once
 * resultState is 1, and run hands that runnable's parsed items to the callback.
 */
package cn.teltaren.xxt.net.service.navigation.studentcomment;

import cn.teltaren.xxt.net.service.navigation.studentcomment.QTStudentcommentService.ReturnStuCommentCommentListCallback;

class CommentListResultRunnable implements Runnable {
	private final CommentListRunnable commentListRunnable;
	private final ReturnStuCommentCommentListCallback callback;

	CommentListResultRunnable(CommentListRunnable commentListRunnable, ReturnStuCommentCommentListCallback callback) {
		this.commentListRunnable = commentListRunnable;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onResult(commentListRunnable.response.getItems());
	}
}
