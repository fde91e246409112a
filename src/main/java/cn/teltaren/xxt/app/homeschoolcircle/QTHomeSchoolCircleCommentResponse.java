/*
 * Comment list for one home-school circle post. It extends BaseResponse with a total count and a
 * list of CommentItem entries.
 */
package cn.teltaren.xxt.app.homeschoolcircle;

import cn.teltaren.xxt.db.bean.CommentItem;
import cn.teltaren.xxt.net.response.BaseResponse;

import java.util.List;

/**
 *	家校圈评论列表返回
 */
public class QTHomeSchoolCircleCommentResponse extends BaseResponse {

	/**
	 * total is a primitive, so it reads 0 rather than null when never set.
	 */
	private int total;
	private List<CommentItem> items;

	public int getTotal() {
		return total;
	}

	public List<CommentItem> getItems() {
		return items;
	}

}
