/*
 * Response bean adding a list of RangeItem to BaseResponse; the list has no default and starts
 * null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.RangeItem;

import java.util.List;

/**
 *	班级通知收件人列表返回
 */
public class HomeSchoolRangeResponse extends BaseResponse {
	
	private List<RangeItem> items;

	public List<RangeItem> getItems() {
		return items;
	}

	public void setItems(List<RangeItem> items) {
		this.items = items;
	}
	
}
