/*
 * Response bean extending BaseResponse with a manList of Contact, which is null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Contact;

import java.util.List;

/**
 *	联系人列表返回
 */
public class ContactListResponse extends BaseResponse {
	
	private List<Contact> manList;
	
	public List<Contact> getManList() {
		return manList;
	}

	public void setManList(List<Contact> manList) {
		this.manList = manList;
	}
	
	
}
