/*
 * A class timetable reply: one ScheduleItem per period, plus the common status fields.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ScheduleItem;

import java.util.List;

/**
 * 班级课表返回值
 */
public class ScheduleResponse extends BaseResponse {

	private List<ScheduleItem> items;

	public List<ScheduleItem> getItems() {
		return items;
	}

}
