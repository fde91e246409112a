/*
 * Response bean carrying two lists beside BaseResponse: MessageInfo entries in items and
 * MessageCount entries in groupsendstat, both null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.MessageCount;
import cn.teltaren.xxt.db.bean.MessageInfo;

import java.util.List;

/**
 * 短信列表属性
 */
public class NewMessageListResponse extends BaseResponse {

	private List<MessageInfo> items;  
	/**
	 * Held apart from items, and nothing here ties the two lists together.
	 */
	private List<MessageCount> groupsendstat;
	
	public List<MessageInfo> getItems() {
		return items;
	}

	public void setItems(List<MessageInfo> items) {
		this.items = items;
	}

	public List<MessageCount> getGroupsendstat() {
		return groupsendstat;
	}

	public void setGroupsendstat(List<MessageCount> groupsendstat) {
		this.groupsendstat = groupsendstat;
	}

}
