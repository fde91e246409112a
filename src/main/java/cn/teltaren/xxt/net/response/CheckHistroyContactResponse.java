/*
 * Response bean adding a list of HistroyContactItem to BaseResponse; the list has no default, so
 * it is null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.HistroyContactItem;

import java.util.List;

/**
 *	历史联系人列表返回
 */
public class CheckHistroyContactResponse extends BaseResponse {
	
	private List<HistroyContactItem> items;

	public List<HistroyContactItem> getItems() {
		return items;
	}

	public void setItems(List<HistroyContactItem> items) {
		this.items = items;
	}
	
}
