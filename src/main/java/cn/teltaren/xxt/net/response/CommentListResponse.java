/*
 * Response bean extending BaseResponse with one list of Comment under commentItems, null until
 * set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Comment;

import java.util.List;

public class CommentListResponse extends BaseResponse {
	private List<Comment> commentItems;
	public List<Comment> getCommentItems() {
		return commentItems;
	}
	public void setCommentItems(List<Comment> commentItems) {
		this.commentItems = commentItems;
	}

}
