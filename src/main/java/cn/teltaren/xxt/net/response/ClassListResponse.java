/*
 * Response bean adding a list of ClassItem to BaseResponse; the list has no default and starts
 * null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ClassItem;

import java.util.List;

/**
 *	班级列表返回
 */
public class ClassListResponse extends BaseResponse {
	
	private List<ClassItem> items;

	public List<ClassItem> getItems() {
		return items;
	}

	public void setItems(List<ClassItem> items) {
		this.items = items;
	}
	
}
