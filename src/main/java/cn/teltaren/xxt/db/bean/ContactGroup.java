/*
 * A mutable holder for one contact group: its id, name, type and the contacts in it. It has both
 * getters and setters, so a group can be built in code as well as read.
 * BaseRequest.setGroupIdsItem takes a list of these as part of a request body.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 联系人分组：通讯录压缩包里的每一项即一个分组及其联系人
 */
public class ContactGroup {

	// 分组id（COM、CFM、PRI 开头决定教师的分组顺序）
	private String groupId;
	// 分组名称
	private String groupName;
	// 分组类型
	private Integer groupType;
	// 分组下的联系人
	private List<Contact> contactList;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * groupType is boxed and may be null, so unboxing it to int without a check throws.
	 */
	public Integer getGroupType() {
		return groupType;
	}

	public void setGroupType(Integer groupType) {
		this.groupType = groupType;
	}

	public List<Contact> getContactList() {
		return contactList;
	}

	public void setContactList(List<Contact> contactList) {
		this.contactList = contactList;
	}
}
