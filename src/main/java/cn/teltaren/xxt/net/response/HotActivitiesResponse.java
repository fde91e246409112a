/*
 * Response bean whose HotActivities list starts empty rather than null, though setItems can
 * replace it with null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.HotActivities;

import java.util.ArrayList;
import java.util.List;

public class HotActivitiesResponse extends BaseResponse {
	
	List<HotActivities> items = new ArrayList<HotActivities>();

	public List<HotActivities> getItems() {
		return items;
	}

	public void setItems(List<HotActivities> items) {
		this.items = items;
	}
	
}
