/*
 * A reply carrying the contact groups, each with its own contact list, alongside the common status
 * fields.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ContactGroup;

import java.util.List;

/**
 *	联系人分组列表返回
 */
public class ContactGroupResponse extends BaseResponse {

	private List<ContactGroup> groupList;

	public List<ContactGroup> getGroupList() {
		return groupList;
	}
}
