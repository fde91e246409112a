/*
 * Response bean adding a list of StuCommentCommentListItem to BaseResponse; setItems stores the
 * given list and getItems returns it, null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.StuCommentCommentListItem;

import java.util.List;

/**
 *	学生评论-评论内容列表返回值
 */
public class StuCommentCommentListResponse extends BaseResponse {
	
	private List<StuCommentCommentListItem> items;

	public List<StuCommentCommentListItem> getItems() {
		return items;
	}

	public void setItems(List<StuCommentCommentListItem> items) {
		this.items = items;
	}
	
	
	
}
