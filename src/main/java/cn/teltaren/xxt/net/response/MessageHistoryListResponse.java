/*
 * Response bean adding a list of MsgHistoryItem to BaseResponse, with no default, so it starts
 * null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.MsgHistoryItem;

import java.util.List;

/**
 * 短信历史列表返回
 */
public class MessageHistoryListResponse extends BaseResponse{
	private List<MsgHistoryItem> items;
	public List<MsgHistoryItem> getItems() {
		return items;
	}
	public void setItems(List<MsgHistoryItem> items) {
		this.items = items;
	}
	
}
