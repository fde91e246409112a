/*
 * Response bean adding a list of SmsTemplateDetailItem to BaseResponse; the list has no default
 * and starts null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.SmsTemplateDetailItem;

import java.util.List;

/**
 *	短信模板详细列表返回
 */
public class SmsTemplateDetailResponse extends BaseResponse {
	
	private List<SmsTemplateDetailItem> items;

	public List<SmsTemplateDetailItem> getItems() {
		return items;
	}

	public void setItems(List<SmsTemplateDetailItem> items) {
		this.items = items;
	}
	
	
	
	
	
}
