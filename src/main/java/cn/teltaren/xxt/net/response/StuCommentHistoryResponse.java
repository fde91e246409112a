/*
 * Response bean adding a list of StuCommentHistoryItem to BaseResponse, held as given by setItems
 * and null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.StuCommentHistoryItem;

import java.util.List;

/**
 *	学生评论历史评论列表返回值
 */
public class StuCommentHistoryResponse extends BaseResponse {
	
	private List<StuCommentHistoryItem> items;

	public List<StuCommentHistoryItem> getItems() {
		return items;
	}

	public void setItems(List<StuCommentHistoryItem> items) {
		this.items = items;
	}
	
	
	
	
	
}
