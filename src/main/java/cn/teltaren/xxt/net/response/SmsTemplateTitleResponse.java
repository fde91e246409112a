/*
 * Response bean adding a list of SmsTemplateTitleItem to BaseResponse, null until set through
 * setItems.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.SmsTemplateTitleItem;

import java.util.List;

/**
 *	短信模板列表返回
 */
public class SmsTemplateTitleResponse extends BaseResponse {
	
	private List<SmsTemplateTitleItem> items;

	public List<SmsTemplateTitleItem> getItems() {
		return items;
	}

	public void setItems(List<SmsTemplateTitleItem> items) {
		this.items = items;
	}
	
}
