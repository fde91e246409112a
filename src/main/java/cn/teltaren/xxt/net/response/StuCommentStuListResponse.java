/*
 * Response bean adding a list of StuCommentStuListItem to BaseResponse, held as given by setItems
 * and null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.StuCommentStuListItem;

import java.util.List;

/**
 *	学生评论-学生列表返回值
 */
public class StuCommentStuListResponse extends BaseResponse {
	
	private List<StuCommentStuListItem> items;

	public List<StuCommentStuListItem> getItems() {
		return items;
	}

	public void setItems(List<StuCommentStuListItem> items) {
		this.items = items;
	}
	
	
	
}
